/*
 * Adapts the generic field copier to the CRS 1 to CRS 2.0 conversion. The constructor names the
 * four source code types and the four target code types. The overridden hooks turn a source code
 * into the target code with the same string value via fromValue, and afterCopy then fills fields
 * the copy leaves out.
 */
package ch.section11.tr.crs2;

import ch.section11.tr.util.CrsFieldCopier;

public class Converter<I, O> extends CrsFieldCopier<I, O> {

    /**
     * The four CRS 1 code classes come first, followed by their CRS 2.0 counterparts in the same
     * order.
     */
    public Converter() {
        super(
            ch.section11.tr.crs.CountryCodeType.class,
            ch.section11.tr.crs.CurrCodeType.class,
            ch.section11.tr.crs.CrsMessageTypeIndicEnumType.class,
            ch.section11.tr.crs.OECDDocTypeIndicEnumType.class,

            CountryCodeType.class,
            CurrCodeType.class,
            CrsMessageTypeIndicEnumType.class,
            OECDDocTypeIndicEnumType.class
        );
    }

    /**
     * A null input gives null output, and the currency, message type and doc type hooks behave the
     * same way.
     */
    @Override
    protected Object country(Object src) {
        ch.section11.tr.crs.CountryCodeType cc = (ch.section11.tr.crs.CountryCodeType) src;
        if (cc != null) {
            return CountryCodeType.fromValue(cc.value());
        }
        else
        {
            return null;
        }
    }

    /**
     * Unlike country, this dereferences the element directly, so list entries must be non-null.
     */
    @Override
    protected Object countryInList(Object src) {
        return CountryCodeType.fromValue(((ch.section11.tr.crs.CountryCodeType) src).value());
    }
    
    @Override
    protected Object currency(Object src) {
        ch.section11.tr.crs.CurrCodeType curr = (ch.section11.tr.crs.CurrCodeType) src;
        if (curr != null) {
            return CurrCodeType.fromValue(curr.value());
        }
        else
        {
            return null;
        }
    }
    
    @Override
    protected Object messageTypeIndic(Object src) {
        ch.section11.tr.crs.CrsMessageTypeIndicEnumType msgTInd = (ch.section11.tr.crs.CrsMessageTypeIndicEnumType) src;
        if (msgTInd != null) {
            return CrsMessageTypeIndicEnumType.fromValue(msgTInd.value());
        }
        else
        {
            return null;
        }
    }
    
    @Override
    protected Object docTypeIndic(Object src) {
        ch.section11.tr.crs.OECDDocTypeIndicEnumType docType = (ch.section11.tr.crs.OECDDocTypeIndicEnumType) src;
        if (docType != null) {
            return OECDDocTypeIndicEnumType.fromValue(docType.value());
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Runs after each generic copy, and at most one branch applies. A message spec always gets
     * message type CRS, while organisation names and account numbers get their enum type mapped by
     * value when the source sets one.
     */
    @Override
    protected void afterCopy(I in, O out) {
        if (out instanceof MessageSpecType) {
            ((MessageSpecType)out).setMessageType(MessageTypeEnumType.CRS);
        }
        else if (out instanceof NameOrganisationType &&
                 in instanceof ch.section11.tr.crs.NameOrganisationType &&
                 ((ch.section11.tr.crs.NameOrganisationType)in).getNameType() != null) {
            ((NameOrganisationType)out).setNameType(
                OECDNameTypeEnumType.fromValue(((ch.section11.tr.crs.NameOrganisationType)in).getNameType().value()));
        }
        else if (out instanceof FIAccountNumberType &&
                 in instanceof ch.section11.tr.crs.FIAccountNumberType &&
                 ((ch.section11.tr.crs.FIAccountNumberType)in).getAcctNumberType() != null) {
            ((FIAccountNumberType)out).setAcctNumberType(
                AcctNumberTypeEnumType.fromValue(((ch.section11.tr.crs.FIAccountNumberType)in).getAcctNumberType().value()));
        }
    }
}
