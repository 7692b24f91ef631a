/*
 * Converts CRS objects from the crs2 package into this package's types of the same names by
 * extending CrsFieldCopier and overriding its value hooks. Each hook casts its Object argument to
 * the crs2 enum type and rebuilds the target enum from the string that value() returns, so the
 * mapping depends on both enums sharing those strings. afterCopy fills three fields that the hooks
 * do not cover.
 */
package ch.section11.tr.crs;

import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.CrsFieldCopier;

public class Converter<I, O> extends CrsFieldCopier<I, O> {

    public Converter() {
        // The four crs2 enum classes are passed first, followed by the four target classes of the
        // same names in the same order.
        super(ch.section11.tr.crs2.CountryCodeType.class,
                ch.section11.tr.crs2.CurrCodeType.class,
                ch.section11.tr.crs2.CrsMessageTypeIndicEnumType.class,
                ch.section11.tr.crs2.OECDDocTypeIndicEnumType.class,
                CountryCodeType.class,
                CurrCodeType.class,
                CrsMessageTypeIndicEnumType.class,
                OECDDocTypeIndicEnumType.class);
    }


    @Override
    protected Object country(final Object o) {
        final ch.section11.tr.crs2.CountryCodeType cc = (ch.section11.tr.crs2.CountryCodeType) o;
        if (cc != null) {
            return EnumCodes.fromValueOrNull(CountryCodeType.class, cc.value());
        }
        return null;
    }

    @Override
    protected Object countryInList(final Object o) {
        // Unlike country, this makes no null check, so the element passed in must be non-null or
        // the cast value's value() call throws NullPointerException.
        return EnumCodes.fromValueOrNull(CountryCodeType.class, ((ch.section11.tr.crs2.CountryCodeType) o).value());
    }

    @Override
    protected Object currency(final Object o) {
        final ch.section11.tr.crs2.CurrCodeType curr = (ch.section11.tr.crs2.CurrCodeType) o;
        if (curr != null) {
            return EnumCodes.fromValueOrNull(CurrCodeType.class, curr.value());
        }
        return null;
    }

    @Override
    protected Object messageTypeIndic(final Object o) {
        final ch.section11.tr.crs2.CrsMessageTypeIndicEnumType msgTInd = (ch.section11.tr.crs2.CrsMessageTypeIndicEnumType) o;
        if (msgTInd != null) {
            return CrsMessageTypeIndicEnumType.fromValue(msgTInd.value());
        }
        return null;
    }

    @Override
    protected Object docTypeIndic(final Object o) {
        final ch.section11.tr.crs2.OECDDocTypeIndicEnumType docType = (ch.section11.tr.crs2.OECDDocTypeIndicEnumType) o;
        if (docType != null) {
            return OECDDocTypeIndicEnumType.fromValue(docType.value());
        }
        return null;
    }

    @Override
    protected void afterCopy(final I in, final O out) {
        // Only the first matching branch runs. A MessageSpecType always gets message type CRS
        // whatever the input holds. The name type and the account number type are copied only when
        // the input is the matching crs2 type and its field is set; otherwise the output field is
        // left untouched.
        if (out instanceof MessageSpecType) {
            ((MessageSpecType) out).setMessageType(MessageTypeEnumType.CRS);
        } else if (out instanceof NameOrganisationType
                && in instanceof ch.section11.tr.crs2.NameOrganisationType
                && ((ch.section11.tr.crs2.NameOrganisationType) in).getNameType() != null) {
            ((NameOrganisationType) out).setNameType(OECDNameTypeEnumType.fromValue(((ch.section11.tr.crs2.NameOrganisationType) in).getNameType().value()));
        } else if (out instanceof FIAccountNumberType
                && in instanceof ch.section11.tr.crs2.FIAccountNumberType
                && ((ch.section11.tr.crs2.FIAccountNumberType) in).getAcctNumberType() != null) {
            ((FIAccountNumberType) out).setAcctNumberType(EnumCodes.fromValueOrNull(AcctNumberTypeEnumType.class, ((ch.section11.tr.crs2.FIAccountNumberType) in).getAcctNumberType().value()));
        }
    }
}
