/*
 * Mutable state handed to CARF validators: the configuration, the message type, a TIN-check flag
 * and the item being validated. The validator sets the item before its checks so that warnings can
 * refer to it. Getters wrap nullable fields in Optional, so an unset value reads as empty rather
 * than null.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.model.ReportItem;

import java.util.Optional;

public class ValidationContext {

	private CarfConfiguration carfConfiguration = null;

	private ReportItem currentItem = null;

	private CarfMessageTypeIndicEnumType msgType = null;

	/**
	 * Off until setCheckTIN(true) is called.
	 */
	private boolean checkTIN = false;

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

}
