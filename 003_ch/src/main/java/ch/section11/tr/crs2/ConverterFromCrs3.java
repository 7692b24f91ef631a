package ch.section11.tr.crs2;

import ch.section11.tr.util.CrsFieldCopier;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Copies everything fom a crs3.* object into the corresponding crs2.* object.</br>
 * It used reflection to get setter and getter and only copies the duck typed fields,
 * leaving out fields unique to one version.</br>
 * </p><p>
 * If there are any version specific fields, use the afterCopy method to set individual fields.
 * </p>
 * @param <I> The class type of the input object, such as ch.section11.tr.crs3.CorrectableAccountReportType
 * @param <O> The class type of the output object, such as ch.section11.tr.crs2.CorrectableAccountReportType
 */
public class ConverterFromCrs3<I,O> extends CrsFieldCopier<I,O>{

	/**
	 * Named after this class; the method docs below point to this logger name for the
	 * down-conversion warnings.
	 */
	private static final Logger downLogger = LoggerFactory.getLogger(ch.section11.tr.crs2.ConverterFromCrs3.class);
		
	/**
	 * <p>
	 * Given an CountryCodeType object, return an equivalent CountryCodeType
	 * value.<p/>
	 * <p>
	 * This method helps with down-converting CRS XML 3.0 to 2.0.  </br>
	 * In V3 there are more allowed country codes, but when down-converting 
	 * to V2 the non-existing country code is omitted.  </br>
	 * <span style="color:red">This method should still be used to convert 
	 * CRS V3.0 country codes to CRS V2.0 country codes</span>, in case the 
	 * country code doesn't exist in V2, the returned value is null.</br>
	 * Not that the value is simply <i>returned</i> and is <b>not</b> set 
	 * on its parent (if there is on).<br/>
	 * <br/>
	 * A warning is logged to the logger "ch.section11.tr.crs2.ConverterFromCrs3" 
	 * with warn log level in case of an empty return value.</p>
	 * @param ccT3 the country code type to be down converted
	 * @return   the CRS V2.0 CountryCodeType or null
	 */
	public static  CountryCodeType downCountry(ch.section11.tr.crs3.CountryCodeType ccT3){
		// A null input gives null and logs nothing; the warning is only for codes that have no V2
		// equivalent.
		if(ccT3 == null){
			return null;
		}
		try{
			// The V2 enum is looked up by its XML value. A value unknown to V2 makes fromValue
			// throw IllegalArgumentException, which turns into a dropped code.
			return CountryCodeType.fromValue(ccT3.value());
		}catch(IllegalArgumentException e){
			downLogger.warn("Country code " + ccT3.value()  + " does not exist in CRS XML 2.0 - dropped on down-conversion");
			// Callers must accept null here. In lists it is filtered out by keepInList, and a
			// single field is simply left unset.
			return null;
		}
	}

	/**
	 * <p>
	 * Given an AcctNumberTypeEnumType from the CRS3 package,
	 * return an equivalent AcctNumberTypeEnumType from the CRS2
	 * package in a safe way.<p/>
	 * <p>
	 * This method helps with down-converting CRS XML 3.0 to 2.0.  </br>
	 * In V3 there are more allowed account number types, and if such 
	 * an unknown value is down-converted always Other (OECD605) will 
	 * be written.<br/>
	 * Still, if the conversion fails a warning is logged, but the 
	 * conversion will not throw and exception but simply result
	 * in OECD605 being written.<br/>
	 * <br/>
	 * The warning is logged to the logger "ch.section11.tr.crs2.ConverterFromCrs3" with warn log level.</p>
	 * @param type3 the CRS V3.0 account number type to be down converted
	 * @return   the CRS V2.0 account number type, or null if the input is null
	 */
	public static  AcctNumberTypeEnumType downAcctNumberType(ch.section11.tr.crs3.AcctNumberTypeEnumType type3){
		if(type3 == null){
			return null;
		}
		try{
			return AcctNumberTypeEnumType.fromValue(type3.value());
		}catch(IllegalArgumentException e){
			downLogger.warn("Account number type " + type3.value()  + " does not exist in CRS XML 2.0 - written as OECD605 (Other)");
			// Unlike country codes, an unknown account number type is never dropped. It always
			// falls back to OECD605, so the output keeps a type.
			return AcctNumberTypeEnumType.OECD_605;
		}
	}

	/**
	 * <p>
	 * Given a list of CrsCtrlgPersonTypeEnumType from the CRS3 package,
	 * return an equivalent CrsCtrlgPersonTypeEnumType from the CRS2
	 * package in a safe way.<p/>
	 * <p>
	 * This method helps with down-converting CRS XML 3.0 to 2.0.  </br>
	 * In V3 there are more controlling person types. If a list of V3
	 * controlling person types is provided in the method and the list
	 * contains a type which is supported in v2, the first such v2
	 * corresponding type is returned. 
	 * If an unknown type is encountered, it is skipped and a warning is logged.<br/>
	 * If the list is null, empty or contains no supported types, null is returned.
	 * The conversion will <b>not</b> throw an exception.
	 * <br/>
	 * The warning is logged to the logger "ch.section11.tr.crs2.ConverterFromCrs3" with warn log level.</p>
	 * @param types3 the CRS V3.0 controlling person type list to be down converted
	 * @return   the CRS V2.0 controlling person type or null
	 */
	public static  CrsCtrlgPersonTypeEnumType downCtrlgPersonType(List<ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType> types3){
		
		if(types3 == null){
			return null;
		}
		// List order matters: the first entry that is non-null and known in V2 wins, and later
		// entries are ignored even if they are valid.
		for(ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType t: types3 ){
			
			if(t != null){
				try{
					return CrsCtrlgPersonTypeEnumType.fromValue(t.value());
				}catch(IllegalArgumentException e){
					// There is no return here, so the loop goes on to the next entry; only when
					// every entry fails does the method reach the final null.
					downLogger.warn("Controlling person type " + t.value()  + " does not exist in CRS XML 2.0 - skipped on down-conversion");

				}
			}
		}
		//nothing found
		return null;
	}

