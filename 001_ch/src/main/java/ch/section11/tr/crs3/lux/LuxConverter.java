/*
 * Converts CRS reports between the crs3 model and the CRS_LUX V3.0 model by marshalling one JAXB
 * tree to UTF-8 XML bytes and unmarshalling those bytes as the other root type. Problems found
 * during unmarshalling, and in the crs3-to-LUX direction enumeration values that disappear in the
 * round trip, become error messages, and the result is then null. It also copies depositor,
 * reporting FI, address and person data field by field between the crs2.lux model and this
 * package's model. Every message goes through add, which logs it and appends it to the caller's
 * list only when that list is non-null.
 */
package ch.section11.tr.crs3.lux;

import ch.section11.tr.nationalformat.NationalFormatXml;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbTextWalker;
import ch.section11.tr.xml.SecureXml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts CRS reports between the CRS module's {@code crs3} model and the CRS_LUX V3.0
 * model by a JAXB marshal/unmarshal round-trip.
 */
public final class LuxConverter {

    private static final Logger logger = LoggerFactory.getLogger(LuxConverter.class);

    /**
     * Only static methods are offered, so instances are not needed.
     */
    private LuxConverter() {
    }

    /**
     * Converts a {@code crs3} report into a CRS_LUX V3.0 report; {@code null} when the
     * report contains data the LUX model cannot carry.
     */
    public static CRSOECD toLux(ch.section11.tr.crs3.CRSOECD source, List<String> errors) {
        // A null report yields null without adding any error.
        if (Objects.isNull(source)) {
            return null;
        }
        try {
            // The source is marshalled with a context for its own class, and the resulting bytes
            // are then read back with a context for the LUX class.
            byte[] xml = marshal(source, ch.section11.tr.crs3.CRSOECD.class);
            List<String> events = new ArrayList<>();
            CRSOECD retVal = unmarshal(xml, CRSOECD.class, events);
            // Any unmarshal event rejects the whole report, and the enumeration comparison below
            // is then skipped.
            if (!events.isEmpty()) {
                for (String event : events) {
                    add(errors, "The report contains data that CRS_LUX V3.0 cannot carry: "
                            + event);
                }
                return null;
            }
            // An unmarshal that raises no event can still hold fewer enumeration values than the
            // source, so both trees are compared value by value.
            List<String> lost = lostEnumValues(source, retVal);
            if (lost.isEmpty()) {
                return retVal;
            }
            for (String value : lost) {
                add(errors, "The report contains data that CRS_LUX V3.0 cannot carry: " + value);
            }
            return null;
        } catch (Exception e) {
            // Any failure, whether from JAXB or the XML stream, is logged with its stack trace and
            // reported, and the result is null.
            logger.error("crs3 -> LUX V3.0 conversion failed", e);
            add(errors, "Cannot convert the report to CRS_LUX V3.0: " + NationalFormatXml.messageOf(e));
            return null;
        }
    }

    /** Converts a CRS_LUX V3.0 report into a {@code crs3} report. */
    public static ch.section11.tr.crs3.CRSOECD toCrs3(CRSOECD source, List<String> errors) {
        if (Objects.isNull(source)) {
            return null;
        }
        try {
            byte[] xml = marshal(source, CRSOECD.class);
            List<String> events = new ArrayList<>();
            ch.section11.tr.crs3.CRSOECD retVal = unmarshal(xml, ch.section11.tr.crs3.CRSOECD.class, events);
            // Only unmarshal events are checked in this direction; no enumeration comparison is
            // made.
            if (events.isEmpty()) {
                return retVal;
            }
            for (String event : events) {
                add(errors, "The CRS_LUX V3.0 report cannot be read into the CRS module: " + event);
            }
            return null;
        } catch (Exception e) {
            logger.error("LUX V3.0 -> crs3 conversion failed", e);
            add(errors, "Cannot read the CRS_LUX V3.0 report into the CRS module: "
                    + NationalFormatXml.messageOf(e));
            return null;
        }
    }

    /**
     * Lists the enumeration values of {@code source} that the converted tree no longer holds
     * at the same (index-free) path, i.e. values CRS_LUX V3.0 cannot carry.
     */
    static List<String> lostEnumValues(Object source, Object converted) {
        // This is a multiset of the converted tree's enumeration keys, so duplicates are matched
        // one for one. For example, if the converted tree holds two entries of path=CODE and the
        // source holds three, the third source occurrence is reported as lost.
        Map<String, Integer> kept = new HashMap<>();
        JaxbTextWalker.walkEnums(converted, (value, element, path, reference) ->
                kept.merge(enumKey(value, path), 1, Integer::sum));

        List<String> lost = new ArrayList<>();
        JaxbTextWalker.walkEnums(source, (value, element, path, reference) -> {
            String key = enumKey(value, path);
            Integer left = kept.get(key);
            // Each matching source value uses up one converted occurrence. A missing count, or one
            // already at zero, means the value was lost.
            if (Objects.nonNull(left) && left > 0) {
                kept.put(key, left - 1);
                return;
            }
            // The message gives the code, the element, the path and, only when one is known, the
            // DocRefId.
            lost.add("value " + enumCode(value) + " (" + element + ", " + path
                    + (Objects.nonNull(reference) ? ", DocRefId " + reference : "")
                    + ") is not defined in CRS_LUX V3.0");
        });
        return lost;
    }

