/*
 * Converts CRS data between the CRS 3.0 types of this package and the CRS 1.0 types in
 * ch.section11.tr.crs, in both directions, with most conversions passing through a CRS 2.0
 * intermediate. Whole messages go through the full message converters. Single parts go through
 * small subclasses of those converters or through generic Converter objects filled into
 * factory-made targets, while payments, birth info and enums are mapped directly. After an upward
 * conversion, controlling person types are copied back from the CRS 1.0 source by position,
 * because the chain through CRS 2.0 does not carry them over. Three static ObjectFactory instances
 * are shared by every call.
 */
package ch.section11.tr.crs3;

import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs2.CRS1toCRS2Converter;
import ch.section11.tr.crs2.ConverterFromCrs3;
import ch.section11.tr.model.EnumCodes;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bidirectional conversion helpers between CRS 3.0 and the legacy schemas CRS 2.0 and CRS 1.0.
 *
 * <p>Type conversions are delegated to the converter classes, for example
 * {@link CRS3toCRS2Converter} and {@link CRS2toCRS1Converter}.</p>
 */
public final class Crs3LegacyAdapter {

    /**
     * Used only to warn when the CRS 1.0 and CRS 3.0 trees differ in size and controlling person
     * types cannot be matched.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Crs3LegacyAdapter.class);

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private Crs3LegacyAdapter() {
    }

    /**
     * Thin subclass of the CRS 3.0 to 2.0 converter whose four one-line methods forward to its
     * inherited per-part conversions, so a single person, organisation, controlling person or name
     * can be converted without a whole message.
     */
    private static final class Down3to2 extends CRS3toCRS2Converter {
        ch.section11.tr.crs2.PersonPartyType ind(PersonPartyType p, ch.section11.tr.crs2.ObjectFactory f) {
            return convertIndividual(p, f);
        }

        ch.section11.tr.crs2.OrganisationPartyType org(OrganisationPartyType o, ch.section11.tr.crs2.ObjectFactory f) {
            return convertOrganisation(o, f);
        }

        ch.section11.tr.crs2.ControllingPersonType cp(ControllingPersonType c, ch.section11.tr.crs2.ObjectFactory f) {
            return convertCP(c, f);
        }

        ch.section11.tr.crs2.NamePersonType name(NamePersonType n, ch.section11.tr.crs2.ObjectFactory f) {
            return convertNamePersonType(n, f);
        }
    }

    /**
     * Same forwarding pattern for the CRS 2.0 to 1.0 step, taking CRS 2.0 parts and building them
     * with a CRS 1.0 factory.
     */
    private static final class Down2to1 extends CRS2toCRS1Converter {
        ch.section11.tr.crs.PersonPartyType ind(ch.section11.tr.crs2.PersonPartyType p,
                ch.section11.tr.crs.ObjectFactory f) {
            return convertIndividual(p, f);
        }

        ch.section11.tr.crs.OrganisationPartyType org(ch.section11.tr.crs2.OrganisationPartyType o,
                ch.section11.tr.crs.ObjectFactory f) {
            return convertOrganisation(o, f);
        }

        ch.section11.tr.crs.ControllingPersonType cp(ch.section11.tr.crs2.ControllingPersonType c,
                ch.section11.tr.crs.ObjectFactory f) {
            return convertCP(c, f);
        }

        ch.section11.tr.crs.NamePersonType name(ch.section11.tr.crs2.NamePersonType n,
                ch.section11.tr.crs.ObjectFactory f) {
            return convertNamePersonType(n, f);
        }
    }

    /**
     * Same forwarding pattern for the CRS 1.0 to 2.0 step, the first half of every part-level
     * upward conversion.
     */
    private static final class Up1to2 extends CRS1toCRS2Converter {
        ch.section11.tr.crs2.PersonPartyType ind(ch.section11.tr.crs.PersonPartyType p,
                ch.section11.tr.crs2.ObjectFactory f) {
            return convertIndividual(p, f);
        }

