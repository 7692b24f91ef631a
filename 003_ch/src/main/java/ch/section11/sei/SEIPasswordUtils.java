package ch.section11.sei;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates and checks passwords of 17 to 24 characters that contain all four character classes,
 * no look-alike characters and no whitespace.
 */
public class SEIPasswordUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(SEIPasswordUtils.class);
	
	// Passwords must contain a minimum of 17 and a maximum of 24 characters
	private static final int MIN_PW_LENGHT = 17, MAX_PW_LENGTH = 24;
	
	// must contain at least one uppercase character, one lowercase character, one special-character, one number
	public static final String REG_AT_LEAST_ONE_DIGIT = ".*[\\d].*"; // \d decimal digit
	/**
	 * These patterns are used with matches(), which must cover the whole string, hence the
	 * surrounding .*.
	 */
	public static final String REG_AT_LEAST_ONE_UPPER = ".*[A-Z].*";
	public static final String REG_AT_LEAST_ONE_LOWER = ".*[a-z].*";
	/**
	 * Covers ASCII 33–47, 58–64, 91–96 and 123–126, that is, every visible ASCII character except
	 * letters and digits.
	 */
	public static final String REG_SPECIAL_CHARS = ".*[!-/:-@\\[-`{-~].*"; // ASCII punctuation and symbol ranges
	/**
	 * Used with find(), so a single occurrence anywhere rejects the password.
	 */
	public static final String REG_LOOK_A_LIKE = "[O01lQ\\|'`\"]";	// O, 0, 1, l, Q, |, ', `, "

	public static final String REG_WHITESPACE = "\\s";
	
	// look-a-like characters to exclude
	private static final String[] clearList = new String[] { "0", "O", "Q", "l", "1", "'", "\"", "`", "|" };
	/**
	 * Entry i holds the character with code i, for codes 0–127.
	 */
	private static final char[] asciiChars = new char[128];
	static {
		for(int i = 0; i < asciiChars.length; i++) {
			asciiChars[i] = (char)i;
		}
	}
	
	// visible characters, excluding whitespace
	private static final String[] asciiVisable;
	static {

		List<String> list = new LinkedList<>();

		for(char c : asciiChars) {
			// Codes 0–31 and 127 are ISO controls, and space is whitespace, so codes 33–126
			// remain: 94 symbols.
			if(!Character.isISOControl(c)) {
				if(!Character.isWhitespace(c)) {
					list.add(String.valueOf(c));
				}
			}
		}
		
		asciiVisable = list.toArray(new String[list.size()]);
	}
	
	private static final String[] asciiLetterDigit;
	static {
		List<String> list = new LinkedList<>();

		for(char c : asciiChars) {
			// Gives 62 symbols: A–Z, a–z and 0–9.
			if(Character.isLetterOrDigit(c)) {
				list.add(String.valueOf(c));
			}
		}
		
		asciiLetterDigit = list.toArray(new String[list.size()]);
	}

	private static final String[] asciiLetterDigitDistinct;
	static {
		List<String> list = new LinkedList<>();

		for(String s : asciiLetterDigit) {
			list.add(s);
		}
		// remove look-a-like chars
		for(String c : clearList) {
			// Each entry occurs at most once. Entries that are not letters or digits are simply
			// absent, so removing them does nothing, leaving 62 - 5 = 57 symbols.
			list.remove(c);
		}
		
		asciiLetterDigitDistinct = list.toArray(new String[list.size()]);
	}

	private static final String[] asciiVisibleDistinct;
	static {
		List<String> list = new LinkedList<>();

		for(String s : asciiVisable) {
			list.add(s);
		}
		// remove look-a-like chars
		for(String c : clearList) {
			// 94 - 9 = 85 symbols remain.
			list.remove(c);
		}
		
		asciiVisibleDistinct = list.toArray(new String[list.size()]);
	}
		
    /*
     * Passwords must contain a minimum of 17 
     * and a maximum of 24 characters, including at least one 
     * upper case character, one lower case character, one special-character, one number, 
     * and may not contain any of the following characters:
     *  --- Look a like characters:
     *  O The letter "O" (upper case)
     *  0 The digit "0" (zero)
     *  1 The digit "1" (one)
     *  l The letter "l" (lower case)
     *  Q The letter "Q" (upper case)
     *  ' The apostrophe
     *  | Pipe sign
     *  ` Grave Accent
     *  " Quotation mark
     * --- Whitespace
     */
    public static final boolean validatePassword(final String password) {
    	// Checks run in order and any failure leaves false; a null password is invalid.
    	boolean valid = false;
    	
    	if(password != null) {
    		if(password.length() >= MIN_PW_LENGHT) {
        		if(password.length() <= MAX_PW_LENGTH) {
            		if(password.matches(REG_AT_LEAST_ONE_UPPER)) {
                		if(password.matches(REG_AT_LEAST_ONE_LOWER)) {
                    		if(password.matches(REG_SPECIAL_CHARS)) {
                        		if(password.matches(REG_AT_LEAST_ONE_DIGIT)) {
                        			if(!Pattern.compile(REG_LOOK_A_LIKE).matcher(password).find()) {
                                		if(!Pattern.compile(REG_WHITESPACE).matcher(password).find()) {
                            				valid = true;
                                		}
                        			}
                        		}
                    		}
                		}
            		}
        		}
        	}    		
    	}
    
    	return valid;
    }
	

    public static String generateSEIPassword() {
    	// pw length random between 17 and 23
    	
    	int pwLength = new SecureRandom().nextInt(MAX_PW_LENGTH-MIN_PW_LENGHT) + MIN_PW_LENGHT;
    	    	
    	
    	// The symbols already exclude look-alikes and whitespace, so a retry happens only when a
    	// draw lacks an upper, lower, digit or special character.
    	String pw = randomPassword(asciiVisibleDistinct, pwLength, getRandom());
    	
    	while(!validatePassword(pw)) {
    		// Logs only the length, never the password.
    		LOGGER.warn("Invalid pw generated (length {}), ignored", pw.length());
    		pwLength = new SecureRandom().nextInt(MAX_PW_LENGTH-MIN_PW_LENGHT) + MIN_PW_LENGHT;
    		pw = randomPassword(asciiVisibleDistinct, pwLength, getRandom());
    	}
    	
    	LOGGER.debug("Password generated, length {}", pw.length());
    	
    	return pw;
    }
    
    public static String randomPassword(final String[] symbols, final int length) throws IllegalArgumentException {
        return randomPassword(symbols, length, getRandom() ); 
    }
    
    /**
     * Enforces only the minimum length. A length above 24 still produces a string, which
     * validatePassword would reject.
     */
    public static String randomPassword(final String[] symbols, final int length, final Random random) throws IllegalArgumentException {
    	if(symbols == null) {
    		throw new IllegalArgumentException("symbols = " + symbols);
    	}
    	if(symbols.length == 0) {
    		throw new IllegalArgumentException("symbols.length = " + symbols.length);
    	}  
    	if(length < MIN_PW_LENGHT) {
    		throw new IllegalArgumentException("length = " + length + " < " + MIN_PW_LENGHT);
    	}  

    	if(random == null) {
    		throw new IllegalArgumentException("random = " + random);
    	} 
    	
        final StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(randomSymbol(symbols, random));
        }
        return sb.toString();
        
    }
    
    private static Random getRandom() {
    	return new SecureRandom();
    }
    
    private static String randomSymbol(final String[] symbols, final Random random) {
    	// Each array slot is equally likely, so a symbol listed twice is drawn twice as often.
    	final int i = random.nextInt(symbols.length);
    	return symbols[i];
    }
    
}