    private static String enumKey(Enum<?> value, String path) {
        // Index brackets are removed so that values are matched by structure and not by position.
        // For example, a[1]/b[3] becomes a/b, so reordered list items are not counted as lost.
        return path.replaceAll("\\[\\d+\\]", "") + "=" + enumCode(value);
    }

    private static String enumCode(Enum<?> value) {
        try {
            // The code is taken from the enum's value() method. If that method is missing, throws
            // or returns null, the constant's name() is used instead.
            Object code = value.getClass().getMethod("value").invoke(value);
            return Objects.nonNull(code) ? code.toString() : value.name();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return value.name();
        }
    }

    private static byte[] marshal(Object payload, Class<?> type) throws JAXBException {
        // A new Marshaller is created for every call from the cached context for this single type.
        Marshaller m = JaxbCache.context(new Class<?>[]{type}).createMarshaller();
        // The XML bytes are written as UTF-8.
        m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.marshal(payload, out);
        return out.toByteArray();
    }

    private static <T> T unmarshal(byte[] xml, Class<T> type, List<String> events) throws Exception {
        Unmarshaller u = JaxbCache.context(new Class<?>[]{type}).createUnmarshaller();
        // The handler records the event's message, or the event's string form when it has no
        // message. It returns true so that unmarshalling continues and every problem is collected,
        // not only the first.
        u.setEventHandler(event -> {
            events.add(Objects.isNull(event.getMessage()) ? String.valueOf(event) : event.getMessage());
            return true;
        });
        // The reader comes from SecureXml's input factory and reads the in-memory bytes.
        XMLStreamReader reader = SecureXml.newXMLInputFactory()
                .createXMLStreamReader(new ByteArrayInputStream(xml));
        try {
            // The declared-type form of unmarshal binds the root element to the requested type
            // whatever its element name is, and getValue unwraps the resulting JAXBElement.
            return u.unmarshal(reader, type).getValue();
        } finally {
            // The stream reader is closed on both success and failure.
            NationalFormatXml.closeQuietly(reader);
        }
    }

    /** Copies a depositor of the {@code crs2.lux} model into this model. */
    public static AEOIDepositor depositorOf(ch.section11.tr.crs2.lux.AEOIDepositor source) {
        // A null depositor maps to null. Scalar fields are copied as they are, while address and
        // person are rebuilt through the nested copy helpers.
        if (Objects.isNull(source)) {
            return null;
        }
        AEOIDepositor retVal = new ObjectFactory().createAEOIDepositor();
        retVal.setNameDepositor(source.getNameDepositor());
        retVal.setPersonalIdentificationNumberDepositor(source.getPersonalIdentificationNumberDepositor());
        retVal.setAddressDepositor(addressOf(source.getAddressDepositor()));
        retVal.setPersonDepositor(personOf(source.getPersonDepositor()));
        return retVal;
    }

    /**
     * A null reporting FI maps to null. The name and identification fields are copied directly,
     * and the address and point of contact go through addressOf and personOf.
     */
    public static AEOIReportingFIType reportingFIOf(ch.section11.tr.crs2.lux.AEOIReportingFIType source) {
        if (Objects.isNull(source)) {
            return null;
        }
        AEOIReportingFIType retVal = new ObjectFactory().createAEOIReportingFIType();
        retVal.setNameReportingFI(source.getNameReportingFI());
        retVal.setIdentificationNumber(source.getIdentificationNumber());
        retVal.setIdentificationNumberExtension(source.getIdentificationNumberExtension());
        retVal.setAddressReportingFI(addressOf(source.getAddressReportingFI()));
        retVal.setPointOfContactReportingFI(personOf(source.getPointOfContactReportingFI()));
        return retVal;
    }

    /**
     * This is the reverse of depositorOf and builds crs2.lux objects through that package's
     * ObjectFactory.
     */
    public static ch.section11.tr.crs2.lux.AEOIDepositor depositorForForm(AEOIDepositor source) {
        if (Objects.isNull(source)) {
            return null;
        }
        ch.section11.tr.crs2.lux.AEOIDepositor retVal = new ch.section11.tr.crs2.lux.ObjectFactory().createAEOIDepositor();
        retVal.setNameDepositor(source.getNameDepositor());
        retVal.setPersonalIdentificationNumberDepositor(source.getPersonalIdentificationNumberDepositor());
        retVal.setAddressDepositor(addressForForm(source.getAddressDepositor()));
        retVal.setPersonDepositor(personForForm(source.getPersonDepositor()));
        return retVal;
    }

