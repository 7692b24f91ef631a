package ch.section11.tr.crs.converter;

/**
 * The XMLGregorianCalendar converter of the CARF module, under the name the XML readers use.
 */
public class XMLGregorianCalendarConverter extends ch.section11.tr.carf.converter.XMLGregorianCalendarConverter {
}
