/*
 * Holds the parameters shared by the individual validation steps: the user's configuration, the
 * item being checked, the message type, whether TINs are checked, the reporting period end, the
 * transmitting and receiving countries, the MessageRefId and the SendingEntityIN. Each field
 * starts unset, and each getter wraps its field in an Optional, so a step that reads a value
 * before anyone has set it gets an empty Optional rather than null.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.model.ReportItem;

import java.time.LocalDate;
import java.util.Optional;

/**
 * A ValidationContext is the parameter context for the individual validation steps
 */
public class ValidationContext {

	private CarfConfiguration carfConfiguration = null;
	private ReportItem currentItem = null;
	private CarfMessageTypeIndicEnumType msgType = null;
	/**
	 * False by default, so TIN checks stay off until a caller enables them.
	 */
	private boolean checkTIN = false;
	private LocalDate reportingPeriodEnd = null;
	private CountryCodeType transmittingCountry = null;
	private CountryCodeType receivingCountry = null;
	private String messageRefId = null;
	private String sendingEntityIN = null;

	public ValidationContext() {
	}

	/**
	 * Build a validation context from the user's CARF configuration (the TIN checks are disabled if no
	 * configuration is available).
	 *
	 * @param carfConfiguration the user's CARF configuration, may be null
	 *
	 * @return the new validation context
	 */
	public static ValidationContext forConfiguration(final CarfConfiguration carfConfiguration) {
		final ValidationContext context = new ValidationContext();
		context.setCarfConfiguration(carfConfiguration);
		// The short-circuit means a null configuration turns TIN checks off without calling
		// isCheckTin, which would throw a NullPointerException.
		context.setCheckTIN(carfConfiguration != null && carfConfiguration.isCheckTin());
		return context;
	}

	public boolean isCheckTIN() {
		return checkTIN;
	}

	public void setCheckTIN(boolean checkTIN) {
		this.checkTIN = checkTIN;
	}

	public Optional<CarfConfiguration> getCarfConfiguration() {
		return Optional.ofNullable(carfConfiguration);
	}

	public void setCarfConfiguration(CarfConfiguration carfConfiguration) {
		this.carfConfiguration = carfConfiguration;
	}

	public Optional<ReportItem> getCurrentItem() {
		return Optional.ofNullable(currentItem);
	}

	public void setCurrentItem(ReportItem currentItem) {
		this.currentItem = currentItem;
	}

	public Optional<CarfMessageTypeIndicEnumType> getMsgType() {
		return Optional.ofNullable(msgType);
	}

	public void setMsgType(CarfMessageTypeIndicEnumType msgType) {
		this.msgType = msgType;
	}

	/**
	 * The Liechtenstein validator takes the reporting year from this date; while it is empty, the
	 * ref-id check accepts any year.
	 */
	public Optional<LocalDate> getReportingPeriodEnd() {
		return Optional.ofNullable(reportingPeriodEnd);
	}

	public void setReportingPeriodEnd(LocalDate reportingPeriodEnd) {
		this.reportingPeriodEnd = reportingPeriodEnd;
	}

	public Optional<CountryCodeType> getTransmittingCountry() {
		return Optional.ofNullable(transmittingCountry);
	}

	public void setTransmittingCountry(CountryCodeType transmittingCountry) {
		this.transmittingCountry = transmittingCountry;
	}

	public Optional<CountryCodeType> getReceivingCountry() {
		return Optional.ofNullable(receivingCountry);
	}

	public void setReceivingCountry(CountryCodeType receivingCountry) {
		this.receivingCountry = receivingCountry;
	}

	public Optional<String> getMessageRefId() {
		return Optional.ofNullable(messageRefId);
	}

	public void setMessageRefId(String messageRefId) {
		// The stored value is trimmed, and blank input becomes null: " X1 " is stored as "X1",
		// while "" or "   " leaves the getter empty.
		this.messageRefId = (messageRefId != null && !messageRefId.trim().isEmpty()) ? messageRefId.trim() : null;
	}

	public Optional<String> getSendingEntityIN() {
		return Optional.ofNullable(sendingEntityIN);
	}

	public void setSendingEntityIN(String sendingEntityIN) {
		// Uses the same normalisation as the MessageRefId, so a whitespace-only IN counts as
		// absent.
		this.sendingEntityIN = (sendingEntityIN != null && !sendingEntityIN.trim().isEmpty()) ? sendingEntityIN.trim() : null;
	}

}