    /**
     * This is the reverse of reportingFIOf and uses the crs2.lux address and person helpers.
     */
    public static ch.section11.tr.crs2.lux.AEOIReportingFIType reportingFIForForm(AEOIReportingFIType source) {
        if (Objects.isNull(source)) {
            return null;
        }
        ch.section11.tr.crs2.lux.AEOIReportingFIType retVal = new ch.section11.tr.crs2.lux.ObjectFactory().createAEOIReportingFIType();
        retVal.setNameReportingFI(source.getNameReportingFI());
        retVal.setIdentificationNumber(source.getIdentificationNumber());
        retVal.setIdentificationNumberExtension(source.getIdentificationNumberExtension());
        retVal.setAddressReportingFI(addressForForm(source.getAddressReportingFI()));
        retVal.setPointOfContactReportingFI(personForForm(source.getPointOfContactReportingFI()));
        return retVal;
    }

    private static AEOIADDRESS addressOf(ch.section11.tr.crs2.lux.AEOIADDRESS source) {
        if (Objects.isNull(source)) {
            return null;
        }
        AEOIADDRESS retVal = new ObjectFactory().createAEOIADDRESS();
        retVal.setStreetPhysical(source.getStreetPhysical());
        retVal.setNumberPhysical(source.getNumberPhysical());
        retVal.setPostalCodePhysical(source.getPostalCodePhysical());
        retVal.setCityPhysical(source.getCityPhysical());
        // The two country enums are distinct types, so each country is carried over by its code
        // string through fromValue. A null country stays null.
        retVal.setCountryPhysical(Objects.isNull(source.getCountryPhysical()) ? null
                : CountryCodeTypeLUX.fromValue(source.getCountryPhysical().value()));
        retVal.setPOBox(source.getPOBox());
        retVal.setPostalCodePostal(source.getPostalCodePostal());
        retVal.setCityPostal(source.getCityPostal());
        retVal.setCountryPostal(Objects.isNull(source.getCountryPostal()) ? null
                : CountryCodeTypeLUX.fromValue(source.getCountryPostal().value()));
        return retVal;
    }

    private static ch.section11.tr.crs2.lux.AEOIADDRESS addressForForm(AEOIADDRESS source) {
        if (Objects.isNull(source)) {
            return null;
        }
        ch.section11.tr.crs2.lux.AEOIADDRESS retVal = new ch.section11.tr.crs2.lux.ObjectFactory().createAEOIADDRESS();
        retVal.setStreetPhysical(source.getStreetPhysical());
        retVal.setNumberPhysical(source.getNumberPhysical());
        retVal.setPostalCodePhysical(source.getPostalCodePhysical());
        retVal.setCityPhysical(source.getCityPhysical());
        // The country is mapped back into the crs2.lux country enum through its code string, and a
        // null country stays null.
        retVal.setCountryPhysical(Objects.isNull(source.getCountryPhysical()) ? null
                : ch.section11.tr.crs2.lux.CountryCodeTypeLUX.fromValue(source.getCountryPhysical().value()));
        retVal.setPOBox(source.getPOBox());
        retVal.setPostalCodePostal(source.getPostalCodePostal());
        retVal.setCityPostal(source.getCityPostal());
        retVal.setCountryPostal(Objects.isNull(source.getCountryPostal()) ? null
                : ch.section11.tr.crs2.lux.CountryCodeTypeLUX.fromValue(source.getCountryPostal().value()));
        return retVal;
    }

    /**
     * A null person maps to null, and the name, e-mail and telephone fields are copied one by one.
     */
    private static AEOIPERSON personOf(ch.section11.tr.crs2.lux.AEOIPERSON source) {
        if (Objects.isNull(source)) {
            return null;
        }
        AEOIPERSON retVal = new ObjectFactory().createAEOIPERSON();
        retVal.setName(source.getName());
        retVal.setFirstName(source.getFirstName());
        retVal.setEmailPersonal(source.getEmailPersonal());
        retVal.setEmailOrganisation(source.getEmailOrganisation());
        retVal.setTelephoneDirect(source.getTelephoneDirect());
        return retVal;
    }

    private static ch.section11.tr.crs2.lux.AEOIPERSON personForForm(AEOIPERSON source) {
        if (Objects.isNull(source)) {
            return null;
        }
        ch.section11.tr.crs2.lux.AEOIPERSON retVal = new ch.section11.tr.crs2.lux.ObjectFactory().createAEOIPERSON();
        retVal.setName(source.getName());
        retVal.setFirstName(source.getFirstName());
        retVal.setEmailPersonal(source.getEmailPersonal());
        retVal.setEmailOrganisation(source.getEmailOrganisation());
        retVal.setTelephoneDirect(source.getTelephoneDirect());
        return retVal;
    }

    private static void add(List<String> errors, String message) {
        // The message is logged even when errors is null, so it is not lost when the caller passes
        // no list.
        logger.error(message);
        if (Objects.nonNull(errors)) {
            errors.add(message);
        }
    }

}
