/*
 * Carries the values that file-name generators read, such as the sender IN, message reference,
 * receiving country, extension and reporting year. String setters trim their input, so surrounding
 * spaces never reach a name. A null stays null and reads back as an empty Optional, while a blank
 * string becomes an empty but present value. Generators may write back into the context; for
 * example, they set the extension to xml when none is given.
 */
package ch.section11.tr.validator.filename;

import ch.section11.tr.carf.CountryCodeType;

import java.util.Optional;

public class FileNameContext {

	private String extension;

	private String msgRefID;

	private String reportingYear;

	private String senderIN;

	private String reportingFI;

	/**
	 * A primitive, so it reads 0 until set and is never absent.
	 */
	private int runningNumber;

	private String receivingCountryCode = null;

	private String countrySpecificPart1 = null;

	private String countrySpecificPart2 = null;

	private String channel = null;


	/**
	 * Presets the extension to xml, while a plain new instance starts with every field unset.
	 */
	public static final FileNameContext createForXML() {
		FileNameContext ctx = new FileNameContext();
		ctx.extension = "xml";
		return ctx;
	}

	
	public Optional<String> getChannel() {
		return Optional.ofNullable(channel);
	}


	public void setChannel(String channel) {
		this.channel = trim(channel);
	}


	public Optional<String> getReportingFI() {
		return Optional.ofNullable(reportingFI);
	}


	public void setReportingFI(String reportingFI) {
		this.reportingFI = trim(reportingFI);
	}


	public Optional<String> getExtension() {
		return Optional.ofNullable(extension);
	}


	public void setExtension(String extension) {
		this.extension = trim(extension);
	}

	public Optional<String> getMsgRefID() {
		return Optional.ofNullable(msgRefID);
	}


	public void setMsgRefID(String msgRefID) {
		this.msgRefID = trim(msgRefID);
	}



	public Optional<String> getReportingYear() {
		return Optional.ofNullable(reportingYear);
	}


	public void setReportingYear(String reportingYear) {
		this.reportingYear = trim(reportingYear);;
	}


	public Optional<String> getSenderIN() {
		return Optional.ofNullable(senderIN);
	}


	public void setSenderIN(String senderIN) {
		this.senderIN = trim(senderIN);;
	}


	public int getRunningNumber() {
		return runningNumber;
	}


	public void setRunningNumber(int runningNumber) {
		this.runningNumber = runningNumber;
	}

	public Optional<String> getReceivingCountryCode() {
		return Optional.ofNullable(receivingCountryCode);
	}

	public void setReceivingCountryCode(CountryCodeType receivingCountryCodeType) {
		if (receivingCountryCodeType!=null) {
			// Stores the enum's value() text, which is then trimmed like any other string.
			setReceivingCountryCode(receivingCountryCodeType.value());
		} else {
			// The cast selects the String overload, which clears the field.
			setReceivingCountryCode((String) null);
		}

	}

	public void setReceivingCountryCode(String receivingCountryCode) {
		this.receivingCountryCode = trim(receivingCountryCode);
	}

	public Optional<String> getCountrySpecificPart1() {
		return Optional.ofNullable(countrySpecificPart1);
	}

	public void setCountrySpecificPart1(String countrySpecificPart1) {
		this.countrySpecificPart1 = trim(countrySpecificPart1);
	}

	public Optional<String> getCountrySpecificPart2() {
		return Optional.ofNullable(countrySpecificPart2);
	}

	public void setCountrySpecificPart2(String countrySpecificPart2) {
		this.countrySpecificPart2 = trim(countrySpecificPart2);
	}

	/**
	 * Null passes through as null; for example, " ABC " becomes ABC.
	 */
	private String trim(String toTrim) {
		if (toTrim != null) {
			return toTrim.trim();
		} else {
			return null;
		}
	}
	
}
