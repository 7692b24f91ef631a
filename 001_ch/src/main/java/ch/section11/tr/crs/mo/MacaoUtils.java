/*
 * Builds, exports, imports and summarises Macao AEOI payloads for schema versions 1.1 to 1.4.
 * Export runs a fixed chain: it rejects a payload without a version, then runs the Uruguay
 * country-code check, then strips fields the target version lacks, then marshals the file and
 * validates it against the XSD. moSchemaVersion maps the payload version to one of four supported
 * versions, and that version picks both XSD paths, so all of these steps act on the same version.
 * Import goes through the secure unmarshal helper. The account getters return fixed fallback text
 * instead of null, and the generate methods build JAXB objects through ObjectFactory.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.crs.validators.MacaoValidator;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsBodyType;
import ch.section11.tr.mo.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.mo.TINType;
import ch.section11.tr.nationalformat.NationalFormatXml;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacaoUtils extends BaseUtils implements XMLExporter<MOAEOI>, XMLImporter<MOAEOI> {

	private static final Logger logger = LoggerFactory.getLogger(MacaoUtils.class);

	// Hoechste unterstuetzte Schemaversion; alle Versionen ab 1.4 werden gegen das
	// 1.4-Schema geprueft.
	public static final BigDecimal MO_VERSION_1_4 = new BigDecimal("1.4");

	/**
	 * Returns true only when the file was written and the XSD validation passed. With a null
	 * xmlPayload nothing is stripped or written and the result is false, because the validation
	 * branch is skipped and the final return false is reached.
	 */
	@Override
	public boolean exportPayload(MOAEOI payload, File xmlPayload, ArrayList<String> errors) {
		boolean retVal = true;

		// Eine fehlende Schemaversion wird vor jeder Wirkung (Validierung und
		// Schreibung) abgewiesen.
		if (Objects.nonNull(payload) && Objects.isNull(payload.getVersion())) {
			final String MSG_TXT = "MO schema version not set - export aborted.";
			logger.error(MSG_TXT);
			if (Objects.nonNull(errors)) {
				errors.add("MO schema version not set. Please choose the target schema version (1.1 to 1.4) "
						+ "in the General tab before exporting.");
			}
			return false;
		}

		// Reject payloads that contain the Uruguay country code.
		if (!Crs3Utils.checkNoUruguayCountryCode(payload, errors, "a Macao AEOI file")) {
			return false;
		}

		if (Objects.nonNull(xmlPayload)) {
			logger.debug("file selected: " + xmlPayload.getAbsolutePath());
			// Felder entfernen, die die Zielversion nicht kennt.
			stripFieldsNotInVersion(payload);
			retVal = NationalFormatXml.marshalToFile(payload, MOAEOI.class, xmlPayload, errors);
		}

		// Export ist nur valide, wenn auch die Schemavalidierung durchgeht.
		logger.debug("Validating against schema: Macao schema");
		// This branch is reached only when marshalling returned true and a file was given. If
		// marshalling failed, the method falls through to return false without validating.
		if (retVal && !Objects.isNull(xmlPayload)) {
			ValidateXMLCmd validateCmd = new ValidateXMLCmd();
			String xsdClassPath = moXsdClassPath(payload);
			String xsdResourcePath = moXsdResourcePath(payload);
			// Both XSD paths come from moSchemaVersion, so the class-path copy and the
			// resource-path copy of the schema always refer to the same version.
			retVal = validateCmd.invoke(xmlPayload.getPath(), xsdClassPath, xsdResourcePath, errors).isValid();

			// Zusaetzliche Pruefungen der exportierten Datei ueber das XSD hinaus.
			if (Objects.nonNull(errors)) {
				// The extra findings are only added to errors. They do not change retVal, so an
				// export can return true while errors holds MacaoValidator messages. When errors
				// is null the extra checks are not run at all.
				errors.addAll(MacaoValidator.checkExportedFile(payload, xmlPayload));
			}
			return retVal;
		}

		return false;
	}

	// Schemaversion aus dem Payload lesen, auf den Bereich begrenzen (>=1.4 ->
	// 1.4;
	// unbekannt -> Standard 1.3 mit Log-Hinweis).
	public static final BigDecimal MO_DEFAULT_VERSION = new BigDecimal("1.3");

	/**
	 * A null payload or a null version gives 1.3 with no log entry. Any version from 1.4 up is
	 * capped to 1.4, so 1.5 returns 1.4. Other values must equal 1.1, 1.2 or 1.3 numerically, and
	 * anything else logs a warning and falls back to 1.3; for example, 1.25 gives 1.3.
	 */
	public BigDecimal moSchemaVersion(MOAEOI payload) {
		if (Objects.isNull(payload) || Objects.isNull(payload.getVersion())) {
			return MO_DEFAULT_VERSION;
		}
		BigDecimal version = payload.getVersion();
		if (version.compareTo(MO_VERSION_1_4) >= 0) {
			return MO_VERSION_1_4;
		}
		// compareTo ignores scale, so a version of 1.20 matches the entry 1.2. The method then
		// returns a new BigDecimal of scale 1 built from the string, not the payload's own
		// instance.
		for (String known : new String[] { "1.1", "1.2", "1.3" }) {
			if (version.compareTo(new BigDecimal(known)) == 0) {
				return new BigDecimal(known);
			}
		}
		logger.warn("Unbekannte MO-Schemaversion " + version + " - geprueft wird gegen " + MO_DEFAULT_VERSION);
		return MO_DEFAULT_VERSION;
	}

	// Versionsabhaengige Schemapfade (1.1, 1.2, 1.3, 1.4).
	public String moXsdClassPath(MOAEOI payload) {
		// moSchemaVersion returns only 1.1, 1.2, 1.3 or 1.4. The final return therefore serves
		// 1.3, including every case that fell back to the default. Note that version 1.1 uses the
		// "mo" folder with no number, unlike the other versions.
		BigDecimal version = moSchemaVersion(payload);
		if (version.compareTo(MO_VERSION_1_4) >= 0)
			return "/ch/section11/tr/xsd/crs/mo14/mo_aeoi_schema_v1.4.xsd";
		if (version.compareTo(new BigDecimal("1.1")) == 0)
			return "/ch/section11/tr/xsd/crs/mo/mo_aeoi_schema_v1.1.xsd";
		if (version.compareTo(new BigDecimal("1.2")) == 0)
			return "/ch/section11/tr/xsd/crs/mo12/mo_aeoi_schema_v1.2.xsd";
		return "/ch/section11/tr/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd";
	}

	/**
	 * This method follows the same branch order as moXsdClassPath. When a version is added or a
	 * folder is renamed, both methods must change together, or validation will use mismatched
	 * schemas.
	 */
	public String moXsdResourcePath(MOAEOI payload) {
		BigDecimal version = moSchemaVersion(payload);
		if (version.compareTo(MO_VERSION_1_4) >= 0)
			return "resources/xsd/crs/mo14/mo_aeoi_schema_v1.4.xsd";
		if (version.compareTo(new BigDecimal("1.1")) == 0)
			return "resources/xsd/crs/mo/mo_aeoi_schema_v1.1.xsd";
		if (version.compareTo(new BigDecimal("1.2")) == 0)
			return "resources/xsd/crs/mo12/mo_aeoi_schema_v1.2.xsd";
		return "resources/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd";
	}

	/**
	 * This reads the raw version rather than moSchemaVersion, so a payload without a version
	 * counts as pre-1.4 here. In stripFieldsNotInVersion such a payload would therefore lose its
	 * 1.4-only fields.
	 */
	public boolean isVersion14(MOAEOI payload) {
		return Objects.nonNull(payload) && Objects.nonNull(payload.getVersion())
				&& payload.getVersion().compareTo(MO_VERSION_1_4) >= 0;
	}

	// Beim Export auf eine Version vor 1.4 muessen Felder entfernt werden, die
	// dieses Schema nicht kennt. Beim Export auf 1.4 bleiben die Felder erhalten,
	// nur ein JointAccount ohne Nummer wird entfernt.
	public void stripFieldsNotInVersion(MOAEOI payload) {
		// If the payload, its CrsBody or its ReportingGroup is null, the method does nothing.
		if (Objects.isNull(payload) || Objects.isNull(payload.getCrsBody())
				|| Objects.isNull(payload.getCrsBody().getReportingGroup())) {
			return;
		}
		// Version >= 1.4: nur leere JointAccount-Eintraege (ohne Nummer) entfernen.
		if (isVersion14(payload)) {
			// For version 1.4 the only change is to drop a JointAccount that has no number; a
			// JointAccount that has a number is kept.
			for (CorrectableAccountReportType report : payload.getCrsBody().getReportingGroup().getAccountReport()) {
				if (Objects.nonNull(report) && Objects.nonNull(report.getJointAccount())
						&& Objects.isNull(report.getJointAccount().getNumber())) {
					report.setJointAccount(null);
				}
			}
			return;
		}
		// Older versions: strip 1.4-only optional fields from every record so the
		// output matches the older schema.
		for (CorrectableAccountReportType report : payload.getCrsBody().getReportingGroup().getAccountReport()) {
			// Null entries in the account report list are skipped, not removed.
			if (Objects.isNull(report)) {
				continue;
			}
			// account-level 1.4-only fields
			report.setDDProcedure(null);
			report.setAccountType(null);
			report.setJointAccount(null);
			// account-holder side: drop <SelfCert> and <EquityInterestType>
			AccountHolderType accountHolder = report.getAccountHolder();
			if (Objects.nonNull(accountHolder)) {
				accountHolder.setSelfCert(null);
				accountHolder.getEquityInterestType().clear();
			}
			// controlling persons: drop person-level <SelfCert> and keep only the first
			// CtrlgPersonType (the rest is logged and discarded).
			for (ControllingPersonType cp : report.getControllingPerson()) {
				if (Objects.isNull(cp)) {
					continue;
				}
				cp.setSelfCert(null);
				List<CrsCtrlgPersonTypeEnumType> types = cp.getCtrlgPersonType();
				// Only the first entry survives, which keeps list order. For example, the list [A,
				// B, C] logs that 2 entries are discarded and becomes [A]. The first entry is read
				// before clear() so that it is not lost.
				if (types.size() > 1) {
					logger.warn("Zielversion " + payload.getVersion() + " erlaubt nur einen CtrlgPersonType je Controlling Person - " + (types.size() - 1) + " weitere Eintraege werden verworfen.");
					CrsCtrlgPersonTypeEnumType first = types.get(0);
					types.clear();
					types.add(first);
				}
			}
		}
	}

	/**
	 * Returns the string "No account number" when the record or its AccountNumber is null.
	 * Otherwise it returns whatever value that element holds.
	 */
	public String getAcctHoldAccountNumber(CorrectableAccountReportType accountRec) {
		String retVal = "No account number";
		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
			retVal = accountRec.getAccountNumber().getValue();
		}
		return retVal;
	}

	/**
	 * An individual holder takes precedence over an organisation. If neither is set, or the chosen
	 * party has no first name entry, "No name" is returned.
	 */
	public String getAcctHoldName(CorrectableAccountReportType accountRec) {
		String retVal = "No name";
		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if (Objects.nonNull(indi)) {
				retVal = getIndividualName(indi);
			} else if (Objects.nonNull(orga)) {
				retVal = getOrganisationName(orga);
			}
		}
		return retVal;
	}

	public String getOrganisationName(OrganisationPartyType orga) {
		String retVal = "No name";
		if (Objects.nonNull(orga)) {
			List<NameOrganisationType> names = orga.getName();
			if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
				// Only the first organisation name is used, even when several names are present.
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}

	public String getIndividualName(PersonPartyType indi) {
		String retVal = "No name";
		if (Objects.nonNull(indi)) {
			List<NamePersonType> names = indi.getName();
			if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
				// Only the first name entry is used. Its last name and first name are passed to
				// the helper in that order.
				retVal = NationalFormatXml.personName(names.get(0).getLastName(), names.get(0).getFirstName());
			}
		}
		return retVal;
	}

	/**
	 * The TIN comes from the individual's first TIN, or from the organisation's first IN when
	 * there is no individual. Any missing list or missing first entry leaves the result as "No
	 * TIN".
	 */
	public String getAcctHoldTIN(CorrectableAccountReportType accountRec) {
		String retVal = "No TIN";
		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if (Objects.nonNull(indi)) {
				List<TINType> tinList = indi.getTIN();
				if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
					retVal = tinList.get(0).getValue();
				}
			} else if (Objects.nonNull(orga)) {
				List<OrganisationINType> inList = orga.getIN();
				if (Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
					retVal = inList.get(0).getValue();
				}
			}
		}
		return retVal;
	}

	/**
	 * The result reflects which party object is present, not AcctHolderType. An organisation with
	 * any AcctHolderType still gives "Organisation".
	 */
	public String getAcctHoldAccountType(CorrectableAccountReportType accountRec) {
		String retVal = "Not set";
		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if (Objects.nonNull(indi)) {
				retVal = "Individual";
			} else if (Objects.nonNull(orga)) {
				retVal = "Organisation";
			}
		}
		return retVal;
	}

	public String getAcctHoldBalance(CorrectableAccountReportType accountRec) {
		String retVal = "Not set";
		// An account holder must be present even though the balance sits on the report itself. A
		// balance on a report without a holder therefore still shows "Not set". The result is the
		// amount, a space, and the currency enum's XML value.
		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())
				&& Objects.nonNull(accountRec.getAccountBalance())
				&& Objects.nonNull(accountRec.getAccountBalance().getValue())
				&& Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {
			retVal = accountRec.getAccountBalance().getValue().toString() + " "
					+ accountRec.getAccountBalance().getCurrCode().value();
		}
		return retVal;
	}

	/**
	 * This overload delegates with v14Fields set to null, so none of the 1.4-only elements are set
	 * on the result.
	 */
	public CorrectableAccountReportType generateCorrectableAccountReportType(MonAmntType accountBalance,
			String accountNumber, DocSpecType docSpec, List<ControllingPersonType> controllingPersonList,
			List<PaymentType> paymentList, PersonPartyType individual, OrganisationPartyType organisation,
			CrsAcctHolderTypeEnumType accountHolderType, AcctNumberTypeEnumType accountNumberType, Boolean isClosed,
			Boolean isDormant, Boolean isUndocumented) {
		// Overload without the optional MO 1.4 fields - delegates with no V14 fields.
		return generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, controllingPersonList,
				paymentList, individual, organisation, accountHolderType, accountNumberType, isClosed, isDormant,
				isUndocumented, null);
	}

	public CorrectableAccountReportType generateCorrectableAccountReportType(MonAmntType accountBalance,
			String accountNumber, DocSpecType docSpec, List<ControllingPersonType> controllingPersonList,
			List<PaymentType> paymentList, PersonPartyType individual, OrganisationPartyType organisation,
			CrsAcctHolderTypeEnumType accountHolderType, AcctNumberTypeEnumType accountNumberType, Boolean isClosed,
			Boolean isDormant, Boolean isUndocumented, MoAccountReportV14Fields v14Fields) {

		ObjectFactory oFac = new ObjectFactory();

		CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();

		AccountHolderType accountHolder = oFac.createAccountHolderType();
		// An individual wins over an organisation. Controlling persons and AcctHolderType are
		// attached only on the organisation path, so they are dropped when an individual is given.
		// If both parties are null, the organisation is set to null.
		if (Objects.nonNull(individual)) {
			accountHolder.setIndividual(individual);
		} else {
			accountHolder.setOrganisation(organisation);
			accountHolder.setAcctHolderType(accountHolderType);
			if (Objects.nonNull(controllingPersonList) && !controllingPersonList.isEmpty()) {
				retVal.getControllingPerson().addAll(controllingPersonList);
			}
		}
		retVal.setAccountBalance(accountBalance);
		retVal.setAccountHolder(accountHolder);
		// The account number element is always created, even when accountNumber and its flags are
		// null.
		FIAccountNumberType accountNumberT = oFac.createFIAccountNumberType();
		accountNumberT.setValue(accountNumber);
		accountNumberT.setAcctNumberType(accountNumberType);
		accountNumberT.setClosedAccount(isClosed);
		accountNumberT.setDormantAccount(isDormant);
		accountNumberT.setUndocumentedAccount(isUndocumented);
		retVal.setAccountNumber(accountNumberT);

		retVal.setDocSpec(docSpec);
		if (Objects.nonNull(paymentList)) {
			retVal.getPayment().addAll(paymentList);
		}

		// Optional MO 1.4-only additions, applied only when they are supplied.
		if (Objects.nonNull(v14Fields)) {
			accountHolder.setSelfCert(v14Fields.getSelfCert());
			if (!v14Fields.getEquityInterestType().isEmpty()) {
				accountHolder.getEquityInterestType().addAll(v14Fields.getEquityInterestType());
			}
			retVal.setDDProcedure(v14Fields.getDDProcedure());
			retVal.setAccountType(v14Fields.getAccountType());
			// A JointAccount is created only when a number is supplied. This matches the 1.4
			// export rule that removes any JointAccount without a number.
			if (Objects.nonNull(v14Fields.getJointAccountNumber())) {
				CorrectableAccountReportType.JointAccount jointAccount = oFac
						.createCorrectableAccountReportTypeJointAccount();
				jointAccount.setNumber(v14Fields.getJointAccountNumber().intValue());
				retVal.setJointAccount(jointAccount);
			}
		}
		return retVal;
	}

	/**
	 * Text fields go through convertZeroLengthToNull before being set. If returnYear does not
	 * parse, for example "abc" or null (new BigInteger throws NullPointerException on null), the
	 * error text is recorded, ReturnYear stays unset, and the partly filled spec is still
	 * returned.
	 */
	public MessageSpecType generateMessageTypeSpec(String aeoID, String fiName, CrsMessageTypeIndicEnumType mTypeInd,
			String messageRefID, String returnYear, String attNote, String contact, ArrayList<String> errors) {
		ObjectFactory oFac = new ObjectFactory();
		MessageSpecType mType = oFac.createMessageSpecType();

		mType.setAeoiId(convertZeroLengthToNull(aeoID));
		mType.setAttentionNote(convertZeroLengthToNull(attNote));
		mType.setContact(convertZeroLengthToNull(contact));
		mType.setFIName(convertZeroLengthToNull(fiName));
		mType.setMessageRefId(convertZeroLengthToNull(messageRefID));
		mType.setMessageTypeIndic(mTypeInd);
		try {
			mType.setReturnYear(new BigInteger(returnYear));
		} catch (Exception e) {
			if (Objects.nonNull(errors)) {
				errors.add(e.getLocalizedMessage());
			}
			logger.error(e.getMessage());
		}
		return mType;
	}

	@Override
	public MOAEOI importPayload(File xmlPayload, int type, ArrayList<String> errors) {
		// The type argument is ignored; every import goes through loadMOAEOIFile.
		return loadMOAEOIFile(xmlPayload, errors);
	}

	// Save import regarding XXE
	public final MOAEOI loadMOAEOIFile(File xmlFile, List<String> errors) {
		// A failed load adds two entries to errors: first the full path, then the exception
		// message. The method returns null in that case, and likewise for a null file.
		MOAEOI retVal = null;
		if (xmlFile == null)
			return null;

		try {
			Unmarshaller jaxbUnmarshaller = JaxbCache.context(MOAEOI.class).createUnmarshaller();
			retVal = (MOAEOI) NationalFormatXml.unmarshalSecure(xmlFile, jaxbUnmarshaller);

		} catch (Exception e) {
			logger.error("Error loading MOAEOI File: " + xmlFile.getAbsolutePath(), e);
			if (Objects.nonNull(errors)) {
				errors.add("Error loading MOAEOI File: " + xmlFile.getAbsolutePath());
				errors.add(NationalFormatXml.messageOf(e));
			}
		}

		return retVal;
	}

	public OECDDocTypeIndicEnumType getDocumentType(CrsBodyType crsBody) {
		OECDDocTypeIndicEnumType retVal = null;
		try {
			// The type is read only from the first account report. A null anywhere in the chain,
			// or an empty report list, throws; the exception is caught and logged, and the method
			// returns null.
			retVal = crsBody.getReportingGroup().getAccountReport().get(0).getDocSpec().getDocTypeIndic();
		} catch (Exception e) {
			logger.error("Cannot read document type", e);
		}

		return retVal;
	}

	// Kopfdaten (MessageSpec) aus einer XML einlesen.
	public MessageSpecType extractMessageSpecFromXML(String xmlFilePath) {
		// Load errors go into a throwaway list and are only logged. A null path or a failed load
		// both give null.
		if (Objects.nonNull(xmlFilePath)) {
			MOAEOI report = loadMOAEOIFile(new File(xmlFilePath), new ArrayList<>());
			if (Objects.nonNull(report)) {
				return report.getMessageSpec();
			}
		}
		return null;
	}
}