        ch.section11.tr.crs2.OrganisationPartyType org(ch.section11.tr.crs.OrganisationPartyType o,
                ch.section11.tr.crs2.ObjectFactory f) {
            return convertOrganisation(o, f);
        }

        ch.section11.tr.crs2.ControllingPersonType cp(ch.section11.tr.crs.ControllingPersonType c,
                ch.section11.tr.crs2.ObjectFactory f) {
            return convertCP(c, f);
        }

        ch.section11.tr.crs2.NamePersonType name(ch.section11.tr.crs.NamePersonType n,
                ch.section11.tr.crs2.ObjectFactory f) {
            return convertNamePersonType(n, f);
        }
    }

    /**
     * Same forwarding pattern for the CRS 2.0 to 3.0 step, the second half of every part-level
     * upward conversion.
     */
    private static final class Up2to3 extends CRS2toCRS3Converter {
        PersonPartyType ind(ch.section11.tr.crs2.PersonPartyType p, ObjectFactory f) {
            return convertIndividual(p, f);
        }

        OrganisationPartyType org(ch.section11.tr.crs2.OrganisationPartyType o, ObjectFactory f) {
            return convertOrganisation(o, f);
        }

        ControllingPersonType cp(ch.section11.tr.crs2.ControllingPersonType c, ObjectFactory f) {
            return convertCP(c, f);
        }

        NamePersonType name(ch.section11.tr.crs2.NamePersonType n, ObjectFactory f) {
            return convertNamePersonType(n, f);
        }
    }

    /**
     * Target factories, one per schema; OF2 serves both directions because CRS 2.0 is the
     * intermediate step.
     */
    private static final ch.section11.tr.crs.ObjectFactory OF1 = new ch.section11.tr.crs.ObjectFactory();

    private static final ch.section11.tr.crs2.ObjectFactory OF2 = new ch.section11.tr.crs2.ObjectFactory();

    private static final ObjectFactory OF3 = new ObjectFactory();

    /**
     * Converts a whole message downward in two steps with fresh converter instances on each call;
     * nothing is restored afterwards. A null message gives null.
     */
    public static ch.section11.tr.crs.CRSOECD toCrs1(CRSOECD oecd3) {
        if (oecd3 == null) {
            return null;
        }
        return new CRS2toCRS1Converter().convert(new CRS3toCRS2Converter().convert(oecd3));
    }

    /**
     * Same as the two-argument overload with no message list supplied.
     */
    public static CRSOECD toCrs3(ch.section11.tr.crs.CRSOECD oecd1) {
        return toCrs3(oecd1, null);
    }

    /**
     * Converts a whole message upward without prefill, puts back the controlling person types from
     * the CRS 1.0 source, then prefills not-reported codes and passes the prefill result together
     * with the caller's message list to addNote.
     */
    public static CRSOECD toCrs3(ch.section11.tr.crs.CRSOECD oecd1, List<String> messages) {
        if (oecd1 == null) {
            return null;
        }
        CRSOECD oecd3 = new CRS2toCRS3Converter()
                .convertWithoutPrefill(new CRS1toCRS2Converter().convert(oecd1));
        // Runs before the prefill step; restoreCtrlgPersonType writes only into a type list that
        // is still empty.
        restoreCtrlgPersonTypes(oecd1, oecd3);
        NotReportedCodes.addNote(NotReportedCodes.prefill(oecd3), messages);
        return oecd3;
    }

