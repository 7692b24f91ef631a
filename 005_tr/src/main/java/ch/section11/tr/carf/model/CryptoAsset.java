/*
 * A report item that holds one crypto asset name as a bindable string property starting empty. The
 * constructor tags every instance with the type "CryptoAsset" through the inherited setType.
 */
package ch.section11.tr.carf.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CryptoAsset extends ReportItem {

	private final StringProperty cryptoAsset = new SimpleStringProperty("");

	public CryptoAsset() {
		super();
		this.setType("CryptoAsset");
	}

	public String getCryptoAsset() {
		return cryptoAsset.get();
	}

	public void setCryptoAsset(String cryptoAsset) {
		this.cryptoAsset.set(cryptoAsset);
	}

	public StringProperty cryptoAssetProperty() {
		return cryptoAsset;
	}

}