	public ConverterFromCrs3(){
	// The V3 types come first and the V2 types second, each group in the same order: country,
	// currency, message type indicator, doc type indicator. Keep the two groups aligned.
	super(ch.section11.tr.crs3.CountryCodeType.class, 
			ch.section11.tr.crs3.CurrCodeType.class, 
			ch.section11.tr.crs3.CrsMessageTypeIndicEnumType.class, 
			ch.section11.tr.crs3.OECDDocTypeIndicEnumType.class, 
			CountryCodeType.class, 
			CurrCodeType.class, 
			CrsMessageTypeIndicEnumType.class, 
			OECDDocTypeIndicEnumType.class);
	}

	/**
	 * <p>
	 * Converts a crs3.CountryCodeType into a crs2.CountryCodeType by calling downCountry</br>
	 * when copying the corresponding value from in object into the out object.
	 * If the country code does not exist in CRS V2.0, a warning is logged. 
	 * </p><p>
	 * This method is used internally, and it is unlikely that it is
	 * called from outside of this class!
	 * </p>
	 * @return the converted CRS V2.0 country code or null if no equivalent exists in CRS V2.0 
	 */
	@Override
	protected Object country(Object src) {
		return downCountry((ch.section11.tr.crs3.CountryCodeType) src);
	}

	@Override
	protected Object countryInList(Object src) {
		// List entries go through the same lookup; codes unknown to V2 come back as null and are
		// removed by keepInList.
		return downCountry((ch.section11.tr.crs3.CountryCodeType) src);
	}

	@Override
	protected boolean keepInList(Object mapped) {
		// This removes the list entries whose country could not be down-converted, so output lists
		// never hold null for a dropped code.
		return Objects.nonNull(mapped);
	}

	
	/**
	 * <p>
	 * Corresponds to country in that the getter method returns a crs2.CurrCodeType instance and the setter
	 * sets this instance. As the values are exactly equivalent, it is simply copied by converting 
	 * the class via the value.
	 * </p>
	 * <p>
	 * This method is used internally, and it is unlikely that it is
	 * called from outside of this class!
	 * </p>
	 */
	@Override
	protected Object currency(Object src) {
		ch.section11.tr.crs3.CurrCodeType currT3 = (ch.section11.tr.crs3.CurrCodeType) src;
		
		if(currT3 != null){
			// There is no catch here, unlike downCountry: this relies on V2 knowing every V3
			// currency value, so an unknown one propagates IllegalArgumentException.
			return CurrCodeType.fromValue(currT3.value());
		}else{
			return null;
		}
	}

	/**
	 * <p>
	 * Converts a CrsMessageTypeIndicEnumType instance into a CrsMessageTypeIndicEnumType by copying the value 
	 * </p>
	 * This method is used internally, and it is unlikely that it is
	 * called from outside of this class!
	 */
	@Override
	protected Object messageTypeIndic(Object src) {
		ch.section11.tr.crs3.CrsMessageTypeIndicEnumType msgTInd3 = (ch.section11.tr.crs3.CrsMessageTypeIndicEnumType) src;
		if(msgTInd3 != null){
			// As with currency, an indicator value unknown to V2 is not caught and propagates from
			// fromValue.
			return CrsMessageTypeIndicEnumType.fromValue(msgTInd3.value());
		}else{
			return null;
		}
	}
	

	/**
	 * <p>
	 * Converts a OECDDocTypeIndicEnumType instance into a OECDDocTypeIndicEnumType by copying the value 
	 * </p><p>
	 * This method is used internally, and it is unlikely that it is
	 * called from outside of this class!
	 * </p>
	 */
	@Override
	protected Object docTypeIndic(Object src) {
		ch.section11.tr.crs3.OECDDocTypeIndicEnumType docType = (ch.section11.tr.crs3.OECDDocTypeIndicEnumType) src;
		
		if(docType != null){
			// As with currency, an indicator value unknown to V2 is not caught and propagates from
			// fromValue.
			return OECDDocTypeIndicEnumType.fromValue(docType.value());
		}else{
			return null;
		}
	}

	/**
	 * <p>
	 * Sets the fields that are not copied generically: the message type of a
	 * MessageSpecType, the name type of a NameOrganisationType and the account
	 * number type of a FIAccountNumberType.
	 * </p>
	 */
	@Override
	protected void afterCopy(I in, O out){
		// At most one branch runs per object. The message type is always set to CRS whatever the
		// input holds. A null name type or account number type on the input leaves the output
		// field untouched.
		if(out instanceof MessageSpecType){

			((MessageSpecType) out).setMessageType(MessageTypeEnumType.CRS);
			
		}else if(out instanceof  NameOrganisationType && in instanceof ch.section11.tr.crs3.NameOrganisationType && ((ch.section11.tr.crs3.NameOrganisationType) in).getNameType() != null){
			
			((NameOrganisationType) out).setNameType(OECDNameTypeEnumType.fromValue(((ch.section11.tr.crs3.NameOrganisationType) in).getNameType().value()));		
		
		}else if(out instanceof  FIAccountNumberType
				&& in instanceof ch.section11.tr.crs3.FIAccountNumberType
				&& ((ch.section11.tr.crs3.FIAccountNumberType) in).getAcctNumberType() != null){
			
			((FIAccountNumberType) out).setAcctNumberType(downAcctNumberType(((ch.section11.tr.crs3.FIAccountNumberType) in).getAcctNumberType()));		
		}
	}
}