    /**
     * Walks both trees in parallel by index: body b, reporting group g, account report r,
     * controlling person c. A size mismatch on bodies stops the whole walk; a mismatch deeper down
     * skips only that subtree and goes on with its siblings. Example: two groups on each side, the
     * first with 3 reports in CRS 1.0 but 2 in CRS 3.0, logs one warning, skips the first group
     * and still restores the second.
     */
    public static void restoreCtrlgPersonTypes(ch.section11.tr.crs.CRSOECD oecd1, CRSOECD oecd3) {
        if (oecd1 == null || oecd3 == null) {
            return;
        }
        List<ch.section11.tr.crs.CrsBodyType> bodies1 = oecd1.getCrsBody();
        List<CrsBodyType> bodies3 = oecd3.getCrsBody();
        // Returns rather than continuing, since without equal body counts no index pairing can be
        // trusted.
        if (bodies1.size() != bodies3.size()) {
            LOGGER.warn("CRS 1.0 -> 3.0: different number of CrsBody elements, controlling person types not restored");
            return;
        }
        for (int b = 0; b < bodies1.size(); b++) {
            List<ch.section11.tr.crs.CrsBodyType.ReportingGroup> groups1 = bodies1.get(b).getReportingGroup();
            List<CrsBodyType.ReportingGroup> groups3 = bodies3.get(b).getReportingGroup();
            if (groups1.size() != groups3.size()) {
                LOGGER.warn("CRS 1.0 -> 3.0: different number of ReportingGroup elements, controlling person types not restored");
                continue;
            }
            for (int g = 0; g < groups1.size(); g++) {
                List<ch.section11.tr.crs.CorrectableAccountReportType> reports1 = groups1.get(g).getAccountReport();
                List<CorrectableAccountReportType> reports3 = groups3.get(g).getAccountReport();
                if (reports1.size() != reports3.size()) {
                    LOGGER.warn("CRS 1.0 -> 3.0: different number of AccountReport elements, controlling person types not restored");
                    continue;
                }
                for (int r = 0; r < reports1.size(); r++) {
                    List<ch.section11.tr.crs.ControllingPersonType> cps1 = reports1.get(r).getControllingPerson();
                    List<ControllingPersonType> cps3 = reports3.get(r).getControllingPerson();
                    if (cps1.size() != cps3.size()) {
                        LOGGER.warn("CRS 1.0 -> 3.0: different number of ControllingPerson elements, controlling person types not restored");
                        continue;
                    }
                    // Pairs controlling persons purely by list position, so the conversion must
                    // keep their order.
                    for (int c = 0; c < cps1.size(); c++) {
                        restoreCtrlgPersonType(cps1.get(c), cps3.get(c));
                    }
                }
            }
        }
    }

