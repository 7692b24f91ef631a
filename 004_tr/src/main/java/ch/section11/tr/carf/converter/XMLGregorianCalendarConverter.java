/*
 * Converts XMLGregorianCalendar values to their lexical XML text and parses such text back through
 * DatatypeFactory. Null, short or unparsable text becomes null.
 */
package ch.section11.tr.carf.converter;

import javafx.util.StringConverter;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XMLGregorianCalendarConverter extends StringConverter<XMLGregorianCalendar> {


    private static final Logger logger = LogManager.getLogger();

    private final String format = "yyyy-MM-dd'T'HH:mm:ss.SSSX";

    @Override
    public String toString(XMLGregorianCalendar xmlGregorianCalendar) {
        if(xmlGregorianCalendar!=null){
           return xmlGregorianCalendar.toString();
        }
        return "";
    }

    @Override
    public XMLGregorianCalendar fromString(String string) {
        return XMLGregorianCalendarConverter.apply(string);
    }



    public static XMLGregorianCalendar apply(String string){
        // Strings shorter than 19 characters, the length of yyyy-MM-ddTHH:mm:ss, return null
        // without parsing, so a bare date such as yyyy-MM-dd is rejected.
        if(string!=null && string.length()>=19) {
            try {
                // A new factory is created on every call. Factory creation and parse failures are
                // both logged and turned into null instead of propagating.
                return DatatypeFactory.newInstance().newXMLGregorianCalendar(string);
            } catch (Exception e) {
                logger.error(e);
                return null;
            }
        }else{
            return null;
        }
    }

}
