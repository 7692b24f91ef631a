/*
 * Adds the delivery settings shared by CRS configurations that send files: three key file paths,
 * the private key password and a delivery working directory. Each is a JavaFX string property read
 * through getValueSafe, so a null value reads as empty. Being XmlTransient, its properties are
 * written as part of the concrete subclass's element, and it extends setConfig so that loading
 * copies them as well.
 */
package ch.section11.tr.model.crs;

import ch.section11.tr.crypto.ProtectedStringAdapter;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Configuration class to hold information specific to the common
 * configuration settings involved in CRS file delivery: key paths,
 * the private key password and the delivery working directory.
 *
 */
@XmlTransient
public abstract class AbstractDeliveryCrsConfiguration<T extends AbstractDeliveryCrsConfiguration<T>>
extends AbstractCountryCrsConfiguration<T> {

    /**
     * These fields expose only getters and setters, with no property accessors, and JAXB maps
     * those getter and setter pairs.
     */
    private final StringProperty pathToFSBPublicKey = new SimpleStringProperty("");
    private final StringProperty pathToFIPrivateKey = new SimpleStringProperty("");
    private final StringProperty pathToFIPublicKey = new SimpleStringProperty("");
    private final StringProperty privateKeyPassword = new SimpleStringProperty("");

    private final StringProperty deliveryWorkingDirectory = new SimpleStringProperty("");

    /**
     * Default constructor needed for JAXB
     */
    public AbstractDeliveryCrsConfiguration() {}


    public String getPathToFSBPublicKey() {
        return this.pathToFSBPublicKey.getValueSafe();
    }

    public String getPathToFIPrivateKey() {
        return this.pathToFIPrivateKey.getValueSafe();
    }

    public String getPathToFIPublicKey() {
        return this.pathToFIPublicKey.getValueSafe();
    }

    public String getDeliveryWorkingDirectory() {
        return this.deliveryWorkingDirectory.getValueSafe();
    }

    /**
     * JAXB passes the password through ProtectedStringAdapter on both write and read, so the XML
     * holds the adapter's form instead of the property text.
     */
    @XmlJavaTypeAdapter(ProtectedStringAdapter.class)
    public String getPrivateKeyPassword() {
        return this.privateKeyPassword.getValueSafe();
    }

    public void setPathToFSBPublicKey(final String newPathToISRPublicKey) {
        this.pathToFSBPublicKey.set(newPathToISRPublicKey);
    }
    public void setPathToFIPrivateKey(final String newPathToFIPrivateKey) {
        this.pathToFIPrivateKey.set(newPathToFIPrivateKey);
    }
    public void setPathToFIPublicKey(final String newPathToFIPublicKey) {
        this.pathToFIPublicKey.set(newPathToFIPublicKey);
    }

    public void setDeliveryWorkingDirectory(final String newWorkingDirectory) {
        this.deliveryWorkingDirectory.set(newWorkingDirectory);
    }

    public void setPrivateKeyPassword(final String newsPrivateKeyPassword) {
        this.privateKeyPassword.set( newsPrivateKeyPassword);
    }

    @Override
    public void setConfig(T confi) {
        // The base fields are copied first through super, then the five delivery fields. A null
        // confi fails on the first read inside super, before any field changes.
        super.setConfig(confi);
        this.setDeliveryWorkingDirectory(confi.getDeliveryWorkingDirectory());
        this.setPathToFIPrivateKey(confi.getPathToFIPrivateKey());
        this.setPathToFSBPublicKey(confi.getPathToFSBPublicKey());
        this.setPathToFIPublicKey(confi.getPathToFIPublicKey());
        this.setPrivateKeyPassword(confi.getPrivateKeyPassword());
    }
}
