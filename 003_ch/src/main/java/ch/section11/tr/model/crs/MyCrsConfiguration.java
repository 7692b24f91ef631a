/*
 * Extends the country configuration with three key-file paths and a private-key password, all
 * JavaFX string properties that default to "". setConfig first runs the inherited copy, then
 * copies these four values. Only the password getter carries ProtectedStringAdapter, so JAXB
 * passes that value through the adapter when it reads and writes XML, while the paths are written
 * as plain strings. Unlike the other country classes shown, this class declares no XmlRootElement.
 */
package ch.section11.tr.model.crs;

import ch.section11.tr.crypto.ProtectedStringAdapter;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class MyCrsConfiguration extends AbstractCountryCrsConfiguration<MyCrsConfiguration> {

	private final StringProperty pathToHCTAPublicKey = new SimpleStringProperty("");
	private final StringProperty pathToFIPrivateKey = new SimpleStringProperty("");
	private final StringProperty pathToFIPublicKey = new SimpleStringProperty("");
	private final StringProperty privateKeyPassword = new SimpleStringProperty("");

	public String getPathToHCTAPublicKey() {
		return pathToHCTAPublicKey.getValueSafe();
	}

	public String getPathToFIPrivateKey() {
		return pathToFIPrivateKey.getValueSafe();
	}

	public String getPathToFIPublicKey() {
		return pathToFIPublicKey.getValueSafe();
	}

	@XmlJavaTypeAdapter(ProtectedStringAdapter.class)
	public String getPrivateKeyPassword() {
		return privateKeyPassword.getValueSafe();
	}

	public void setPathToHCTAPublicKey(String newPathToISRPublicKey) {
		this.pathToHCTAPublicKey.set(newPathToISRPublicKey);
	}

	public void setPathToFIPrivateKey(String newPathToFIPrivateKey) {
		this.pathToFIPrivateKey.set(newPathToFIPrivateKey);
	}

	public void setPathToFIPublicKey(String newPathToFIPublicKey) {
		this.pathToFIPublicKey.set(newPathToFIPublicKey);
	}

	public void setPrivateKeyPassword(String newsPrivateKeyPassword) {
		this.privateKeyPassword.set(newsPrivateKeyPassword);
	}

	@Override
	public void setConfig(MyCrsConfiguration confi) {
		// The inherited values are copied first, then the four values this class adds.
		super.setConfig(confi);
		this.setPathToFIPrivateKey(confi.getPathToFIPrivateKey());
		this.setPathToHCTAPublicKey(confi.getPathToHCTAPublicKey());
		this.setPathToFIPublicKey(confi.getPathToFIPublicKey());
		this.setPrivateKeyPassword(confi.getPrivateKeyPassword());
	}
}
