/*
 * Extends CrsFieldCopier with hooks that turn CRS2 country, currency, message type indicator and
 * document type indicator values into the CRS3 enum constants with the same string value(). The
 * constructor gives the copier the four CRS2 value classes and then the four matching CRS3 ones.
 * After each copy, afterCopy sets a few enum fields on specific output types.
 */
package ch.section11.tr.crs3;

import ch.section11.tr.util.CrsFieldCopier;

/**
 * Converter from CRS2 structures to CRS3 structures.
 *
 * @param <I> input crs2 data
 * @param <O> crs3 out data
 */
public class Converter<I, O> extends CrsFieldCopier<I, O> {

    public Converter() {
        // The four CRS2 classes come first, then the CRS3 classes in the same order: country,
        // currency, message type indicator, doc type indicator.
        super(ch.section11.tr.crs2.CountryCodeType.class, ch.section11.tr.crs2.CurrCodeType.class,
                ch.section11.tr.crs2.CrsMessageTypeIndicEnumType.class,
                ch.section11.tr.crs2.OECDDocTypeIndicEnumType.class,
                CountryCodeType.class,
                CurrCodeType.class,
                CrsMessageTypeIndicEnumType.class,
                OECDDocTypeIndicEnumType.class);
    }

    /**
     * A null country stays null. Otherwise, for example, a CRS2 constant whose value() is some
     * code X becomes the CRS3 constant whose value() is X.
     */
    @Override
    protected Object country(Object src) {
        ch.section11.tr.crs2.CountryCodeType cc = (ch.section11.tr.crs2.CountryCodeType) src;
        if (cc != null) {
            return CountryCodeType.fromValue(cc.value());
        } else {
            return null;
        }
    }

    /**
     * Unlike country, casts and converts the list element with no null branch.
     */
    @Override
    protected Object countryInList(Object src) {
        return CountryCodeType.fromValue(((ch.section11.tr.crs2.CountryCodeType) src).value());
    }

    /**
     * A null currency stays null; otherwise the currency is matched by value() string.
     */
    @Override
    protected Object currency(Object src) {
        ch.section11.tr.crs2.CurrCodeType curr = ((ch.section11.tr.crs2.CurrCodeType) src);
        if (curr != null) {
            return CurrCodeType.fromValue(curr.value());
        } else {
            return null;
        }
    }

    /**
     * The message type indicator and the doc type indicator below are handled alike: null stays
     * null, otherwise they are matched by value() string.
     */
    @Override
    protected Object messageTypeIndic(Object src) {
        ch.section11.tr.crs2.CrsMessageTypeIndicEnumType msgTInd = ((ch.section11.tr.crs2.CrsMessageTypeIndicEnumType) src);
        if (msgTInd != null) {
            return CrsMessageTypeIndicEnumType.fromValue(msgTInd.value());
        }
        return null;
    }

    @Override
    protected Object docTypeIndic(Object src) {
        ch.section11.tr.crs2.OECDDocTypeIndicEnumType docType
                = (ch.section11.tr.crs2.OECDDocTypeIndicEnumType) src;
        if (docType != null) {
            return OECDDocTypeIndicEnumType.fromValue(docType.value());
        }
        return null;
    }

    /**
     * A MessageSpecType output always gets message type CRS, whatever the input holds. For
     * organisation names and account numbers, the name type or account number type is matched by
     * string value when the CRS2 input has one.
     */
    @Override
    protected void afterCopy(I in, O out) {
        // special enum types which might be a problem
        if (out instanceof MessageSpecType) {
            ((MessageSpecType) out).setMessageType(MessageTypeEnumType.CRS);
        } else if (out instanceof NameOrganisationType && in instanceof ch.section11.tr.crs2.NameOrganisationType) {
            if (((ch.section11.tr.crs2.NameOrganisationType) in).getNameType() != null) {
                ((NameOrganisationType) out)
                        .setNameType(OECDNameTypeEnumType.fromValue(((ch.section11.tr.crs2.NameOrganisationType) in)
                                .getNameType().value()));
            }
        } else if (out instanceof FIAccountNumberType && in instanceof ch.section11.tr.crs2.FIAccountNumberType) {
            if (((ch.section11.tr.crs2.FIAccountNumberType) in).getAcctNumberType() != null) {
                ((FIAccountNumberType) out)
                        .setAcctNumberType(AcctNumberTypeEnumType
                                .fromValue(((ch.section11.tr.crs2.FIAccountNumberType) in)
                                        .getAcctNumberType().value()));
            }
        }
    }
}