    /**
     * Copies the single CRS 1.0 type into the CRS 3.0 type list, only when the source has a type
     * and the target list is empty, so existing values are never overwritten and a second call
     * adds no duplicate. The enum is matched by its string value; if the CRS 3.0 enum has no
     * matching constant, nothing is added.
     */
    private static void restoreCtrlgPersonType(ch.section11.tr.crs.ControllingPersonType c1, ControllingPersonType c3) {
        if (c1 == null || c3 == null || c1.getCtrlgPersonType() == null || !c3.getCtrlgPersonType().isEmpty()) {
            return;
        }
        CrsCtrlgPersonTypeEnumType t3 = EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class,
                c1.getCtrlgPersonType().value());
        if (t3 != null) {
            c3.getCtrlgPersonType().add(t3);
        }
    }

    /**
     * Converts one person downward via the forwarding subclasses, with a CRS 2.0 object from OF2
     * as the intermediate and OF1 building the result.
     */
    public static ch.section11.tr.crs.PersonPartyType toCrs1(PersonPartyType p3) {
        if (p3 == null) {
            return null;
        }
        return new Down2to1().ind(new Down3to2().ind(p3, OF2), OF1);
    }

    /**
     * Converts one person upward through CRS 2.0, the reverse of the downward overload.
     */
    public static PersonPartyType toCrs3(ch.section11.tr.crs.PersonPartyType p1) {
        if (p1 == null) {
            return null;
        }
        return new Up2to3().ind(new Up1to2().ind(p1, OF2), OF3);
    }

    /**
     * Organisation downward, same two-step pattern as persons.
     */
    public static ch.section11.tr.crs.OrganisationPartyType toCrs1(OrganisationPartyType o3) {
        if (o3 == null) {
            return null;
        }
        return new Down2to1().org(new Down3to2().org(o3, OF2), OF1);
    }

    /**
     * Organisation upward, same two-step pattern as persons.
     */
    public static OrganisationPartyType toCrs3(ch.section11.tr.crs.OrganisationPartyType o1) {
        if (o1 == null) {
            return null;
        }
        return new Up2to3().org(new Up1to2().org(o1, OF2), OF3);
    }

    /**
     * Controlling person downward; unlike the upward path, no type restoration follows.
     */
    public static ch.section11.tr.crs.ControllingPersonType toCrs1(ControllingPersonType c3) {
        if (c3 == null) {
            return null;
        }
        return new Down2to1().cp(new Down3to2().cp(c3, OF2), OF1);
    }

    /**
     * Controlling person upward; the type is restored from c1 afterwards, just as in the
     * whole-message path.
     */
    public static ControllingPersonType toCrs3(ch.section11.tr.crs.ControllingPersonType c1) {
        if (c1 == null) {
            return null;
        }
        ControllingPersonType c3 = new Up2to3().cp(new Up1to2().cp(c1, OF2), OF3);
        restoreCtrlgPersonType(c1, c3);
        return c3;
    }

    /**
     * Null lists give null; null elements are dropped, so [a, null, b] gives a new list of two
     * converted items.
     */
    public static List<ch.section11.tr.crs.ControllingPersonType> toCrs1CtrlPersList(
            List<ControllingPersonType> list) {
        if (list == null) {
            return null;
        }
        return list.stream().filter(Objects::nonNull).map(Crs3LegacyAdapter::toCrs1).collect(Collectors.toList());
    }

    /**
     * Upward counterpart; each element also gets its controlling person type restored through
     * toCrs3.
     */
    public static List<ControllingPersonType> toCrs3CtrlPersList(
            List<ch.section11.tr.crs.ControllingPersonType> list) {
        if (list == null) {
            return null;
        }
        return list.stream().filter(Objects::nonNull).map(Crs3LegacyAdapter::toCrs3).collect(Collectors.toList());
    }

    /**
     * Person name downward through CRS 2.0, same pattern as the other parts.
     */
    public static ch.section11.tr.crs.NamePersonType toCrs1(NamePersonType n3) {
        if (n3 == null) {
            return null;
        }
        return new Down2to1().name(new Down3to2().name(n3, OF2), OF1);
    }

    /**
     * Person name upward through CRS 2.0, same pattern as the other parts.
     */
    public static NamePersonType toCrs3(ch.section11.tr.crs.NamePersonType n1) {
        if (n1 == null) {
            return null;
        }
        return new Up2to3().name(new Up1to2().name(n1, OF2), OF3);
    }

    /**
     * Maps the enum directly by its string value, with no CRS 2.0 step.
     */
    public static ch.section11.tr.crs.CrsAcctHolderTypeEnumType toCrs1(CrsAcctHolderTypeEnumType e) {
        return e == null ? null
                : EnumCodes.fromValueOrNull(ch.section11.tr.crs.CrsAcctHolderTypeEnumType.class, e.value());
    }

    /**
     * Upward counterpart of the account holder type mapping, also by string value.
     */
    public static CrsAcctHolderTypeEnumType toCrs3(ch.section11.tr.crs.CrsAcctHolderTypeEnumType e) {
        return e == null ? null : EnumCodes.fromValueOrNull(CrsAcctHolderTypeEnumType.class, e.value());
    }

    /**
     * Copies the amount into a fresh CRS 2.0 MonAmntType with the generic ConverterFromCrs3, then
     * into a fresh CRS 1.0 one with the CRS 1.0 Converter; each result is cast to the concrete
     * type.
     */
    private static ch.section11.tr.crs.MonAmntType monToCrs1(MonAmntType m3) {
        if (m3 == null) {
            return null;
        }
        ch.section11.tr.crs2.MonAmntType m2 = (ch.section11.tr.crs2.MonAmntType) new ConverterFromCrs3<>()
                .apply(m3, OF2.createMonAmntType());
        return (ch.section11.tr.crs.MonAmntType) new ch.section11.tr.crs.Converter<>()
                .apply(m2, OF1.createMonAmntType());
    }

    /**
     * Reverse of monToCrs1; the unqualified Converter is this package's own class, so it produces
     * CRS 3.0 output.
     */
    private static MonAmntType monToCrs3(ch.section11.tr.crs.MonAmntType m1) {
        if (m1 == null) {
            return null;
        }
        ch.section11.tr.crs2.MonAmntType m2 = (ch.section11.tr.crs2.MonAmntType) new ch.section11.tr.crs2.Converter<>()
                .apply(m1, OF2.createMonAmntType());
        return (MonAmntType) new Converter<>().apply(m2, OF3.createMonAmntType());
    }

    /**
     * Builds the payment field by field; the amount goes through monToCrs1, and the type is looked
     * up by string value only when present, otherwise it stays unset.
     */
    public static ch.section11.tr.crs.PaymentType toCrs1(PaymentType p3) {
        if (p3 == null) {
            return null;
        }
        ch.section11.tr.crs.PaymentType p1 = OF1.createPaymentType();
        p1.setPaymentAmnt(monToCrs1(p3.getPaymentAmnt()));
        if (p3.getType() != null) {
            p1.setType(ch.section11.tr.crs.CrsPaymentTypeEnumType.fromValue(p3.getType().value()));
        }
        return p1;
    }

    /**
     * Mirror of the downward payment mapping, using monToCrs3 and the CRS 3.0 payment enum.
     */
    public static PaymentType toCrs3(ch.section11.tr.crs.PaymentType p1) {
        if (p1 == null) {
            return null;
        }
        PaymentType p3 = OF3.createPaymentType();
        p3.setPaymentAmnt(monToCrs3(p1.getPaymentAmnt()));
        if (p1.getType() != null) {
            p3.setType(CrsPaymentTypeEnumType.fromValue(p1.getType().value()));
        }
        return p3;
    }

    /**
     * Null lists give null and null payments are dropped from the new list.
     */
    public static List<ch.section11.tr.crs.PaymentType> toCrs1PaymentList(List<PaymentType> list) {
        if (list == null) {
            return null;
        }
        return list.stream().filter(Objects::nonNull).map(Crs3LegacyAdapter::toCrs1).collect(Collectors.toList());
    }

    /**
     * Upward counterpart of the payment list mapping, with the same null rules.
     */
    public static List<PaymentType> toCrs3PaymentList(List<ch.section11.tr.crs.PaymentType> list) {
        if (list == null) {
            return null;
        }
        return list.stream().filter(Objects::nonNull).map(Crs3LegacyAdapter::toCrs3).collect(Collectors.toList());
    }

    /**
     * Same two-step generic converter pattern as monToCrs1, with address targets made by OF2 and
     * OF1.
     */
    public static ch.section11.tr.crs.AddressFixType toCrs1(AddressFixType a3) {
        if (a3 == null) {
            return null;
        }
        ch.section11.tr.crs2.AddressFixType a2 = (ch.section11.tr.crs2.AddressFixType) new ConverterFromCrs3<>()
                .apply(a3, OF2.createAddressFixType());
        return (ch.section11.tr.crs.AddressFixType) new ch.section11.tr.crs.Converter<>()
                .apply(a2, OF1.createAddressFixType());
    }

    /**
     * Same two-step generic converter pattern as monToCrs3, with address targets made by OF2 and
     * OF3.
     */
    public static AddressFixType toCrs3(ch.section11.tr.crs.AddressFixType a1) {
        if (a1 == null) {
            return null;
        }
        ch.section11.tr.crs2.AddressFixType a2 = (ch.section11.tr.crs2.AddressFixType) new ch.section11.tr.crs2.Converter<>()
                .apply(a1, OF2.createAddressFixType());
        return (AddressFixType) new Converter<>().apply(a2,
                OF3.createAddressFixType());
    }

    /**
     * Organisation identification number downward via the generic converters, with fresh targets
     * at each step.
     */
    public static ch.section11.tr.crs.OrganisationINType toCrs1(OrganisationINType in3) {
        if (in3 == null) {
            return null;
        }
        ch.section11.tr.crs2.OrganisationINType in2 = (ch.section11.tr.crs2.OrganisationINType) new ConverterFromCrs3<>()
                .apply(in3, OF2.createOrganisationINType());
        return (ch.section11.tr.crs.OrganisationINType) new ch.section11.tr.crs.Converter<>()
                .apply(in2, OF1.createOrganisationINType());
    }

    /**
     * Organisation identification number upward via the generic converters, with fresh targets at
     * each step.
     */
    public static OrganisationINType toCrs3(ch.section11.tr.crs.OrganisationINType in1) {
        if (in1 == null) {
            return null;
        }
        ch.section11.tr.crs2.OrganisationINType in2 = (ch.section11.tr.crs2.OrganisationINType) new ch.section11.tr.crs2.Converter<>()
                .apply(in1, OF2.createOrganisationINType());
        return (OrganisationINType) new Converter<>().apply(in2,
                OF3.createOrganisationINType());
    }

    /**
     * Null lists give null and null entries are dropped.
     */
    public static List<ch.section11.tr.crs.OrganisationINType> toCrs1INList(List<OrganisationINType> list) {
        if (list == null) {
            return null;
        }
        return list.stream().filter(Objects::nonNull).map(Crs3LegacyAdapter::toCrs1).collect(Collectors.toList());
    }

    /**
     * Upward counterpart of the identification number list mapping, with the same null rules.
     */
    public static List<OrganisationINType> toCrs3INList(List<ch.section11.tr.crs.OrganisationINType> list) {
        if (list == null) {
            return null;
        }
        return list.stream().filter(Objects::nonNull).map(Crs3LegacyAdapter::toCrs3).collect(Collectors.toList());
    }

    /**
     * Copies birth info directly without a CRS 2.0 step. Country info is created only when the
     * source has it, and a country code with no CRS 1.0 match is set as null.
     */
    public static ch.section11.tr.crs.PersonPartyType.BirthInfo toCrs1(PersonPartyType.BirthInfo b3) {
        if (b3 == null) {
            return null;
        }
        ch.section11.tr.crs.PersonPartyType.BirthInfo b1 = OF1.createPersonPartyTypeBirthInfo();
        b1.setBirthDate(b3.getBirthDate());
        b1.setCity(b3.getCity());
        b1.setCitySubentity(b3.getCitySubentity());
        if (b3.getCountryInfo() != null) {
            ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo ci1 = OF1
                    .createPersonPartyTypeBirthInfoCountryInfo();
            ci1.setFormerCountryName(b3.getCountryInfo().getFormerCountryName());
            if (b3.getCountryInfo().getCountryCode() != null) {
                ci1.setCountryCode(EnumCodes.fromValueOrNull(ch.section11.tr.crs.CountryCodeType.class,
                        b3.getCountryInfo().getCountryCode().value()));
            }
            b1.setCountryInfo(ci1);
        }
        return b1;
    }

    /**
     * Mirror of the downward copy, except that the country code is looked up with the CRS 3.0
     * enum's own fromValue instead of EnumCodes.
     */
    public static PersonPartyType.BirthInfo toCrs3(ch.section11.tr.crs.PersonPartyType.BirthInfo b1) {
        if (b1 == null) {
            return null;
        }
        PersonPartyType.BirthInfo b3 = OF3.createPersonPartyTypeBirthInfo();
        b3.setBirthDate(b1.getBirthDate());
        b3.setCity(b1.getCity());
        b3.setCitySubentity(b1.getCitySubentity());
        if (b1.getCountryInfo() != null) {
            PersonPartyType.BirthInfo.CountryInfo ci3 = OF3.createPersonPartyTypeBirthInfoCountryInfo();
            ci3.setFormerCountryName(b1.getCountryInfo().getFormerCountryName());
            if (b1.getCountryInfo().getCountryCode() != null) {
                ci3.setCountryCode(CountryCodeType.fromValue(b1.getCountryInfo().getCountryCode().value()));
            }
            b3.setCountryInfo(ci3);
        }
        return b3;
    }
}
