package ch.section11.tr.cw;

import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.MessageSpecType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element FATCA_CRS. The propOrder makes MessageHeader always come before the MessageBody
 * elements when marshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageHeader",
    "messageBody"
})
@XmlRootElement(name = "FATCA_CRS")
public class FATCACRS implements Serializable {
	
	@XmlElement(name = "MessageHeader", required = true)
    protected MessageSpecType messageHeader;
    
	@XmlElement(name = "MessageBody", required = true)
    protected List<FatcaCrsType> messageBody;
	
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Gets the value of the messageHeader property.
     *
     */
    public MessageSpecType getMessageHeader() {
        return messageHeader;
    }

    /**
     * Sets the value of the messageHeader property.
     *
     */
    public void setMessageHeader(MessageSpecType value) {
        this.messageHeader = value;
    }

    /**
     * Gets the value of the messageBody property.
     *
     */
    public List<FatcaCrsType> getMessageBody() {
    	// The list is created on first access, so callers never get null. The unmarshaller fills
    	// this same list.
    	if (messageBody == null) {
            messageBody = new ArrayList<FatcaCrsType>();
        }
    	return messageBody;
    }

    /**
     * Gets the value of the version property.
     *
     */
    public String getVersion() {
        // Without a version attribute this reports "2.2", but the field stays null. With field
        // access, marshalling therefore leaves the attribute out until setVersion is called.
        if (version == null) {
            return "2.2";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
