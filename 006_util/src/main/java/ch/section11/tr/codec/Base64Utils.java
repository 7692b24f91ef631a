/*
 * Turns file contents into Base64 text in three ways: the whole file into one String, piece by
 * piece into a caller-supplied consumer, or streamed into an output file. The chunked path fills a
 * fixed buffer to a multiple of three bytes before each emit, so the pieces join into the same
 * text as one encoding of the whole file. The methods share no state, and each opens and closes
 * its own streams.
 */
package ch.section11.tr.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class Base64Utils {

	/** Receives the Base64 text in chunks. */
	@FunctionalInterface
	public interface CharChunkConsumer {
		/**
		 * Each call gets a new array with offset 0 and length equal to the array length; an
		 * exception thrown here leaves streamFileAsBase64, and the input stream is still closed.
		 */
		void accept(char[] buffer, int offset, int length) throws Exception;
	}

	/**
	 * Encodes the file as Base64 and hands the text to the consumer in chunks, without holding
	 * the whole file in memory.
	 */
	public final void streamFileAsBase64(Path sourceFile, CharChunkConsumer consumer) throws Exception {
		// a multiple of 3 bytes, so every chunk encodes without padding except the last
		byte[] bytes = new byte[3 * 1024];
		try (InputStream in = Files.newInputStream(sourceFile)) {
			int filled = 0;
			int read;
			// A short read never triggers an emit, because reads keep filling the same buffer
			// until it is full; each full chunk of 3072 bytes becomes exactly 4096 characters.
			while ((read = in.read(bytes, filled, bytes.length - filled)) > -1) {
				filled += read;
				if (filled == bytes.length) {
					emit(bytes, filled, consumer);
					filled = 0;
				}
			}
			// Only this last partial chunk can end with = padding.
			if (filled > 0) {
				emit(bytes, filled, consumer);
			}
		}
	}

	private static void emit(byte[] bytes, int length, CharChunkConsumer consumer) throws Exception {
		// Only the filled prefix is copied, so bytes left over from an earlier chunk are never
		// encoded.
		byte[] encoded = Base64.getEncoder().encode(java.util.Arrays.copyOf(bytes, length));
		char[] chars = new String(encoded, java.nio.charset.StandardCharsets.US_ASCII).toCharArray();
		consumer.accept(chars, 0, chars.length);
	}

	public final String getFileAsBase64String(Path sourceFile) {
		
		 // Stays "" for a null path, a missing file or a read error, so callers cannot tell these
		 // apart from an empty file.
		 String retVal = "";
		 
			if(sourceFile != null) {
	        	if(Files.exists(sourceFile)) {
	        		try {
	            		byte[] inFileBytes = Files.readAllBytes(sourceFile);
	            		
	            		byte[] encoded = Base64.getEncoder().encode(inFileBytes);
	            		retVal = new String(encoded);
	            		
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            }
			}
						
			return retVal;
	}
	
	public final boolean getFileAsBase64StringAsStream(File sourceFile, File outFile) {
		
		boolean retVal = false;
		
		// The output file is opened in append mode before the source, so it is created even when
		// the source cannot be opened; closing the wrapper writes the final padding.
		try (
			// the wrapping stream encodes everything written to it and appends it to the file
			OutputStream os = Base64.getEncoder().wrap(new FileOutputStream(outFile, true));
			FileInputStream fis = new FileInputStream(sourceFile);
	        ){
			
			byte[] bytes = new byte[1024];
            int read;
            while ((read = fis.read(bytes)) > -1) {
                os.write(bytes, 0, read);
            }
            
            // Set before the resources close, so an exception while closing still resets it to
            // false in the catch.
            retVal = true;
			
			
		} catch (Exception e) {
			retVal = false;
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	

}
