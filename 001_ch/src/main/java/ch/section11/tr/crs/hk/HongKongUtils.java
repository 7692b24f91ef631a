/*
 * Turns Hong Kong AEOI reports into XML files and back with JAXB, and gives a JavaFX form and its
 * tables small helpers. Export marshals an AEOIReport to a file and then validates that file
 * against the bundled Hong Kong schema. Import unmarshals a file back into an AEOIReport. The
 * combo fillers load enum values and show each one as "value: description". The getters build
 * display strings with fixed fallback text, and the generate and convert methods assemble Hong
 * Kong JAXB objects through ObjectFactory. Apart from the static logger, the methods keep no state
 * between calls.
 */
package ch.section11.tr.crs.hk;

import ch.section11.tr.hk.AEOIReport;
import ch.section11.tr.hk.AccountHolderType;
import ch.section11.tr.hk.AcctNumberTypeEnumType;
import ch.section11.tr.hk.ControllingPersonType;
import ch.section11.tr.hk.CorrectableAccountReportType;
import ch.section11.tr.hk.CrsAcctHolderTypeEnumType;
import ch.section11.tr.hk.CrsBodyType;
import ch.section11.tr.hk.CrsMessageTypeIndicEnumType;
import ch.section11.tr.hk.CrsPaymentTypeEnumType;
import ch.section11.tr.hk.CurrCodeType;
import ch.section11.tr.hk.DocSpecType;
import ch.section11.tr.hk.FIAccountNumberType;
import ch.section11.tr.hk.MessageSpecType;
import ch.section11.tr.hk.MonAmntType;
import ch.section11.tr.hk.NameOrganisationType;
import ch.section11.tr.hk.NamePersonType;
import ch.section11.tr.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.hk.ObjectFactory;
import ch.section11.tr.hk.OrganisationINType;
import ch.section11.tr.hk.OrganisationPartyType;
import ch.section11.tr.hk.PaymentType;
import ch.section11.tr.hk.PersonPartyType;
import ch.section11.tr.hk.TINType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HongKongUtils extends BaseUtils implements XMLExporter<AEOIReport>, XMLImporter<AEOIReport> {
	
	static final Logger logger = LoggerFactory.getLogger( HongKongUtils.class );

	
	
	/**
	 * Returns false in three cases: no file is given, marshalling fails, or schema validation
	 * fails. Failure messages go into errors, except when the file is null, which adds nothing.
	 * Validation runs only after the finally block has closed the stream, so the validator reads a
	 * fully written file.
	 */
	@Override
	public boolean exportPayload( AEOIReport payload, 
	                              File xmlPayload, 
	                              ArrayList<String> errors ){
		boolean retVal = true;
		FileOutputStream ou = null;
		if( Objects.nonNull( xmlPayload ) ) {
			logger.debug("file selected: " + xmlPayload.getAbsolutePath() );
			try{
				JAXBContext context = JAXBContext.newInstance( AEOIReport.class );
				Marshaller m = context.createMarshaller();
				// Indented output and an explicit UTF-8 encoding for the written document.
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8" );
				// custom character escape handler
				JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
				// The stream is opened only after the marshaller is fully configured, so a
				// JAXBException during setup never creates or truncates the target file.
				ou = new FileOutputStream(xmlPayload);
				m.marshal(payload, ou); 
				logger.debug("XML payload file generated " + xmlPayload.getAbsolutePath() );
			} catch( FileNotFoundException | JAXBException e ){
				logger.error("Exception writing payload XML report file!", e);
				errors.add("Exception writing payload XML report file!\n" + e.getLocalizedMessage());	
				retVal = false;
			} finally{
				// A failure on close is only logged and leaves retVal unchanged, so a file that
				// marshalled successfully still goes on to validation.
				try {
					if( Objects.nonNull( ou ) ){
						ou.close();
					}
				} catch (Exception e) {
					logger.error("ignored error closing file!", e );
				}
			}
		}
		// A null file and a failed write both stop here, so validation never runs on a missing or
		// partial file.
		if( Objects.isNull( xmlPayload ) || !retVal ){
			return false;
		}
		logger.debug("Validating against schema: Hong Kong schema" );
		ValidateXMLCmd validateCmd = new ValidateXMLCmd();
		// Two schema locations are passed, one classpath-style and one relative path. The isValid
		// flag of the result becomes this method's return value, and the same errors list is
		// passed to the validator.
		retVal = validateCmd.invoke( xmlPayload.getPath(), "/ch/section11/tr/xsd/crs/hk/HK_XMLSchema_v1.0.xsd", "resources/xsd/crs/hk/HK_XMLSchema_v1.0.xsd", errors ).isValid();
		return retVal;
	}
	
	
	
	/**
	 * Only the drop-down list cells use this "value: description" format, because the button cell
	 * is not set here. Items are appended, so calling this twice on the same combo lists every
	 * enum value twice. The selection is then cleared, so the user starts with no choice.
	 */
	public void fillAccountHolderTypeCombo(ComboBox<CrsAcctHolderTypeEnumType> holderType_CB ){
		
		
		holderType_CB.setCellFactory( new Callback<ListView<CrsAcctHolderTypeEnumType>, ListCell<CrsAcctHolderTypeEnumType>>(){
			@Override 
			public ListCell<CrsAcctHolderTypeEnumType> call( ListView<CrsAcctHolderTypeEnumType> p ) {
 
				ListCell<CrsAcctHolderTypeEnumType> cell = new ListCell<CrsAcctHolderTypeEnumType>(){
 
					@Override 
					protected void updateItem(CrsAcctHolderTypeEnumType t, boolean bln) {
						// super.updateItem must run first so the cell's item and empty state are
						// current. The null branch clears text left behind when a recycled cell
						// becomes empty.
						super.updateItem(t, bln);
						if (t != null) {
							setText( t.value() + ": " + t.description() );
							
						}else{
							setText( null );
						}
					}
				};
 
				return cell;
			}
		} );
		
		holderType_CB.getItems().addAll( CrsAcctHolderTypeEnumType.values() );
		holderType_CB.setValue(null);
	}
	
	/**
	 * Same pattern as the account holder combo, applied to account number types: formatted list
	 * cells, every enum value appended, no initial selection.
	 */
	public void fillAccountNumberTypeCombox( ComboBox<AcctNumberTypeEnumType> acctNumberType_CB ) {
		
		acctNumberType_CB.setCellFactory( new Callback<ListView<AcctNumberTypeEnumType>, ListCell<AcctNumberTypeEnumType>>(){
			@Override 
			public ListCell<AcctNumberTypeEnumType> call( ListView<AcctNumberTypeEnumType> p ) {
 
				ListCell<AcctNumberTypeEnumType> cell = new ListCell<AcctNumberTypeEnumType>(){
 
					@Override 
					protected void updateItem(AcctNumberTypeEnumType t, boolean bln) {
						super.updateItem(t, bln);
						if (t != null) {
							setText( t.value() + ": " + t.description() );
							
						}else{
							setText( null );
						}
					}
				};
 
				return cell;
			}
		} );
		
		acctNumberType_CB.getItems().addAll( AcctNumberTypeEnumType.values() );
		acctNumberType_CB.setValue(null);
		
	}
	
	/**
	 * The fallback text appears only when the record or its account number element is missing. If
	 * the element exists but holds no value, its null value is returned unchanged.
	 */
	public String getAcctHoldAccountNumber ( CorrectableAccountReportType accountRec ){
		String retVal = "No account number";
		if( Objects.nonNull( accountRec) && Objects.nonNull( accountRec.getAccountNumber() ) ){
			retVal = accountRec.getAccountNumber().getValue();
		}
		return retVal;
	}
	
	/**
	 * When both an individual and an organisation are present, the individual's name wins. If
	 * neither is present, "No name" is kept.
	 */
	public String getAcctHoldName ( CorrectableAccountReportType accountRec ){
		String retVal = "No name";
		if( Objects.nonNull( accountRec) && Objects.nonNull( accountRec.getAccountHolder() ) ){
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			
			if( Objects.nonNull( indi ) ){
				retVal = getIndividualName( indi );
			}else if( Objects.nonNull( orga ) ){
				retVal = getOrganisationName( orga );
			}
			
		}		
		return retVal;
	}
	
	/**
	 * Only the first name entry is used, formatted as "Last, First". A missing last name prints
	 * "<null>" and a missing first name prints "NFN", so last "Chan" with no first name gives
	 * "Chan, NFN". An empty list or a null first entry keeps "No name".
	 */
	public String getIndividualName( PersonPartyType indi ){
		String retVal = "No name";
		if( Objects.nonNull( indi ) ){
			List<NamePersonType> names = indi.getName();
			if( Objects.nonNull( names ) && !names.isEmpty() ){
				if( Objects.nonNull( names.get( 0 ) ) ){
					retVal = ( Objects.nonNull( names.get(0).getLastName() ) ? names.get(0).getLastName() : "<null>" ) + ", " + 
					         ( Objects.nonNull( names.get(0).getFirstName() ) ? names.get(0).getFirstName() : "NFN" );
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the value of the first organisation name entry. A null or empty list, or a null
	 * first entry, keeps "No name".
	 */
	public String getOrganisationName( OrganisationPartyType orga ){
		String retVal = "No name";
		if( Objects.nonNull( orga ) ){
			List<NameOrganisationType> names = orga.getName();
			if( Objects.nonNull( names ) && !names.isEmpty() ){
				if( Objects.nonNull( names.get( 0 ) ) ){
					retVal = names.get(0).getValue();
				}
			}
		}
		return retVal;
	}
	
	/**
	 * For an individual this reads the first TIN entry. For an organisation it reads the first IN
	 * entry instead. A null list, an empty list or a null first entry leaves "No TIN"; the
	 * individual branch is taken whenever an individual is present.
	 */
	public String getAcctHoldTIN ( CorrectableAccountReportType accountRec  ){
		String retVal = "No TIN";
		if( Objects.nonNull( accountRec ) && Objects.nonNull( accountRec.getAccountHolder() ) ){
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			
			if( Objects.nonNull( indi ) ){
				List<TINType> tinList = indi.getTIN();
				if( Objects.nonNull( tinList ) && !tinList.isEmpty() ){
					if( Objects.nonNull( tinList.get( 0 ) ) ){
						retVal = tinList.get(0).getValue();
					}
				}
			}else if( Objects.nonNull( orga ) ){
				List<OrganisationINType> inList = orga.getIN();
				if( Objects.nonNull( inList ) && !inList.isEmpty() ){
					if( Objects.nonNull( inList.get( 0 ) ) ){
						retVal = inList.get(0).getValue();
					}
				}
			}
			
		}
		return retVal;
	}
	
	/**
	 * The label depends only on which party object is non-null, with the individual checked first.
	 * The holder type enum is not consulted.
	 */
	public String getAcctHoldAccountType( CorrectableAccountReportType accountRec ){
		String retVal = "Not set";
		if( Objects.nonNull( accountRec ) && Objects.nonNull( accountRec.getAccountHolder() ) ){
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if( Objects.nonNull( indi ) ){
				retVal = "Individual";
			}else if( Objects.nonNull( orga ) ){
				retVal = "Organisation";
			}
			
		}
		return retVal;
	}
	
	/**
	 * The account holder must be present even though only the balance is read. The result is the
	 * amount's string form, a space, then the currency code value, so an amount printing as 100.00
	 * with code HKD gives "100.00 HKD". If either part is missing, "Not set" is kept.
	 */
	public String getAcctHoldBalance( CorrectableAccountReportType accountRec ){
		String retVal = "Not set";
		if( Objects.nonNull( accountRec ) && Objects.nonNull( accountRec.getAccountHolder() ) ){
			if( Objects.nonNull( accountRec.getAccountBalance() )  ){
				if( Objects.nonNull( accountRec.getAccountBalance().getValue() ) && Objects.nonNull( accountRec.getAccountBalance().getCurrCode() ) ){
					retVal = accountRec.getAccountBalance().getValue().toString() + " " + accountRec.getAccountBalance().getCurrCode().value();
				}
				
			}
		}
		return retVal;
	}


	/**
	 * A non-null individual takes precedence. In that case organisation, accountHolderType and
	 * controllingPersonList are all ignored and only the individual is set. Otherwise the
	 * organisation and holder type are set as given, even if null. A null balance or null flags
	 * pass straight through, and the payment list is skipped only when null.
	 */
	public CorrectableAccountReportType generateCorrectableAccountReportType( MonAmntType accountBalance, 
	                                                                          String accountNumber, 
	                                                                          DocSpecType docSpec, 
	                                                                          List<ControllingPersonType> controllingPersonList, 
	                                                                          List<PaymentType> paymentList, 
	                                                                          PersonPartyType individual, 
	                                                                          OrganisationPartyType organisation, 
	                                                                          CrsAcctHolderTypeEnumType accountHolderType, 
	                                                                          AcctNumberTypeEnumType accountNumberType, 
	                                                                          Boolean isClosed, 
	                                                                          Boolean isDormant, 
	                                                                          Boolean isUndocumented ){
		ObjectFactory oFac = new ObjectFactory();
		CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();
		AccountHolderType accountHolder = oFac.createAccountHolderType();
		if( Objects.nonNull( individual ) ){
			accountHolder.setIndividual( individual );
		}else{
			accountHolder.setOrganisation( organisation );
			accountHolder.setAcctHolderType( accountHolderType );
			if( Objects.nonNull( controllingPersonList) && !controllingPersonList.isEmpty() ){
				// getControllingPerson returns the report's own list, so addAll fills the report
				// directly rather than a copy.
				retVal.getControllingPerson().addAll( controllingPersonList );
			}
		}
		retVal.setAccountBalance( accountBalance );
		retVal.setAccountHolder( accountHolder );
		FIAccountNumberType accountNumberT = oFac.createFIAccountNumberType();
		accountNumberT.setValue( accountNumber );
		accountNumberT.setAcctNumberType( accountNumberType );
		accountNumberT.setClosedAccount( isClosed );
		accountNumberT.setDormantAccount( isDormant );
		accountNumberT.setUndocumentedAccount( isUndocumented );
		retVal.setAccountNumber( accountNumberT );
		retVal.setDocSpec( docSpec );
		if( Objects.nonNull( paymentList ) ){
			retVal.getPayment().addAll( paymentList );
		}
		return retVal;
	}
	
	/**
	 * Rebuilds a generic CRS payment as a Hong Kong payment by converting its amount and its type.
	 * A null input gives null, and so does each null part.
	 */
	public PaymentType convertPaymentType( ch.section11.tr.crs.PaymentType paymentType ){
		if( Objects.nonNull( paymentType ) ){
			ObjectFactory oFac = new ObjectFactory();
			PaymentType retVal = oFac.createPaymentType();
			retVal.setPaymentAmnt( convert( paymentType.getPaymentAmnt() ) );
			retVal.setType( convert( paymentType.getType() ) );
			return retVal;
		}
		return null;
	}

	private CrsPaymentTypeEnumType convert( ch.section11.tr.crs.CrsPaymentTypeEnumType type ) {
		if( Objects.nonNull( type ) ){
			// The mapping goes through the enum's string value, so it depends on both enum types
			// sharing the same value strings.
			return CrsPaymentTypeEnumType.fromValue( type.value() );
		}
		return null;
	}

	/**
	 * Builds a new Hong Kong amount and converts the currency code separately. The numeric value
	 * is set from the source amount unchanged.
	 */
	private MonAmntType convert(ch.section11.tr.crs.MonAmntType paymentAmnt) {
		if( Objects.nonNull( paymentAmnt ) ){
			ObjectFactory oFac = new ObjectFactory();
			MonAmntType retVal = oFac.createMonAmntType();
			retVal.setCurrCode( convert( paymentAmnt.getCurrCode() ) );
			retVal.setValue( paymentAmnt.getValue() );	
			return retVal;
		}
		return null;
	}

	/**
	 * Currency codes are matched by their string value, in the same way as payment types.
	 */
	private CurrCodeType convert(ch.section11.tr.crs.CurrCodeType currCode) {
		if( Objects.nonNull( currCode ) ){
			return CurrCodeType.fromValue( currCode.value() );
		}
		return null;
	}
	/**
	 * Items are added and the selection cleared before the cell factory is installed. The list
	 * cells still show the "value: description" format, because they are created only when the
	 * drop-down opens.
	 */
	public void fillMessageTypeCombo( ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo ) {
		messageTypeCombo.getItems().addAll( CrsMessageTypeIndicEnumType.values() );
		messageTypeCombo.setValue( null );
		messageTypeCombo.setCellFactory( new Callback<ListView<CrsMessageTypeIndicEnumType>, ListCell<CrsMessageTypeIndicEnumType>>(){
			@Override 
			public ListCell<CrsMessageTypeIndicEnumType> call( ListView<CrsMessageTypeIndicEnumType> p ) {
 
				ListCell<CrsMessageTypeIndicEnumType> cell = new ListCell<CrsMessageTypeIndicEnumType>(){
 
					@Override 
					protected void updateItem(CrsMessageTypeIndicEnumType t, boolean bln) {
						super.updateItem(t, bln);
						if (t != null) {
							setText( t.value() + ": " + t.description() );
							
						}else{
							setText( null );
						}
					}
				};
 
				return cell;
			}
		} );	
	}
	
	/**
	 * Fills the document type combo with every OECD doc type, leaves nothing selected and formats
	 * the list cells the same way as the other combos.
	 */
	public void fillDocumentTypeCombo( ComboBox<OECDDocTypeIndicEnumType> docTypeCombo ) {
		docTypeCombo.getItems().addAll( OECDDocTypeIndicEnumType.values() );
		docTypeCombo.setValue( null );
		docTypeCombo.setCellFactory( new Callback<ListView<OECDDocTypeIndicEnumType>, ListCell<OECDDocTypeIndicEnumType>>(){
			@Override 
			public ListCell<OECDDocTypeIndicEnumType> call( ListView<OECDDocTypeIndicEnumType> p ) {
 
				ListCell<OECDDocTypeIndicEnumType> cell = new ListCell<OECDDocTypeIndicEnumType>(){
 
					@Override 
					protected void updateItem(OECDDocTypeIndicEnumType t, boolean bln) {
						super.updateItem(t, bln );
						if (t != null) {
							setText( t.value() + ": " + t.description() );
							
						}else{
							setText( null );
						}
					}
				};
 
				return cell;
			}
		} );	
		
	}
	
	
	/**
	 * Each text field passes through convertZeroLengthToNull before it is set. The message type
	 * indicator is set as given. corrFileID is accepted but not placed on the spec.
	 */
	public MessageSpecType generateMessageTypeSpec( String aeoID,
                                                    String fiName,
                                                    CrsMessageTypeIndicEnumType mTypeInd,
	                                                String messageRefID,
	                                                String returnYear,
	                                                String corrFileID,
	                                                String attNote,
	                                                String contact,
	                                                ArrayList<String> errors ) {
		ObjectFactory oFac = new ObjectFactory();
		MessageSpecType mType = oFac.createMessageSpecType();
		mType.setAeoiId( convertZeroLengthToNull(aeoID) );
		mType.setAttentionNote( convertZeroLengthToNull(attNote) );
		mType.setContact( convertZeroLengthToNull(contact) );
		mType.setFIName( convertZeroLengthToNull(fiName) );
		mType.setMessageRefId( convertZeroLengthToNull(messageRefID) );
		mType.setMessageTypeIndic( mTypeInd );
		// A return year that does not parse as a whole number leaves ReturnYear unset. A null
		// string raises NullPointerException and text such as "abc" raises NumberFormatException;
		// both are caught, so the partly filled spec is still returned, with the message added to
		// errors when a list is given.
		try{
			mType.setReturnYear( new BigInteger( returnYear ) );
		}catch( Exception e ){
			if( Objects.nonNull( errors ) ){
				errors.add( e.getLocalizedMessage() );
			}
			logger.error( e.getMessage() );
		}
		
		return mType;
	}





	/**
	 * The type argument is not used; every import goes through the same AEOIReport unmarshalling.
	 */
	@Override
	public AEOIReport importPayload(File xmlPayload, int type, ArrayList<String> errors) {
		return loadAEOIReportFile( xmlPayload, errors );
	}
	
	
	/**
	 * A null file returns null without adding an error. A JAXB failure logs the path and adds two
	 * messages, the path and the cause, to a non-null errors list, then returns null. The cast
	 * assumes the document's root maps to AEOIReport.
	 */
	public final AEOIReport loadAEOIReportFile( File xmlFile, List<String> errors ){
		AEOIReport retVal = null;
		if( xmlFile == null ) return null;

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance( AEOIReport.class );
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			retVal = ( AEOIReport ) jaxbUnmarshaller.unmarshal( xmlFile );
			
		} catch (JAXBException e) {
			logger.error("Error loading AEOIReport File: " + xmlFile.getAbsolutePath(), e);
			if( Objects.nonNull( errors ) ){
				errors.add( "Error loading AEOIReport File: " + xmlFile.getAbsolutePath() );
				errors.add( e.getLocalizedMessage() );
			}
		}
		return retVal;
	}
	
	/**
	 * Reads the doc type indicator from the DocSpec of the first account report only. A null body,
	 * a null step in the chain or an empty account report list raises an exception that is logged
	 * here, and null is returned.
	 */
	public OECDDocTypeIndicEnumType getDocumentType( CrsBodyType crsBody ){
		OECDDocTypeIndicEnumType retVal = null;
		
		try{
			retVal = crsBody.getReportingGroup().getAccountReport().get(0).getDocSpec().getDocTypeIndic();
		}catch( Exception e ){
			logger.error( "Cannot read document type", e );
		}
		
		return retVal;
	}

	/**
	 * Follows the same chain to the first account report's correction file serial number. Any
	 * failure is logged and, like a missing value, comes back as "" rather than null.
	 */
	public String getCorFileID( CrsBodyType crsBody ) {
		String retVal = null;
		
		try{
			retVal = crsBody.getReportingGroup().getAccountReport().get(0).getDocSpec().getCorrFileSerialNumber();
		}catch( Exception e ){
			logger.error( "Cannot read document type", e );
		}
		
		return retVal == null ? "" : retVal;
	}
	

}
