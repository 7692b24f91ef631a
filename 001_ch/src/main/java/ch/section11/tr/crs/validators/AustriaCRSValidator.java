/*
 * Applies Austrian checks to a CRS report on top of AbstractBaseCRSValidator, and supplies
 * Austrian defaults: AT as country, EUR as currency, and the AT rule sets for TINs, MessageRefIDs
 * and DocRefIDs. Each failed check appends a message to the caller's errors list rather than
 * stopping, so one pass can report many problems. Three hooks hold real checks. validateManaged
 * walks the account reports of the first reporting group. validateManagedMessageSpec requires
 * transmitting country AT. validateManagedReportingFI requires the reporting FI's first residence
 * country to be AT. Every other hook has an empty body and adds nothing.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

public class AustriaCRSValidator extends AbstractBaseCRSValidator {

	/**
	 * Returns the MSG_REF naming rule; what that rule demands of a file name is defined in
	 * FileNamingRules.
	 */
	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.MSG_REF;
	}

	/**
	 * Only the first CrsBody and, within it, the first ReportingGroup are examined, so account
	 * reports in later bodies or groups get none of these checks. The guards skip everything,
	 * adding no error, when the MessageSpec, its receiving country, or any list or element on that
	 * path is null or empty.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		MessageSpecType msgSpec = crsDoc.getMessageSpec();
		if (Objects.nonNull(msgSpec) && Objects.nonNull(msgSpec.getReceivingCountry())) {
			CountryCodeType receiverCC = msgSpec.getReceivingCountry();
			if (Objects.nonNull(crsDoc.getCrsBody()) && !crsDoc.getCrsBody().isEmpty()
					&& Objects.nonNull(crsDoc.getCrsBody().get(0))
					&& Objects.nonNull(crsDoc.getCrsBody().get(0).getReportingGroup())
					&& !crsDoc.getCrsBody().get(0).getReportingGroup().isEmpty()
					&& Objects.nonNull(crsDoc.getCrsBody().get(0).getReportingGroup().get(0))
					&& Objects.nonNull(crsDoc.getCrsBody().get(0).getReportingGroup().get(0).getAccountReport())
					&& !crsDoc.getCrsBody().get(0).getReportingGroup().get(0).getAccountReport().isEmpty()) {

				List<CorrectableAccountReportType> acctList = crsDoc.getCrsBody().get(0).getReportingGroup().get(0)
						.getAccountReport();

				// A group with 4001 reports adds one error naming the limit of 4000 and the actual
				// count. The per-account checks below still run for all 4001 reports.
				if (acctList.size() > getMaxAccountHolder()) {
					errors.add("Maximal " + getMaxAccountHolder() + " accounts zul\u00e4ssig, Report enth\u00e4lt: " + acctList.size());
				}

				// Accounts without an AccountHolder are skipped whole, including the
				// controlling-person check, which sits inside the same block.
				for (CorrectableAccountReportType accType : acctList) {
					if(Objects.nonNull(accType.getAccountHolder())) {
						PersonPartyType indi = accType.getAccountHolder().getIndividual();
						// Only the first residence country is compared. With receiving country AT,
						// a holder listing [DE, AT] fails, while [AT, DE] passes. Organisation
						// holders have no individual and skip this check.
						if(Objects.nonNull(indi)) {
							// 1. AccountHolder ResidenceCountry Code must be equal to Receiving Country				
							if(Objects.nonNull(receiverCC)
									&& Objects.nonNull(indi.getResCountryCode()) 
									&& !indi.getResCountryCode().isEmpty()
									&& !receiverCC.equals(indi.getResCountryCode().get(0))) {
									// The account number's value labels the message, or "not set"
									// when the account has none; all three per-account checks use
									// this same labelling.
									errors.add("AccountHolder ResidenceCountry Code must be equal to Receiving Country for account: " + 
									(Objects.nonNull(accType.getAccountNumber())?accType.getAccountNumber().getValue():"not set"));

							}
						}
						// 2. Controlling Person ResidenceCountry Code == Receiver Country
						List<ControllingPersonType> conList = accType.getControllingPerson();
						if(Objects.nonNull(conList) && !conList.isEmpty()) {
						    // Each controlling person is checked on its own, so an account with
						    // two mismatching persons adds two errors. Persons without an
						    // individual, or without residence codes, are passed over.
						    for(ControllingPersonType cType : conList) {
								PersonPartyType indi2 = cType.getIndividual();
								if(Objects.nonNull(receiverCC) 
										&& Objects.nonNull(indi2)
										&& Objects.nonNull(indi2.getResCountryCode())
										&& !indi2.getResCountryCode().isEmpty()
										&& !receiverCC.equals(indi2.getResCountryCode().get(0))) {
										errors.add("Controlling Person ResidenceCountry Code must be equal to Receiving Country for account: " +
											(Objects.nonNull(accType.getAccountNumber())?accType.getAccountNumber().getValue():"not set"));
									}
							
						    }
							
						}
						// 3. NameType darf nicht als Wert OECD201 haben
						OrganisationPartyType orga = accType.getAccountHolder().getOrganisation();
						if(Objects.nonNull(orga)) {
							List<NameOrganisationType> nList = orga.getName();
							if(Objects.nonNull(nList) && !nList.isEmpty()) {
								// Every name is scanned, so an organisation with two OECD201 names
								// adds two errors. A name with no NameType yields null, which
								// never equals OECD_201, so it passes.
								for (NameOrganisationType nameOrganisationType : nList) {
									OECDNameTypeEnumType nT = nameOrganisationType.getNameType();
									if(OECDNameTypeEnumType.OECD_201.equals(nT)) {
										errors.add("Das optionale Element NameType darf nicht den Wert 'OECD201' annehmen. (Organisation) for account: "
												+ (Objects.nonNull(accType.getAccountNumber())?accType.getAccountNumber().getValue():"not set"));
									}
								}
							}
							
						}
						
					}
				}				

			}
		}
	}

	@Override
	public TinRules tinRule() {
		return TinRules.AT_TIN;
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AT;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AT;
	}
	
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_AT;
	}

	@Override
	public String getName() {
		return "Austria";
	}

	/**
	 * This is the account limit enforced in validateManaged.
	 */
	@Override
	public int getMaxAccountHolder() {
		return 4000;
	}

	/**
	 * Austria adds no CRS-body-list checks. This override and each empty one below leave errors
	 * unchanged.
	 */
	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}


	/**
	 * A missing MessageSpec or transmitting country adds no error here; only a set value other
	 * than AT does.
	 */
	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		if(Objects.nonNull(msgSpec) && Objects.nonNull(msgSpec.getTransmittingCountry())){
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			if(!CountryCodeType.AT.equals(transCC)){
				errors.add("Transmitting Country Code must be set to AT (L\u00e4ndercode des Sendelandes = AT)");
			}
		}

	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFi, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// Unlike the MessageSpec check, absence counts as failure here. A null FI, a null or empty
		// residence list, or a first code other than AT all add the same error. The null test on
		// repFi comes first so the short-circuit keeps the later calls off a null reference.
		if(!Objects.nonNull(repFi) || !Objects.nonNull(repFi.getResCountryCode()) ||
				repFi.getResCountryCode().isEmpty() ||
				!CountryCodeType.AT.equals(repFi.getResCountryCode().get(0))){
			errors.add("Reporting FI ResCountryCode must be set to AT (L\u00e4ndercode des Finanzinstituts = AT)");

		}
	}
	
	@Override
	protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList,
													boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId,
			List<String> errors) {
	}

	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum,
			List<String> errors) {
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
	}

	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
	}

	@Override
	protected void validateManagedAddress(AddressType address, List<String> errors) {
	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}



}
