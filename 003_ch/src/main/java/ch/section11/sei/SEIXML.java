/*
 * Builds, saves, reloads and validates SEI XML dossiers (FatcaEditedInformationMetaDataType), and
 * checks each one against its companion FATCA XML file. The generate methods turn plain values
 * into JAXB objects through the SEI ObjectFactory, and generateSEIUpdateXMLFile joins dossier,
 * information owner, account and persons into one root object. saveSEIXML and loadSEIXML marshal
 * that root to a file and read it back. Validation runs top-down: validateInformationPackage calls
 * validateSeiXML, which fans out to the dossier, owner, account and person validators, then
 * validates the FATCA file, applies the update rules and cross-checks both documents. Every
 * validator appends SEIError entries to a list the caller supplies and judges success by comparing
 * the list size before and after, so one list can gather the findings of many calls.
 */
package ch.section11.sei;

import ch.section11.tr.fatca.FATCA2_0_Validator;
import ch.section11.tr.fatca.FATCAValidator;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.sei.AccountCategoryType;
import ch.section11.tr.sei.AccountClassificationType;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.AddressType;
import ch.section11.tr.sei.ContactPersonType;
import ch.section11.tr.sei.CountryCodeType;
import ch.section11.tr.sei.FatcaAcctPoolReportTypeType;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.GenderType;
import ch.section11.tr.sei.IndividualAccountUSIndiciaType;
import ch.section11.tr.sei.InformationOwnerType;
import ch.section11.tr.sei.ObjectFactory;
import ch.section11.tr.sei.OrganisationAccountUSIndiciaType;
import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.SEIDossierType;
import ch.section11.tr.sei.SEIDossierUpdateType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Inherits the null, emptiness and length helpers used throughout (nonNullNonEmpty, notEmpty,
 * lengthExceeded, lengthExceededOrNull, isNullOrEmpty, convertZeroLengthToNull) from BaseUtils.
 * The only instance field is the Fatca2Utils helper, so instances carry no per-call state of their
 * own.
 */
public class SEIXML extends BaseUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(SEIXML.class);
	/**
	 * Used only by validateInformationPackage: first to validate the FATCA XML file and then to
	 * load it into a FATCAOECD object for the rule checks and the cross-validation.
	 */
	private final Fatca2Utils fatca2Utils = new Fatca2Utils();

	/**
	 * Whole-string digit patterns for String.matches. FOUR_PATTERN checks the FI and request
	 * numbers, SIX_PATTERN the serial number and TWO_PATTERN the update serial number. So "0042"
	 * passes FOUR_PATTERN, while "42" and "00042" fail because matches needs the entire value to
	 * fit.
	 */
	public static final String YEAR_PATTERN = "[0-9]{4}";
	public static final String FOUR_PATTERN = "[0-9]{4}";
	public static final String SIX_PATTERN = "[0-9]{6}";
	public static final String TWO_PATTERN = "[0-9]{2}";

	/** TIN formats accepted while validating the (FATCA XML) values resulting from an SEI XML ESTV rule 27 */
	public static final String TIN_NINE_DIGITS = "[0-9]{9}";
	/**
	 * Tried in validateTinList together with the other TIN patterns. Each pattern must match the
	 * whole value, so a TIN with a leading or trailing space is rejected even if its digits are
	 * right.
	 */
	public static final String TIN_NINE_DIGITS_TWO_HYPHENS = "[0-9]{3}-[0-9]{2}-[0-9]{4}";
	public static final String TIN_NINE_DIGITS_ONE_HYPHEN = "[0-9]{2}-[0-9]{7}";
	/**
	 * A TIN of this shape has six letters or digits, a dot, five letters or digits, a dot, two
	 * upper-case letters, a dot and three digits. Lower-case letters anywhere make it fail.
	 */
	public static final String TIN_GIIN = "[A-Z0-9]{6}\\.[A-Z0-9]{5}\\.[A-Z]{2}\\.[0-9]{3}";

	/** Special TIN value meaning "not available", only accepted together with the country code in "TIN Issued by" */
	public static final String TIN_NOT_AVAILABLE = "NA";

	/**
	 * Checks the reporting FI's GIIN, name, address, both yes/no flags and every contact person.
	 * It returns true only if this call added no error: the list only grows, so errors.size() <= i
	 * holds just when the size did not change. A null owner adds one error and returns false.
	 */
	public boolean validateInformationOwner(String dossierNo, InformationOwnerType owner, List<SEIError> errors) {
		// Fails at once on a null list. Without this, the first errors.add would throw partway
		// through the checks and the caller would get no findings.
		errors = Objects.requireNonNull(errors, "errors must not be null");
		// Size before this call. The result compares against it, so errors already in a shared
		// list do not make this call report failure.
		int i = errors.size();

		if (Objects.nonNull(owner)) {
			String giin = owner.getReportingFIGIIN();
			// The || short-circuits, so checkGIIN runs only for a GIIN that passed
			// nonNullNonEmpty. A missing GIIN and a malformed one produce the same message.
			if (!nonNullNonEmpty(giin) || !GIINValidator.checkGIIN(giin)) {
				errors.add(SEIError.create(dossierNo, "Information Owner GIIN not valid: " + giin));
			}

			String name = owner.getReportingFIName();
			// The name is required and limited to 64 characters. Both cases share one message,
			// which repeats the rejected value.
			if (!nonNullNonEmpty(name) || lengthExceeded(64, name)) {
				errors.add(SEIError.create(dossierNo, "Information Owner Name not valid: " + name));
			}

			// Address findings go into the same list and therefore count toward this method's
			// result. The boolean that validateAddressType returns is not used here.
			validateAddressType(dossierNo, owner.getReportingFIAddress(), errors);

			if (Objects.isNull(owner.getReportingSwissFI())) {
				errors.add(SEIError.create(dossierNo, "Information Owner Reporting Swiss FI flag not set: " + name));
			}

			if (Objects.isNull(owner.getFIWithLocalClientBase())) {
				errors.add(SEIError.create(dossierNo, "Information Owner FI with local client base flag not set: " + name));
			}

			List<ContactPersonType> contactList = owner.getContactPerson();
			// At least one contact person is required. Each contact is validated separately and
			// may add several errors of its own.
			if (contactList.isEmpty()) {
				errors.add(SEIError.create(dossierNo, "Information Owner no contact person set: " + name));
			}
			else {
				for (ContactPersonType contactPersonType : contactList) {
					validateContactPerson(dossierNo, contactPersonType, errors);
				}
			}
		}
		else {
			errors.add(SEIError.create(dossierNo, "No information owner data available."));
		}

		return errors.size() <= i;
	}

	/**
	 * Validates one contact person. The name is required and limited to 64 characters. The e-mail
	 * is required, limited to 64 characters and must pass Apache Commons EmailValidator. At least
	 * one phone number is required, each limited to 64 characters. The return value follows the
	 * same size comparison as the other validators.
	 */
	public boolean validateContactPerson(String dossierNo, ContactPersonType cp, List<SEIError> errors) {
		errors = Objects.requireNonNull(errors, "errors must not be null");
		int i = errors.size();

		if (Objects.nonNull(cp)) {

			String name = cp.getContactName();
			if (!nonNullNonEmpty(name)) {
				errors.add(SEIError.create(dossierNo, "Information Owner: full name of contact person must be entered."));
			}
			else if (lengthExceeded(64, name)) {
				errors.add(SEIError.create(dossierNo, "Information Owner: Contact name length exceeds (64 chars): " + name));
			}

			String email = cp.getContactEmail();
			if (!nonNullNonEmpty(email)) {
				errors.add(SEIError.create(dossierNo, "Information Owner: e-mail address for contact person must be entered."));
			}
			else {
				// Length and syntax are checked independently. An over-long, malformed address
				// gets both errors.
				if (lengthExceeded(64, email)) {
					errors.add(SEIError.create(dossierNo, "Information Owner: Contact email length exceeds (64 chars): " + email));
				}
				// Uses the shared default EmailValidator instance. Only syntax is judged here; the
				// address is not contacted.
				if (!EmailValidator.getInstance().isValid(email)) {
					errors.add(SEIError.create(dossierNo, "Information Owner: e-mail address of contact person is invalid: " + email));
				}
			}

			List<String> phoneList = cp.getContactPhone();
			// An empty phone list is an error. Each entry is then checked for length only, so its
			// characters are not inspected.
			if (phoneList.isEmpty()) {
				errors.add(SEIError.create(dossierNo, "Information Owner: telephone number of contact person missing: " + name));
			}
			else {
				for (String string : phoneList) {
					if (lengthExceeded(64, string)) {
						errors.add(SEIError.create(dossierNo, "Information Owner: Telephone number length exceeds (64 chars): " + string));
					}
				}
			}
		}
		else {
			errors.add(SEIError.create(dossierNo, "Information Owner: No contact person data available."));
		}

		return errors.size() <= i;
	}

	public boolean validateAddressType(String dossierNo, AddressType address, List<SEIError> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		int i = errors.size();

		if (Objects.nonNull(address)) {
			String line1 = address.getAddressLine1();
			String line2 = address.getAddressLine2();
			String line3 = address.getAddressLine3();
			String line4 = address.getAddressLine4();
			String line5 = address.getAddressLine5();
			String line6 = address.getAddressLine6();

			// If any of the first three lines is null or empty, a single "missing" error is added
			// and their lengths are skipped. For example, lines "A", "", "C" give the missing
			// error only.
			if (!nonNull(line1, line2, line3) || !notEmpty(line1, line2, line3)) {
				errors.add(SEIError.create(dossierNo, "Information Owner: Manadatory address line (1-3) missing"));
			}
			else {
				// One error covers all three mandatory lines, and the message does not say which
				// line was too long.
				if (lengthExceeded(35, line1, line2, line3)) {
					errors.add(SEIError.create(dossierNo, "Information Owner: Mandatory address line (1-3) length exceeds (35 chars)"));
				}
			}

			if (nonNullNonEmpty(line4)) {
				if (lengthExceeded(35, line4)) {
					errors.add(SEIError.create(dossierNo, "Information Owner: address line 4 length exceeds (35 chars): " + line4));
				}
			}

			if (nonNullNonEmpty(line5)) {
				if (lengthExceeded(35, line5)) {
					errors.add(SEIError.create(dossierNo, "Information Owner: address line 5 length exceeds (35 chars): " + line5));
				}
			}

			if (nonNullNonEmpty(line6)) {
				if (lengthExceeded(35, line6)) {
					errors.add(SEIError.create(dossierNo, "Information Owner: address line 6 length exceeds (35 chars): " + line6));
				}
			}
		}
		else {
			errors.add(SEIError.create(dossierNo, "Information Owner: No address data available."));
		}

		return errors.size() <= i;
	}

	/**
	 * Validates an account in three stages: required elements, bounded strings, then rules that
	 * depend on category (organisation or individual) and on AccountType (SEI102, SEI103).
	 * Account-level errors carry the account number and the SEI account ID from the AddOns.
	 */
	public boolean validateAccountType(String dossierNo, AccountType acct, List<SEIError> errors) {
		errors = Objects.requireNonNull(errors, "errors must not be null");
		int i = errors.size();

		if (Objects.nonNull(acct)) {

			String acctNumber = acct.getAccountNumber();
			// Checked through lengthExceededOrNull with bounds 1 and 256. DocRefID and the two
			// regulations-elected fields below use the same helper and bounds.
			if (lengthExceededOrNull(1, 256, acctNumber)) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Account number exceeds length (1-256 chars)"));
			}

			if (lengthExceededOrNull(1, 256, acct.getDocRefID())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Document Reference ID exceeds length (1-256 chars)"));
			}

			// Each yes/no or enum element from here on is required. Every null adds its own
			// "Missing element" error, because the checks are independent ifs rather than an
			// else-if chain.
			if (Objects.isNull(acct.getAggregatedAccounts())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element AggregatedAccounts"));
			}

			if (Objects.isNull(acct.getPreviouslyReportedAccount())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element PreviouslyReportedAccount"));
			}

			if (Objects.isNull(acct.getMultipleSpecifiedUSPersons())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element MultipleSpecifiedUSPersons"));
			}

			if (Objects.isNull(acct.getFATCAFinancialAccount())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element FATCAFinancialAccount"));
			}

			if (Objects.isNull(acct.getConsentReceived())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element ConsentReceived"));
			}

			if (Objects.isNull(acct.getTINSpecifiedUSPersonAvailable())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element TINSpecifiedUSPersonAvailable"));
			}

			if (Objects.isNull(acct.getUSAccount())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element USAccount for account"));
			}

			if (Objects.isNull(acct.getAccountPoolReportType())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element AccountPoolReportType"));
			}

			// Unlike the mandatory strings, AccountRelationships is tested with lengthExceeded and
			// a lower bound of 0.
			if (lengthExceeded(0, 256, acct.getAccountRelationships())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Field Account Relationships exceeds length (1-256 chars)"));
			}

			if (Objects.isNull(acct.getAccountClassification())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element AccountClassification"));
			}

			if (Objects.isNull(acct.getAccountCategory())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing element AccountCategory"));
			}

			if (lengthExceededOrNull(1, 256, acct.getDueDilligenceRegulationsElected())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "DueDilligenceRegulationsElected exceeds length (1-256 chars)"));
			}

			if (lengthExceededOrNull(1, 256, acct.getDefinitionRegulationsElected())) {
				errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "DefinitionRegulationsElected exceeds length (1-256 chars, at least n/a if none)"));
			}

			// Organisation accounts need an AccountType. US accounts need US indicia. SEI103 must
			// agree with USAccount and with the indicia and comment fields, and every other
			// AccountType must agree with them as well.
			if (AccountCategoryType.ORGANISATION.equals(acct.getAccountCategory())) {
				if (acct.getAccountType() == null) {
					errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "(organisation): Missing element AccountType"));
				}

				List<OrganisationAccountUSIndiciaType> indicList = acct.getOrganisationAccountUSIndicia();

				// A US account with no indicia gets the missing-indicia error, and the else then
				// skips the SEI307 comment rule. In every other case, SEI307 in the list requires
				// a non-empty indicia comment.
				if (YesNoType.YES.equals(acct.getUSAccount()) && isNullOrEmpty(indicList)) {
					errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Missing OrganisationAccountUSIndicia for organisation us-account"));
				}
				else {
					if (indicList.contains(OrganisationAccountUSIndiciaType.SEI307) && isNullOrEmpty(acct.getOrganisationAccountUSIndiciaComments())) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "OrganisationAccountUSIndicia Comment is mandatory if \"Any other indicia\" (SEI307) was entered"));
					}
				}

				// For AccountType SEI103, indicia and indicia comments must be absent and
				// USAccount must be NO. Example: SEI103 with USAccount YES and no indicia adds the
				// missing-indicia error above and the USAccount error here.
				if (AccountTypeType.SEI103.equals(acct.getAccountType())) {
					if (!isNullOrEmpty(acct.getOrganisationAccountUSIndiciaComments())) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "For an account of NPFFI (AccountType = SEI103), OrganisationAccountUSIndiciaComments must be omitted."));
					}

					if (!isNullOrEmpty(indicList)) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "For an account of NPFFI (AccountType = SEI103), OrganisationAccountUSIndicia must be omitted."));
					}

					if (!YesNoType.NO.equals(acct.getUSAccount())) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "For an account of NPFFI (AccountType = SEI103), USAccount must be \"No\""));
					}
				}

				// Any other AccountType, including a null one, must have USAccount YES and no
				// CommentsNPFFI. Example: SEI101 with USAccount NO adds the "must be Yes" error.
				if (!AccountTypeType.SEI103.equals(acct.getAccountType())) {
					if (!YesNoType.YES.equals(acct.getUSAccount())) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "For any account not of NPFFI (AccountType != SEI103), USAccount must be \"Yes\""));
					}

					if (!isNullOrEmpty(acct.getCommentsNPFFI())) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "If the AccountType is not SEI103, CommentsNPFFI must be omitted."));
					}
				}
			}

			// Individual accounts follow the same indicia rule as organisations, with SEI211 as
			// the entry that requires a comment.
			if (AccountCategoryType.INDIVIDUAL.equals(acct.getAccountCategory())) {
				List<IndividualAccountUSIndiciaType> indicList = acct.getIndividualAccountUSIndicia();

				if (YesNoType.YES.equals(acct.getUSAccount()) && isNullOrEmpty(indicList)) {
					errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "(individual): Missing IndividualAccountUSIndicia"));
				}
				else {
					if (indicList.contains(IndividualAccountUSIndiciaType.SEI211) && isNullOrEmpty(acct.getIndividualAccountUSIndiciaComments())) {
						errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "Individual AccountUSIndiciaComments is mandatory if \"Any other indicia\" (SEI211) was entered"));
					}
				}
			}

			// These two checks depend only on AccountType, whatever the category. The related
			// comment is checked against bounds 1 to 256 with lengthExceeded.
			if (AccountTypeType.SEI102.equals(acct.getAccountType())) {
				if (lengthExceeded(1, 256, acct.getCommentsPassiveNFFE())) {
					errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "length exceed for mandatory (SEI102) element CommentsPassiveNFFE"));
				}
			}

			if (AccountTypeType.SEI103.equals(acct.getAccountType())) {
				if (lengthExceeded(1, 256, acct.getCommentsNPFFI())) {
					errors.add(SEIError.create(dossierNo, acctNumber, acct.getAddOns().getSeiAccountID(), "length exceed for mandatory (SEI103) element CommentsNPFFI"));
				}
			}
		}
		else {
			errors.add(SEIError.create(dossierNo, "Missing account data."));
		}

		return errors.size() <= i;
	}

	/**
	 * Validates one person: the ID's bounds and its FI-number prefix, category, relations, the
	 * name fields for its type, and the address. fiNumber comes from the dossier; acctNo and
	 * acctID label the errors.
	 */
	public boolean validatePersonType(String dossierNo, String fiNumber, String acctNo, String acctID, PersonType pers, List<SEIError> errors) {
		errors = Objects.requireNonNull(errors, "errors must not be null");
		int i = errors.size();

		if (Objects.nonNull(pers)) {
			String persID = pers.getFISpecificPersonID();
			// The prefix test runs only in the else branch, that is, after the ID passed the
			// bounds check. Example: with fiNumber "0042", ID "0042-001" passes and "0043-001"
			// fails. With the fallback "NOT SET" from validateSeiXML, every ID fails.
			if (lengthExceededOrNull(1, 64, persID)) {
				errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "length exceed for personID or missing"));
			}
			else {
				if (!persID.startsWith(fiNumber) ) {
					// This error carries only the dossier number. The other person errors also
					// name the account and both person IDs.
					errors.add(SEIError.create(dossierNo, "personID must start with the dossier FI number (" + fiNumber + ")"));
				}
			}


			if (Objects.isNull(pers.getPersonCategory())) {
				errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "PersonCategory not set"));
			}

			List<RelationToAccountType> relationList = pers.getRelationToAccount();

			// The else-if chain reports at most one relation error per person: an empty list,
			// SEI504 as the only relation, or SEI503 combined with SEI504. Example: [SEI504] hits
			// the second branch and [SEI503, SEI504] the third.
			if (isNullOrEmpty(relationList)) {
				errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "RelationToAccount not set"));
			}
			else if(relationList.size() == 1 && relationList.contains(RelationToAccountType.SEI504)) {
				errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "only RelationToAccount SEI504 set"));
			}
			else if(relationList.contains(RelationToAccountType.SEI503) && relationList.contains(RelationToAccountType.SEI504)) {
				errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "RelationToAccount SEI503 and SEI504 must not be combined (ESTV validation rule 5)"));
			}

			if (Objects.isNull(pers.getPersonType())) {
				errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "PersonType not set"));
			}
			else {
				// Two separate ifs compare the type with equals. A value that is neither
				// INDIVIDUAL nor ORGANISATION gets no name check at all.
				if (pers.getPersonType().equals(PersonTypeType.INDIVIDUAL)) {


					if (lengthExceededOrNull(1, 64, pers.getFirstName())) {
						errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "length exceed for First Name or missing"));
					}

					if (lengthExceededOrNull(1, 64, pers.getLastName())) {
						errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "length exceed for Last Name or missing"));
					}
				}
				if (pers.getPersonType().equals(PersonTypeType.ORGANISATION)) {

					if (lengthExceededOrNull(1, 64, pers.getOrganisationName())) {
						errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "length exceed for Organisation Name or missing"));
					}

					// ConfirmationSpecifiedUSPerson is required only for organisations in category
					// SEI401.
					if (PersonCategoryType.SEI401.equals(pers.getPersonCategory()) && pers.getConfirmationSpecifiedUSPerson() == null) {
						errors.add(SEIError.create(dossierNo, acctNo, pers.getAddOns().getSeiAccountID(), persID, pers.getAddOns().getSeiPersonID(), "ConfirmationSpecifiedUSPerson is required (SEI401)"));
					}
				}
			}
			// The address is validated for every non-null person, even when PersonType is missing.
			// The acctID parameter is passed here, whereas the other errors read the account ID
			// from the person's AddOns.
			validatePersonAddressType(dossierNo, acctNo, acctID, persID, pers.getAddOns().getSeiPersonID(), pers.getPersonAddress(), errors);
		}
		else {
			errors.add(SEIError.create(dossierNo, acctNo, null, "No person data available."));
		}

		return errors.size() <= i;
	}

	/**
	 * Applies the same line rules as validateAddressType. Here the errors are tagged with account
	 * and person identifiers, and a null list throws instead of being replaced.
	 */
	private boolean validatePersonAddressType(String dossierNo, String acctNo, String acctID, String persID, String fispecificPersID, AddressType address, List<SEIError> errors) {
		errors = Objects.requireNonNull(errors, "errors must not be null");
		int i = errors.size();

		if (Objects.nonNull(address)) {
			String line1 = address.getAddressLine1();
			String line2 = address.getAddressLine2();
			String line3 = address.getAddressLine3();
			String line4 = address.getAddressLine4();
			String line5 = address.getAddressLine5();
			String line6 = address.getAddressLine6();

			if (!nonNull(line1, line2, line3) || !notEmpty(line1, line2, line3)) {
				errors.add(SEIError.create(dossierNo, acctNo, acctID, fispecificPersID, persID, "Manadatory address line (1-3) missing"));
			}
			else {
				if (lengthExceeded(35, line1, line2, line3)) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, fispecificPersID, persID, "At least one of manadatory address lines (1-3) exceeds length (35 chars)"));
				}
			}

			if (nonNullNonEmpty(line4)) {
				if (lengthExceeded(35, line4)) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, fispecificPersID, persID, "Address line (4) length exceeds (35 chars)"));
				}
			}

			if (nonNullNonEmpty(line5)) {
				if (lengthExceeded(35, line5)) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, fispecificPersID, persID, "Address line (5) length exceeds (35 chars)"));
				}
			}

			if (nonNullNonEmpty(line6)) {
				if (lengthExceeded(35, line6)) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, fispecificPersID, persID, "Address line (6) length exceeds (35 chars)"));
				}
			}
		}
		else {
			errors.add(SEIError.create(dossierNo, acctNo, acctID, fispecificPersID, persID, "No address data available"));
		}

		return errors.size() <= i;
	}

	/**
	 * Checks the dossier's FI, request and serial number formats, year, country, the optional
	 * update block and the comment length. dossierNo is read first so every error names the
	 * dossier. A null dossier adds one error without a number.
	 */
	public boolean validateSeiDossierType(SEIDossierType dossier, List<SEIError> errors) {
		errors = Objects.requireNonNull(errors, "errors must not be null");
		int i = errors.size();

		if (Objects.nonNull(dossier)) {
			String dossierNo = dossier.getSEIDossierNumber();

			String fiNumber = dossier.getSEIDossierFINumber();
			if (fiNumber == null) {
				errors.add(SEIError.create(dossierNo, "No FI Number set for dossier."));
			}
			else if (!fiNumber.matches(FOUR_PATTERN)) {
				errors.add(SEIError.create(dossierNo, "Wrong FI Number format (4-digits with leading zeros): " + fiNumber));
			}

			String requestNumber = dossier.getSEIDossierRequestNumber();
			if (requestNumber == null) {
				errors.add(SEIError.create(dossierNo, "No Request Number set for dossier."));
			}
			else if (!requestNumber.matches(FOUR_PATTERN)) {
				errors.add(SEIError.create(dossierNo, "Wrong Request Number format (4-digits with leading zeros): " + requestNumber));
			}

			int year = dossier.getSEIDossierYear();
			// Accepts years 1900 to 2030 inclusive. The Integer.MIN_VALUE that
			// generateSEIUpdateXMLFile uses for a missing year fails here.
			if (year < 1900 || year > 2030) {
				errors.add(SEIError.create(dossierNo, "Dossier Year not plausible: " + year));
			}

			// generateSEIDossier always sets US, so this check can only fail for dossiers built or
			// loaded some other way.
			if (!CountryCodeType.US.equals(dossier.getSEIDossierCountry())) {
				errors.add(SEIError.create(dossierNo, "Dossier Country Code must be US, found: " + dossier.getSEIDossierCountry()));
			}

			String serialNo = dossier.getSEIDossierSerialNumber();
			if (serialNo == null) {
				errors.add(SEIError.create(dossierNo, "No Request Serial Number set for dossier."));
			}
			else if (!serialNo.matches(SIX_PATTERN)) {
				errors.add(SEIError.create(dossierNo, "Wrong Request Serial Number format (6-digits with leading zeros): " + serialNo));
			}

			SEIDossierUpdateType isUpdate = dossier.getSEIDossierUpdate();
			// The update fields are checked only when an update block is present. A dossier
			// without one is validated as an initial submission.
			if (isUpdate != null) {
				String serialUpNo = isUpdate.getSEIDossierUpdateSerialNumber();
				if (serialUpNo == null) {
					errors.add(SEIError.create(dossierNo, "No Request Update Serial Number set for dossier."));
				}
				else if (!serialUpNo.matches(TWO_PATTERN)) {
					errors.add(SEIError.create(dossierNo, "Wrong Request Update Serial Number format (2-digits with leading zeros): " + serialUpNo));
				}

				if (isUpdate.getPDFUpdate() == null) {
					errors.add(SEIError.create(dossierNo, "Missing mandatory update field: PDFUpdate."));
				}
				if (isUpdate.getSEIXmlUpdate() == null) {
					errors.add(SEIError.create(dossierNo, "Missing mandatory update field: SEIXMLUpdate."));
				}
				// The PDF update details are optional but limited to 256 characters. The message
				// reports the actual length.
				if (lengthExceeded(256, isUpdate.getPDFUpdateDetails())) {
					errors.add(SEIError.create(dossierNo, "PDF Update details exceed max length of 256 chars, current length: " + isUpdate.getPDFUpdateDetails().length()));
				}
				if (isUpdate.getFatcaXmlUpdate() == null) {
					errors.add(SEIError.create(dossierNo, "Missing mandatory update field: FATCAXMLUpdate."));
				}
			}

			// The dossier comment is optional and limited to 256 characters.
			if (lengthExceeded(256, dossier.getSEIDossierComment())) {
				errors.add(SEIError.create(dossierNo, "Dossier comment exceed max length of 256 chars, current length: " + dossier.getSEIDossierComment().length()));
			}

		}
		else {
			errors.add(SEIError.create("No dossier data available."));
		}

		return errors.size() <= i;
	}

	public AddressType generateAddressType(List<String> lines) {
		int no = lines.size();
		switch(no) {
		case 0	: return generateAddressType(null, null, null);
		case 1	: return generateAddressType(lines.get(0), null, null);
		case 2	: return generateAddressType(lines.get(0), lines.get(1), null);
		case 3	: return generateAddressType(lines.get(0), lines.get(1), lines.get(2));
		case 4	: return generateAddressType(lines.get(0), lines.get(1), lines.get(2), lines.get(3));
		case 5	: return generateAddressType(lines.get(0), lines.get(1), lines.get(2), lines.get(3), lines.get(4));
		default	: return generateAddressType(lines.get(0), lines.get(1), lines.get(2), lines.get(3), lines.get(4), lines.get(5));
		}
	}

	/**
	 * Always returns a new address. A missing or over-long mandatory line is only logged, and the
	 * validators report it later. Mandatory lines are stored as given, while optional lines go
	 * through convertZeroLengthToNull. Optional lines beyond the third are ignored.
	 */
	public AddressType generateAddressType(String line1, String line2, String line3, String... optionalLines) {
		ObjectFactory obF = new ObjectFactory();
		AddressType addr = obF.createAddressType();

		// Logging only: the method neither throws nor stops, so the bad value is still stored
		// below.
		if (!nonNullNonEmpty(line1, line2, line3)) {
			LOGGER.error("Mandatory address line missing");
		}
		if (lengthExceeded(35, line1, line2, line3)) {
			LOGGER.error("Address line exceeds length");
		}
		addr.setAddressLine1(line1);
		addr.setAddressLine2(line2);
		addr.setAddressLine3(line3);

		if (optionalLines.length > 0) {
			addr.setAddressLine4(convertZeroLengthToNull(optionalLines[0]));
		}
		if (optionalLines.length > 1) {
			addr.setAddressLine5(convertZeroLengthToNull(optionalLines[1]));
		}
		if (optionalLines.length > 2) {
			addr.setAddressLine6(convertZeroLengthToNull(optionalLines[2]));
		}

		return addr;
	}


	/**
	 * Stores the values unchecked and appends every phone number in order. Checks happen later, in
	 * validateContactPerson.
	 */
	public ContactPersonType generateContactPersonType(String name, String email, String... phoneList) {
		ObjectFactory obF = new ObjectFactory();
		ContactPersonType contact = obF.createContactPersonType();
		contact.setContactName(name);
		contact.setContactEmail(email);
		contact.getContactPhone().addAll(Arrays.asList(phoneList));

		return contact;
	}

	/**
	 * Delegates with PersonTypeType.INDIVIDUAL and a null organisation name. isConfSpecUS is
	 * passed through, but generatePersonType ignores it for individuals.
	 */
	public PersonType generateIndividualPersonType(String fiSpecificID, PersonCategoryType category, Collection<? extends RelationToAccountType> relationsToAccount,
			YesNoType isConfSpecUS,
			String firstName, String middleName, String lastName, GenderType gender, String birtDate, YesNoType isDeceased,
			AddressType address) {
		return generatePersonType(fiSpecificID, category, relationsToAccount, PersonTypeType.INDIVIDUAL, isConfSpecUS, firstName, middleName, lastName, gender, birtDate, isDeceased, null, address);
	}

	/**
	 * Delegates with PersonTypeType.ORGANISATION and nulls for all personal fields.
	 */
	public PersonType generateOrganisationPersonType(String fiSpecificID, PersonCategoryType category, Collection<? extends RelationToAccountType> relationsToAccount,
			YesNoType isConfSpecUS,
			String orgaName, AddressType address) {
		return generatePersonType(fiSpecificID, category, relationsToAccount, PersonTypeType.ORGANISATION, isConfSpecUS, null, null, null, null,null, null, orgaName, address);
	}

	/**
	 * For INDIVIDUAL, sets the personal fields and ignores isConfSpecUS and orgaName. Any other
	 * type, including null, takes the organisation branch and ignores the personal fields.
	 * lastName is stored as given, while the other optional strings go through
	 * convertZeroLengthToNull.
	 */
	public PersonType generatePersonType(String fiSpecificID, PersonCategoryType category, Collection<? extends RelationToAccountType> relationsToAccount, PersonTypeType type,
			YesNoType isConfSpecUS,
			String firstName, String middleName, String lastName, GenderType gender, String birtDate, YesNoType isDeceased,
			String orgaName, AddressType address) {
		ObjectFactory obF = new ObjectFactory();
		PersonType person = obF.createPersonType();

		person.setFISpecificPersonID(fiSpecificID);
		person.setPersonCategory(category);
		// Null relations leave the list empty, which validatePersonType later reports as
		// "RelationToAccount not set".
		if (Objects.nonNull(relationsToAccount)) {
			person.getRelationToAccount().addAll(relationsToAccount);
		}
		person.setPersonType(type);
		if (PersonTypeType.INDIVIDUAL.equals(type)) {
			person.setFirstName(convertZeroLengthToNull(firstName));
			person.setMiddleName(convertZeroLengthToNull(middleName));
			person.setLastName(lastName);
			person.setGender(gender);
			person.setBirthDate(convertZeroLengthToNull(birtDate));
			person.setDeceased(isDeceased);
		}
		else { // organisation
			person.setConfirmationSpecifiedUSPerson(isConfSpecUS);
			person.setOrganisationName(convertZeroLengthToNull(orgaName));
		}
		person.setPersonAddress(address);
		return person;
	}

	/**
	 * Copies each argument into a new AccountType without checks. Optional strings go through
	 * convertZeroLengthToNull, and indicia lists are appended only when non-null.
	 */
	public AccountType generateAccountType(String accNo, String docRefID, FatcaAcctPoolReportTypeType poolReportType,
			YesNoType isAggregatedAccounts, YesNoType isPrevReportedAccount, String accRelationships,
			YesNoType isMultiSpecifiedUSPersion, YesNoType isFATCAFinancialAccount, AccountCategoryType accountCategory,
			AccountTypeType accountType, YesNoType isConsentReceived, YesNoType isTINSpecificPersAvail,
			String isDueDilligenceRegElected, String definitionRegElected, YesNoType isUSAccount,
			List<IndividualAccountUSIndiciaType> indAccountUSIndicia, String indAccUSIndiciaComments,
			Collection<? extends OrganisationAccountUSIndiciaType> orgAccountUSIndicia, String orgAccUSIndiciaComment,
			String commentsPassiveNFFE, String commentsNPFI, AccountClassificationType acctClassification) {

		ObjectFactory obF = new ObjectFactory();
		AccountType acc = obF.createAccountType();

		acc.setAccountNumber(accNo);
		acc.setDocRefID(docRefID);
		acc.setAccountPoolReportType(poolReportType);
		acc.setAggregatedAccounts(isAggregatedAccounts);
		acc.setPreviouslyReportedAccount(isPrevReportedAccount);
		acc.setAccountRelationships(convertZeroLengthToNull(accRelationships));
		acc.setMultipleSpecifiedUSPersons(isMultiSpecifiedUSPersion);
		acc.setFATCAFinancialAccount(isFATCAFinancialAccount);
		acc.setAccountCategory(accountCategory);
		acc.setAccountType(accountType);
		acc.setConsentReceived(isConsentReceived);
		acc.setTINSpecifiedUSPersonAvailable(isTINSpecificPersAvail);
		acc.setDueDilligenceRegulationsElected(convertZeroLengthToNull(isDueDilligenceRegElected));
		acc.setDefinitionRegulationsElected(convertZeroLengthToNull(definitionRegElected));
		acc.setUSAccount(isUSAccount);

		if (Objects.nonNull(indAccountUSIndicia)) {
			acc.getIndividualAccountUSIndicia().addAll(indAccountUSIndicia);
		}

		acc.setIndividualAccountUSIndiciaComments(BaseUtils.convertZeroLengthToNull(indAccUSIndiciaComments));

		if (Objects.nonNull(orgAccountUSIndicia)) {
			acc.getOrganisationAccountUSIndicia().addAll(orgAccountUSIndicia);
		}

		acc.setOrganisationAccountUSIndiciaComments(convertZeroLengthToNull(orgAccUSIndiciaComment));
		acc.setCommentsPassiveNFFE(convertZeroLengthToNull(commentsPassiveNFFE));
		acc.setCommentsNPFFI(convertZeroLengthToNull(commentsNPFI));
		acc.setAccountClassification(acctClassification);
		return acc;
	}

	/**
	 * Stores the owner data unchecked and appends the contact persons in iteration order.
	 */
	public InformationOwnerType generateInformationOwnerType(String reportingGIIN, String reportingName, AddressType reportingAddress,
			YesNoType isSwissFI, YesNoType isWithLocalClientBase, Collection<? extends ContactPersonType> contactPersons) {
		ObjectFactory obF = new ObjectFactory();
		InformationOwnerType owner = obF.createInformationOwnerType();

		owner.setReportingFIGIIN(reportingGIIN);
		owner.setReportingFIName(reportingName);
		owner.setReportingFIAddress(reportingAddress);
		owner.setReportingSwissFI(isSwissFI);
		owner.setFIWithLocalClientBase(isWithLocalClientBase);
		owner.getContactPerson().addAll(contactPersons);

		return owner;
	}

	/**
	 * The PDF details are optional and pass through convertZeroLengthToNull. The update serial
	 * number is stored as given and checked later against TWO_PATTERN.
	 */
	public SEIDossierUpdateType generateSEIDossierUpdateType(YesNoType isFatcaXmlUpdate, YesNoType isPdfUpdate, String pdfUpdateDetail, String updateSerNo, YesNoType isSeiXmlUpdate) {
		ObjectFactory obF = new ObjectFactory();
		SEIDossierUpdateType dossierUp = obF.createSEIDossierUpdateType();

		dossierUp.setFatcaXmlUpdate(isFatcaXmlUpdate);
		dossierUp.setPDFUpdate(isPdfUpdate);
		dossierUp.setPDFUpdateDetails(convertZeroLengthToNull(pdfUpdateDetail));
		dossierUp.setSEIDossierUpdateSerialNumber(updateSerNo);
		dossierUp.setSEIXmlUpdate(isSeiXmlUpdate);

		return dossierUp;
	}

	/**
	 * Builds an initial submission by delegating with a null update block. The result then has no
	 * SEIDossierUpdate, and validateUpdateRules skips it.
	 */
	public FatcaEditedInformationMetaDataType generateSEIXMLFile(String seiXMLVersion, String dossierNumber, int year, String dossierRequestNo, String dossierFINumber, String dossierSerialNo, String dossierComment, InformationOwnerType owner, AccountType acc,
			Collection<? extends PersonType> persons) {

		return generateSEIUpdateXMLFile(seiXMLVersion, dossierNumber, year, dossierRequestNo, dossierFINumber, dossierSerialNo, dossierComment, owner, acc, persons, null);
	}

	/**
	 * The caller passes its ObjectFactory, so the dossier comes from the same factory as the root
	 * object. The country is always set to US.
	 */
	public SEIDossierType generateSEIDossier(ObjectFactory obF, String dossierNumber, int iYear, String dossierRequestNo, String dossierFINumber, String dossierSerialNo, String dossierComment, SEIDossierUpdateType dossierUpdate) {

		SEIDossierType dossier = obF.createSEIDossierType();
		dossier.setSEIDossierNumber(dossierNumber);
		dossier.setSEIDossierYear(iYear);
		dossier.setSEIDossierCountry(CountryCodeType.US);
		dossier.setSEIDossierRequestNumber(dossierRequestNo);
		dossier.setSEIDossierFINumber(dossierFINumber);
		dossier.setSEIDossierSerialNumber(dossierSerialNo);
		dossier.setSEIDossierComment(convertZeroLengthToNull(dossierComment));
		dossier.setSEIDossierUpdate(dossierUpdate);

		return dossier;
	}

	public FatcaEditedInformationMetaDataType generateSEIUpdateXMLFile(String version, String dossierNumber, Integer year, String dossierRequestNo, String dossierFINumber,
			String dossierSerialNo,
			String dossierComment, InformationOwnerType owner, AccountType acc,
			Collection<? extends PersonType> persons, SEIDossierUpdateType dossierUpdate) {

		ObjectFactory obF = new ObjectFactory();
		// A null year becomes Integer.MIN_VALUE instead of failing here, and
		// validateSeiDossierType then reports it as not plausible.
		int iYear = Objects.nonNull(year)?year:Integer.MIN_VALUE;
		FatcaEditedInformationMetaDataType info = obF.createFatcaEditedInformationMetaDataType();

		info.setSEIXmlVersion(version);
		info.setSEIDossier(generateSEIDossier(obF, dossierNumber, iYear, dossierRequestNo, dossierFINumber, dossierSerialNo, dossierComment, dossierUpdate));
		info.setInformationOwner(owner);

		info.setAccount(acc);
		// Null persons leave the list empty, which validatePersonTypeList reports as "No person
		// found for account."
		if (Objects.nonNull(persons)) {
			info.getPerson().addAll(persons);
		}

		return info;
	}

	/**
	 * Runs saveSEIXMLChecked through ExportSequenceGuard.run with the same content and error list,
	 * and returns what run returns.
	 */
	public boolean saveSEIXML(String seiXMLFilePath, FatcaEditedInformationMetaDataType content, List<String> errors) {
		return ExportSequenceGuard.run(content, errors, () -> saveSEIXMLChecked(seiXMLFilePath, content, errors));
	}

	/**
	 * Marshals the root element to the given path as formatted UTF-8, with escaping from
	 * FatcaXmlCharacterHandler. On failure it adds one message to errors and returns false.
	 */
	private boolean saveSEIXMLChecked(String seiXMLFilePath, FatcaEditedInformationMetaDataType content, List<String> errors) {
		boolean retVal = true;

		try {
			ObjectFactory obF = new ObjectFactory();
			JAXBContext context = JaxbCache.context(FatcaEditedInformationMetaDataType.class);
			Marshaller m = context.createMarshaller();
	        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	        m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
	        JaxbEscaping.install(m, new FatcaXmlCharacterHandler());

	        // Writes a no-namespace schema location attribute naming "SeiXML_v1.2.xsd" into the
	        // root element of the output file.
	        m.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "SeiXML_v1.2.xsd");
	        // marshalling of the root element
	        boolean ouOpened = false;
	        // ouOpened and ouWritten record progress. If the file was created but marshal threw,
	        // the finally block removes the partial file through IncompleteFiles.remove before the
	        // exception reaches the outer catch.
	        boolean ouWritten = false;
			try (FileOutputStream stream = new FileOutputStream(seiXMLFilePath)) {
				ouOpened = true;
	        	// The content is wrapped with createFatcaEditedInformationMetaData so the
	        	// marshaller writes it under its root element name.
	        	m.marshal(obF.createFatcaEditedInformationMetaData(content), stream);
	        	ouWritten = true;
			}
			catch (FileNotFoundException e) {
				// Rethrown to the outer catch, which records it in errors. ouOpened is still false
				// at that point, so nothing is removed.
				throw e;
			}
			catch (IOException e) {
				// Here IOException can only come from closing the stream. That is only logged:
				// retVal stays true and the file is not removed.
				LOGGER.error("error closing file!", e);
			}
			finally {
				if (ouOpened && !ouWritten) {
					IncompleteFiles.remove(seiXMLFilePath);
				}
			}
	        LOGGER.debug("XML SEI file generated {}", seiXMLFilePath);
		}
		catch(FileNotFoundException | JAXBException | RuntimeException e) {
			LOGGER.error("Exception writing payload XML report file!", e);
			// Uses the exception's localized message. If there is none, it falls back to a fixed
			// text with the exception class name.
			errors.add(Objects.isNull(e.getLocalizedMessage())?"Exception writing SEI XML file: " + e.getClass().getSimpleName():e.getLocalizedMessage());
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Unmarshals through a namespace-aware SAX parser that resolves no external general or
	 * parameter entities and loads no external DTD. Parser setup failures are wrapped in
	 * JAXBException, so callers handle a single exception type. The result is cast to the root
	 * type.
	 */
	public FatcaEditedInformationMetaDataType loadSEIXML(String seiXMLFilePath) throws JAXBException {
		FatcaEditedInformationMetaDataType retVal = null;
		JAXBContext context = JaxbCache.context(FatcaEditedInformationMetaDataType.class);
		Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();

		File xmlFile = new File(seiXMLFilePath);
		SAXSource source;
		try {
			// parse without resolving external entities or DTDs
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The file's URI is the InputSource system ID, so the parser opens and reads the file
			// itself.
			source = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(xmlFile.toURI().toString()));
		}
		catch (ParserConfigurationException | SAXException e) {
			throw new JAXBException(e);
		}
		retVal = (FatcaEditedInformationMetaDataType) jaxbUnmarshaller.unmarshal(source);

		return retVal;
	}

	/**
	 * Returns "N/A" when any step of the chain throws, for example on a null package or a missing
	 * dossier. If the chain succeeds but the serial number is null, it returns null.
	 */
	public String getDossierSerialNumber(InformationPackage value) {
		String retVal = "N/A";
		try {
			retVal = value.getSeiXMLType().getSEIDossier().getSEIDossierSerialNumber();
		}
		catch(Exception e) {}
		return retVal;
	}

	/**
	 * Returns "N/A" when the account is missing or any step throws. Otherwise it returns the
	 * stored account number, which may itself be null.
	 */
	public String getAccountNumber(InformationPackage value) {
		String retVal = "N/A";
		try {
			if (Objects.nonNull(value.getSeiXMLType().getAccount())) {
				retVal = value.getSeiXMLType().getAccount().getAccountNumber();
			}
		}
		catch(Exception e) {}
		return retVal;
	}

	/**
	 * Returns "" for an initial dossier and "." plus the update serial number otherwise. For
	 * example, "03" becomes ".03", ready to append to another string.
	 */
	public String getUpdateSerialNumber(InformationPackage value) {
		String retVal = "";
		try {
			if (Objects.nonNull(value.getSeiXMLType().getSEIDossier().getSEIDossierUpdate())) {
				retVal = "." + value.getSeiXMLType().getSEIDossier().getSEIDossierUpdate().getSEIDossierUpdateSerialNumber();
			}
		}
		catch(Exception e) {}
		return retVal;
	}

	/**
	 * First resolves the account number and ID, the dossier number and the FI number, so all four
	 * validators label errors the same way. It then runs the validators in order. A null root adds
	 * a single error.
	 */
	public void validateSeiXML(FatcaEditedInformationMetaDataType seiXML, ArrayList<SEIError> errors) {
		if (Objects.isNull(errors)) {
			throw new IllegalArgumentException("Errors needs to be non null");
		}

		if (Objects.nonNull(seiXML)) {
			String acctNo = null;
			String acctID = null;
			String dossierNo = null;
			// invalid value if not set!
			String fiNumber = "NOT SET";

			AccountType acct = seiXML.getAccount();
			if (Objects.nonNull(acct)) {
				acctNo = acct.getAccountNumber();
				acctID = acct.getAddOns().getSeiAccountID();
			}

			SEIDossierType dossier = seiXML.getSEIDossier();
			if (Objects.nonNull(dossier)) {
				dossierNo = dossier.getSEIDossierNumber();
				// fiNumber stays "NOT SET" when the dossier has no FI number. Since no person ID
				// can start with it, every person then fails the prefix check as well.
				if (Objects.nonNull(dossier.getSEIDossierFINumber())) {
					fiNumber = dossier.getSEIDossierFINumber();
				}
			}

			InformationOwnerType infOwner = seiXML.getInformationOwner();
			List<PersonType> persList = seiXML.getPerson();

			// Each validator runs even when an earlier one failed. A null dossier, owner or
			// account produces that validator's own "missing" error.
			validateSeiDossierType(dossier, errors);
			validateInformationOwner(dossierNo, infOwner, errors);
			validateAccountType(dossierNo, acct, errors);
			validatePersonTypeList(dossierNo, fiNumber, acctNo, acctID, persList, errors);
		}
		else {
			errors.add(SEIError.create("Empty FatcaEditedInformationMetaDataType found during validation. Check your data / log file"));
		}
	}

	/**
	 * Validates every person, then applies ESTV rule 5: exactly one person must hold SEI504.
	 * Example: two persons with SEI504 add the ">1" error, and none adds "No FATCA account
	 * holder".
	 */
	private void validatePersonTypeList(String dossierNo, String fiNumber, String acctNo, String acctID, List<PersonType> persList, ArrayList<SEIError> errors) {

		if (Objects.isNull(persList) || persList.isEmpty()) {
			errors.add(SEIError.create(dossierNo, acctNo, acctID, "No person found for account."));
		}
		else {
			for (PersonType personType : persList) {
				validatePersonType(dossierNo, fiNumber, acctNo, acctID, personType, errors);
			}
			// only one FATCA account holder is allowed! ESTV validation rule 5
			List<PersonType> acctList = extractSEI504AccountHolder(persList);

			if (isNullOrEmpty(acctList)) {
				errors.add(SEIError.create(dossierNo, acctNo, acctID, "No FATCA account holder (SEI504) defined (ESTV validation rule 5)"));
			}
			else {
				if (acctList.size() > 1) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, ">1 FATCA account holder (SEI504) defined (ESTV validation rule 5)"));
				}
			}

		}
	}

	/**
	 * Keeps, in list order, the persons whose relations include SEI504.
	 */
	private List<PersonType> extractSEI504AccountHolder(List<PersonType> checkPList) {
		return checkPList.stream().filter(p -> p.getRelationToAccount().contains(RelationToAccountType.SEI504)).collect(Collectors.toList());
	}

	/**
	 * @return true if package is valid, false if errors found
	 */
	public boolean validateInformationPackage(InformationPackage selected, ArrayList<SEIError> errors) {
		errors = Objects.requireNonNull(errors, "errors must not be null");
		int i = errors.size();
		// Order of checks: SEI XML; FATCA file schema; load; FATCA2_0_Validator with FATCA_1;
		// update rules; cross-validation (only when the validator passed); then the PDF file.
		// Returns true only when no error was added.
		try {
			// Validation of SEI XML data
			validateSeiXML(selected.getSeiXMLType(), errors);

			// Validate FATCA XML data, according to XML schema
			Optional<String> dossierNo = Optional.ofNullable(selected.getSeiXMLType().getSEIDossier().getSEIDossierNumber());
			// getFatcaXML is used as a file path. If the file is absent, a single "No FATCA XML
			// file found" error is added and the FATCA checks are skipped.
			File fatcaXmlFile = new File(selected.getFatcaXML());
			if (fatcaXmlFile.exists()) {
				ArrayList<String> fatcaErrors = new ArrayList<>();
				// FATCA-side findings go to a separate list of strings. They are converted to
				// SEIError and added only when isValid ends up false.
				boolean isValid = fatca2Utils.validateFatcaXmlFile(fatcaXmlFile, fatcaErrors);

				if (isValid) {
					FATCAValidator<FATCAOECD> validator = new FATCA2_0_Validator();
					FATCAOECD fatcaOECD = fatca2Utils.loadFatcaOecdFile(fatcaXmlFile, fatcaErrors);

					isValid = isValid && validator.isValid(fatcaOECD, FatcaDocTypeIndicEnumType.FATCA_1, fatcaErrors);

					// ESTV update rules (so far implemented: rule 2, 3, 4)
					validateUpdateRules(selected.getSeiXMLType(), fatcaOECD, errors);

					// Cross-validation runs only after the FATCA validator accepted the file. The
					// update rules above run even when it rejected it. Cross-validation writes
					// straight to errors, and a failure also sets isValid to false, which appends
					// fatcaErrors below.
					if (isValid) {
						isValid = isValid && crossValidation(selected.getSeiXMLType(), fatcaOECD, errors);
					}
				}

				// Attaches the FATCA messages to the dossier number, or to "N/A" when the dossier
				// has none.
				if (!isValid) {
					errors.addAll(SEIError.create(dossierNo.orElse("N/A"), fatcaErrors));
				}
			}
			else {
				errors.add(SEIError.create(dossierNo.orElse("N/A"), "No FATCA XML file found"));
			}

			// PDF validation
			File pdfFile = new File(selected.getPdfDoc());
			// The PDF is checked for existence only, not for content.
			if (!pdfFile.exists()) {
				errors.add(SEIError.create(dossierNo.orElse("N/A"), "No PDF documentation file found"));
			}
		} catch (Throwable throwable) {
			// Any Throwable ends up here as one error, and the remaining checks are skipped. For
			// example, a package whose SEI data lacks a dossier throws at the dossier-number
			// lookup, after validateSeiXML has already reported the gap.
			LOGGER.error("Unexpected error during validation:", throwable);
			errors.add(SEIError.create("Unexpected error during validation: " + throwable.getLocalizedMessage()));
		}

		// Equivalent to the <= i used elsewhere, because errors are only ever added.
		return errors.size() == i;
	}

	/**
	 * Requires exactly one FATCA element, one ReportingGroup and one AccountReport. It then
	 * compares DocRefId, GIIN against the ReportingFI TIN, account number and holder, and finally
	 * checks controlling persons and TIN formats. Returns true when nothing was added.
	 */
	private boolean crossValidation(FatcaEditedInformationMetaDataType seiXML, FATCAOECD fatcaOECD, ArrayList<SEIError> errors) {
		if (Objects.isNull(errors)) {
			throw new IllegalArgumentException("Errors needs to be non null");
		}

		int i = errors.size();

		// If either document is null, nothing is compared and the method returns true.
		if (Objects.nonNull(seiXML) && Objects.nonNull(fatcaOECD)) {
			String acctNo = null;
			String dossierNo = null;

			AccountType acct = seiXML.getAccount();
			if (Objects.nonNull(acct)) {
				acctNo = acct.getAccountNumber();
			}

			SEIDossierType dossier = seiXML.getSEIDossier();
			if (Objects.nonNull(dossier)) {
				dossierNo = dossier.getSEIDossierNumber();
			}

			// seiAccountId tolerates a null account or null AddOns, so the structural errors below
			// can still be labelled.
			String acctID = seiAccountId(acct);

			List<FatcaType> fatcaList = fatcaOECD.getFATCA();
			// Each structural check returns early, because the later steps read element 0 of that
			// list.
			if (fatcaList == null || fatcaList.size() != 1) {
				errors.add(SEIError.create(dossierNo, acctNo, acctID,
						"The FATCA XML must contain exactly one FATCA element, found: "
								+ (fatcaList == null ? 0 : fatcaList.size())
								+ " (ESTV FATCA Information Delivery user guide, ch. 4.5.3)"));
				return errors.size() == i;
			}

			FatcaType fatcaType = fatcaList.get(0);
			List<FatcaType.ReportingGroup> repGroupList = fatcaType.getReportingGroup();
			if (repGroupList == null || repGroupList.size() != 1) {
				errors.add(SEIError.create(dossierNo, acctNo, acctID,
						"The FATCA XML must contain exactly one ReportingGroup, found: "
								+ (repGroupList == null ? 0 : repGroupList.size())
								+ " (ESTV FATCA Information Delivery user guide, ch. 4.5.3)"));
				return errors.size() == i;
			}

			List<CorrectableAccountReportType> acctRepList = repGroupList.get(0).getAccountReport();
			if (acctRepList == null || acctRepList.size() != 1) {
				errors.add(SEIError.create(dossierNo, acctNo, acctID,
						"The FATCA XML must contain exactly one AccountReport, found: "
								+ (acctRepList == null ? 0 : acctRepList.size())
								+ " (ESTV FATCA Information Delivery user guide, ch. 4.5.3)"));
				return errors.size() == i;
			}

			CorrectableAccountReportType fatcaAcctReport = acctRepList.get(0);
			AccountTypeType type = acct.getAccountType();

			PersonType seiAcctHolder = seiXML.getFATCAAccountHolder();
			boolean docRefMatch = false;
			// Each comparison runs in a try that swallows Throwable. Any null along the chain
			// leaves the flag false, so a mismatch is reported instead of the method aborting.
			// Comparison ignores case, so "ab-1" equals "AB-1".
			try {
				docRefMatch = seiXML.getAccount().getDocRefID().equalsIgnoreCase(fatcaAcctReport.getDocSpec().getDocRefId());
			}
			catch(Throwable e) {}
			if (!docRefMatch) {
				errors.add(SEIError.create(dossierNo, acctNo, acct.getAddOns().getSeiAccountID(), "The DocRefId in the Account Report of the FATCA XML must match the DocRefId in the SEI XML."));
			}

			boolean tinMatch = false;
			try {
				// The SEI GIIN is compared with the first TIN of the ReportingFI in the FATCA XML.
				tinMatch = seiXML.getInformationOwner().getReportingFIGIIN().equalsIgnoreCase(fatcaType.getReportingFI().getTIN(0));
			}
			catch(Throwable e) {}
			if (!tinMatch) {
				errors.add(SEIError.create(dossierNo, acctNo, acct.getAddOns().getSeiAccountID(), "The ReportingFIGIIN in the SEI XML must match the TIN of the ReportingFI in the FATCA XML."));
			}

			boolean acctNoMatch = false;
			try {
				acctNoMatch = acctNo.equalsIgnoreCase(fatcaAcctReport.getAccountNumber().getValue());
			}
			catch(Throwable e) {}
			if (!acctNoMatch) {
				errors.add(SEIError.create(dossierNo, acctNo, acct.getAddOns().getSeiAccountID(), "The AccountNumber has to be the same in the SEI XML and the FATCA XML."));
			}

			// Inside this single try, a throw skips the rest of the block. Example: a FATCA report
			// with no Individual holder adds the category error, the next dereference throws, the
			// birth date is never checked, and the name error below is added too.
			boolean acctHolderMatch = false;
			try {
			if (PersonTypeType.INDIVIDUAL.equals(seiAcctHolder.getPersonType())) {
				PersonPartyType fatcaAccountHolder = fatcaAcctReport.getAccountHolder().getIndividual();
				if (fatcaAccountHolder == null) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, "The AccountCategory in the SEI XML must match the element of the AccountHolder in the FATCA XML (Individual)."));
				}
				// Only the first FATCA Name entry is used. First and last name must both match,
				// ignoring case.
				acctHolderMatch = seiAcctHolder.getFirstName().equalsIgnoreCase(fatcaAccountHolder.getName().get(0).getFirstName().getValue());
				acctHolderMatch = acctHolderMatch && seiAcctHolder.getLastName().equalsIgnoreCase(fatcaAccountHolder.getName().get(0).getLastName().getValue());
				boolean matchBirthDate = matchesBirthDate(seiAcctHolder.getBirthDate(), fatcaAccountHolder == null ? null : fatcaAccountHolder.getBirthInfo());
				if (!matchBirthDate) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, "The AccountHolder (birth date) according to the FATCA XML must be identical to the AccountHolder (RelationToAccount = SEI504) according to the SEI XML"));
				}
			}
			else {
				OrganisationPartyType fatcaAccountHolder = fatcaAcctReport.getAccountHolder().getOrganisation();
				if (fatcaAccountHolder == null) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, "The AccountCategory in the SEI XML must match the element of the AccountHolder in the FATCA XML (Organisation)."));
				}
				acctHolderMatch = seiAcctHolder.getOrganisationName().equalsIgnoreCase(fatcaAccountHolder.getName(0));
				FatcaAcctHolderTypeEnumType fatcaHolderType = fatcaAcctReport.getAccountHolder().getAcctHolderType();
				// The SEI AccountType is mapped with Fatca2Utils.toFatcaAcctHolderType. A missing
				// FATCA AcctHolderType counts as a mismatch.
				boolean acctHolderTypeMatch = Objects.nonNull(fatcaHolderType) && fatcaHolderType.equals(Fatca2Utils.toFatcaAcctHolderType(type));
				if (!acctHolderTypeMatch) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID, "The AccountType in the SEI XML must match the AcctHolderType in the FATCA: SEI101 = FATCA104, SEI102 = FATCA102, SEI103 = FATCA103"));
				}
			}
			}
			catch(Throwable e) {}

			if (!acctHolderMatch) {
				errors.add(SEIError.create(dossierNo, acctNo, acctID, "The AccountHolder (name) according to the FATCA XML must be identical to the AccountHolder (RelationToAccount = SEI504) according to the SEI XML"));
			}

			// Both run whatever the outcome of the holder checks above.
			validateControllingPersons(dossierNo, acctNo, acctID, seiXML, fatcaAcctReport, errors);
			validateTinFormats(dossierNo, acctNo, acctID, fatcaAcctReport, errors);
		}

		return errors.size() == i;
	}

	/**
	 * @return the SEI account ID (SEIAccountID AddOn) or null if unavailable
	 */
	private String seiAccountId(AccountType acct) {
		// Both null checks avoid the NullPointerException that direct AddOns access would raise.
		if (!Objects.isNull(acct) && !Objects.isNull(acct.getAddOns())) {
			return acct.getAddOns().getSeiAccountID();
		}
		return null;
	}

	/**
	 * The SEI birth date is formatted as yyyy-MM-dd or empty (if unavailable).
	 * Matches the FATCA BirthInfo birth date (XMLGregorianCalendar) accordingly.
	 */
	private boolean matchesBirthDate(String seiBirthDate, PersonPartyType.BirthInfo birthInfo) {
		// Only a trimmed SEI date of exactly 10 characters is compared, against the calendar's
		// lexical form from toString, ignoring case. "1980-05-17" matches a calendar printing
		// "1980-05-17" but not "1980-05-17Z". Any other SEI value matches only when FATCA has no
		// birth date.
		XMLGregorianCalendar fatcaBirth = Objects.isNull(birthInfo) ? null : birthInfo.getBirthDate();
		String seiBirth = Objects.isNull(seiBirthDate) ? null : seiBirthDate.trim();

		if (Objects.nonNull(seiBirth) && seiBirth.length() == 10) {
			return Objects.nonNull(fatcaBirth) && seiBirth.equalsIgnoreCase(fatcaBirth.toString());
		}

		// neither side has an extractable birth date
		return Objects.isNull(fatcaBirth);
	}

	/**
	 * Every person flagged with RelationToAccount SEI503 (Controlling Person) in the SEI XML
	 * must match a SubstantialOwner of the FATCA XML (ESTV validation rule 40).
	 */
	private void validateControllingPersons(String dossierNo, String acctNo, String acctID, FatcaEditedInformationMetaDataType seiXML, CorrectableAccountReportType fatcaAcctReport, ArrayList<SEIError> errors) {
		// Returns without adding errors, so missing inputs never count as unmatched persons.
		if (Objects.isNull(seiXML) || Objects.isNull(fatcaAcctReport)) {
			return;
		}

		List<PersonType> persList = seiXML.getPerson();
		if (isNullOrEmpty(persList)) {
			return;
		}

		List<SubstantialOwnerType> ownerList = fatcaAcctReport.getSubstantialOwner();

		for (PersonType pers : persList) {
			// Only SEI503 persons are checked, and null entries are skipped. With no substantial
			// owner list, every controlling person is reported as unmatched.
			if (Objects.isNull(pers) || !pers.getRelationToAccount().contains(RelationToAccountType.SEI503)) {
				continue;
			}
			boolean matched = false;
			if (Objects.nonNull(ownerList)) {
				for (SubstantialOwnerType owner : ownerList) {
					// The first matching owner is enough. One owner may match several persons,
					// since matches are not consumed.
					if (matchesSubstantialOwner(pers, owner)) {
						matched = true;
						break;
					}
				}
			}
			if (!matched) {
				String persID = pers.getFISpecificPersonID();
				// Reads the SEI person ID null-safely, unlike validatePersonType, which
				// dereferences AddOns directly.
				String seiPersID = Objects.isNull(pers.getAddOns()) ? null : pers.getAddOns().getSeiPersonID();
				errors.add(SEIError.create(dossierNo, acctNo, acctID, persID, seiPersID,
						"Each Controlling Person (RelationToAccount = SEI503) in the SEI XML must match a Substantial Owner in the FATCA XML (ESTV validation rule 40). No match found for: " + personLabel(pers)));
			}
		}
	}

	/**
	 * A SubstantialOwner matches a controlling person:
	 *   - organisation: same (non empty) organisation name (first name entry)
	 *   - individual: same first & last name and same birth date (yyyy-MM-dd)
	 */
	private boolean matchesSubstantialOwner(PersonType pers, SubstantialOwnerType owner) {
		if (Objects.isNull(owner)) {
			return false;
		}

		// Any PersonType other than ORGANISATION, including null, is compared as an individual.
		if (PersonTypeType.ORGANISATION.equals(pers.getPersonType())) {
			OrganisationPartyType orga = owner.getOrganisation();
			if (Objects.isNull(orga) || isNullOrEmpty(orga.getName())) {
				return false;
			}
			// Only the first organisation name is compared, trimmed and ignoring case.
			return equalsIgnoreCaseNullSafe(pers.getOrganisationName(), orga.getName(0));
		}

		// individual
		PersonPartyType individual = owner.getIndividual();
		if (Objects.isNull(individual) || isNullOrEmpty(individual.getName())) {
			return false;
		}
		NamePersonType name = individual.getName().get(0);
		if (Objects.isNull(name) || Objects.isNull(name.getFirstName()) || Objects.isNull(name.getLastName())) {
			return false;
		}
		// First and last name are compared trimmed and ignoring case, plus the birth date through
		// matchesBirthDate. A person without a 10-character birth date therefore matches only an
		// owner who has no birth date.
		return equalsIgnoreCaseNullSafe(pers.getFirstName(), name.getFirstName().getValue())
				&& equalsIgnoreCaseNullSafe(pers.getLastName(), name.getLastName().getValue())
				&& matchesBirthDate(pers.getBirthDate(), individual.getBirthInfo());
	}

	/**
	 * " Muster " and "MUSTER" are equal. A null on either side is never equal, so two missing
	 * names do not match each other.
	 */
	private boolean equalsIgnoreCaseNullSafe(String one, String other) {
		return Objects.nonNull(one) && Objects.nonNull(other) && one.trim().equalsIgnoreCase(other.trim());
	}

	/**
	 * Null name parts appear as "null" in the label, through string concatenation.
	 */
	private String personLabel(PersonType pers) {
		if (PersonTypeType.ORGANISATION.equals(pers.getPersonType())) {
			return pers.getOrganisationName() + " (" + pers.getFISpecificPersonID() + ")";
		}
		return pers.getFirstName() + " " + pers.getLastName() + " (" + pers.getFISpecificPersonID() + ")";
	}

	/**
	 * All TIN values resulting from an SEI XML (account holder, substantial owners) must have a
	 * valid format (ESTV validation rule 27).
	 */
	private void validateTinFormats(String dossierNo, String acctNo, String acctID, CorrectableAccountReportType fatcaAcctReport, ArrayList<SEIError> errors) {
		// Checks the TINs of the account holder and of each substantial owner. When both an
		// individual and an organisation part are present, both TIN lists are checked.
		if (Objects.isNull(fatcaAcctReport)) {
			return;
		}

		AccountHolderType acctHolder = fatcaAcctReport.getAccountHolder();
		if (Objects.nonNull(acctHolder)) {
			if (Objects.nonNull(acctHolder.getIndividual())) {
				validateTinList(dossierNo, acctNo, acctID, "AccountHolder", acctHolder.getIndividual().getTIN(), errors);
			}
			if (Objects.nonNull(acctHolder.getOrganisation())) {
				validateTinList(dossierNo, acctNo, acctID, "AccountHolder", acctHolder.getOrganisation().getTIN(), errors);
			}
		}

		List<SubstantialOwnerType> ownerList = fatcaAcctReport.getSubstantialOwner();
		if (Objects.nonNull(ownerList)) {
			for (SubstantialOwnerType owner : ownerList) {
				if (Objects.isNull(owner)) {
					continue;
				}
				if (Objects.nonNull(owner.getIndividual())) {
					validateTinList(dossierNo, acctNo, acctID, "SubstantialOwner", owner.getIndividual().getTIN(), errors);
				}
				if (Objects.nonNull(owner.getOrganisation())) {
					validateTinList(dossierNo, acctNo, acctID, "SubstantialOwner", owner.getOrganisation().getTIN(), errors);
				}
			}
		}
	}

	/**
	 * Per TIN, the checks run in order: omitted, blank, "NA", then the formats. Each earlier case
	 * ends the checks for that TIN with continue.
	 */
	private void validateTinList(String dossierNo, String acctNo, String acctID, String element, List<TINType> tinList, ArrayList<SEIError> errors) {
		if (Objects.isNull(tinList)) {
			return;
		}
		for (TINType tin : tinList) {
			if (Objects.isNull(tin)) {
				continue;
			}
			String value = tin.getValue();
			// A null or empty value counts as omitted and is always accepted.
			if (Objects.isNull(value) || value.isEmpty()) {
				// omitted TIN => always allowed
				continue;
			}
			// A value of only whitespace (trim removes characters up to U+0020, tabs included) is
			// accepted up to 200 characters. For example, 201 spaces add an error.
			if (value.trim().isEmpty()) {
				// spaces => allowed, but a maximum of 200 characters
				if (value.length() > 200) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID,
							"The TIN of the " + element + " may contain at most 200 space characters (ESTV validation rule 27)"));
				}
				continue;
			}
			// "NA" in any case requires a TIN Issued by country. Either way, the format patterns
			// are skipped for it.
			if (TIN_NOT_AVAILABLE.equalsIgnoreCase(value)) {
				// "NA" is only allowed together with the country code in "TIN Issued by"
				if (Objects.isNull(tin.getIssuedBy())) {
					errors.add(SEIError.create(dossierNo, acctNo, acctID,
							"The TIN value \"" + TIN_NOT_AVAILABLE + "\" of the " + element + " is only allowed together with the country code in \"TIN Issued by\" (ESTV validation rule 27)"));
				}
				continue;
			}
			// must match one of the accepted formats
			if (!value.matches(TIN_NINE_DIGITS)
					&& !value.matches(TIN_NINE_DIGITS_TWO_HYPHENS)
					&& !value.matches(TIN_NINE_DIGITS_ONE_HYPHEN)
					&& !value.matches(TIN_GIIN)) {
				// Reached only when no pattern matches. For example, "12345678" (eight digits)
				// fails all four, while "123456789" passes the first.
				errors.add(SEIError.create(dossierNo, acctNo, acctID,
						"The TIN of the " + element + " (" + value + ") must be nine digits (123456789), nine digits with two hyphens (123-45-6789), nine digits with a hyphen after the second digit (12-3456789), a GIIN (98Q96B.00000.LE.250), omitted/blank or \"" + TIN_NOT_AVAILABLE + "\" with \"TIN Issued by\" (ESTV validation rule 27)"));
			}
		}
	}

	/**
	 * ESTV update rules, checked for update packages only:
	 *  - rule 2: SEI XML needs to have SEIXmlUpdate set to "Yes".
	 *  - rule 3: if the FATCA XML is updated, its "DocTypeIndic" values need to be "FATCA1".
	 *  - rule 4: if the FATCA XML is updated, "CorrDocRefId" and "CorrMessageRefId" need to be empty.
	 */
	private void validateUpdateRules(FatcaEditedInformationMetaDataType seiXML, FATCAOECD fatcaOECD, ArrayList<SEIError> errors) {
		// Without SEI data or a dossier, no update rule can apply, so the method returns silently.
		if (Objects.isNull(seiXML) || Objects.isNull(seiXML.getSEIDossier())) {
			return;
		}
		SEIDossierUpdateType update = seiXML.getSEIDossier().getSEIDossierUpdate();
		// A dossier without an update block is an initial submission, and none of these rules
		// apply to it.
		if (Objects.isNull(update)) {
			// not an update package, nothing to check (rule 2 only applies to update packages)
			return;
		}

		String dossierNo = seiXML.getSEIDossier().getSEIDossierNumber();
		String acctNo = Objects.isNull(seiXML.getAccount()) ? null : seiXML.getAccount().getAccountNumber();
		String acctID = seiAccountId(seiXML.getAccount());

		// Rule 2: an update package must have SEIXmlUpdate YES. NO and null both fail.
		if (!YesNoType.YES.equals(update.getSEIXmlUpdate())) {
			errors.add(SEIError.create(dossierNo, acctNo, acctID,
					"For an update package the SEI XML element SEIXmlUpdate must be \"Yes\" (ESTV update rule 2)"));
		}

		// Rules 3 and 4 apply only when FatcaXmlUpdate is YES. NO or null ends the checks after
		// rule 2.
		if (!YesNoType.YES.equals(update.getFatcaXmlUpdate())) {
			// FATCA XML not updated: rule 2 already covered above, nothing more to check
			return;
		}

		if (Objects.isNull(fatcaOECD) || Objects.isNull(fatcaOECD.getFATCA())) {
			return;
		}
		// Unlike crossValidation, every FATCA element, ReportingGroup and AccountReport is
		// visited, and the ReportingFI DocSpec is checked before the account reports.
		for (FatcaType fatcaType : fatcaOECD.getFATCA()) {
			if (Objects.isNull(fatcaType)) {
				continue;
			}
			if (Objects.nonNull(fatcaType.getReportingFI())) {
				validateUpdateDocSpec(dossierNo, acctNo, acctID, "ReportingFI", fatcaType.getReportingFI().getDocSpec(), errors);
			}
			if (Objects.isNull(fatcaType.getReportingGroup())) {
				continue;
			}
			for (FatcaType.ReportingGroup repGroup : fatcaType.getReportingGroup()) {
				if (Objects.isNull(repGroup) || Objects.isNull(repGroup.getAccountReport())) {
					continue;
				}
				for (CorrectableAccountReportType acctRep : repGroup.getAccountReport()) {
					if (Objects.nonNull(acctRep)) {
						validateUpdateDocSpec(dossierNo, acctNo, acctID, "AccountReport", acctRep.getDocSpec(), errors);
					}
				}
			}
		}
	}

	/**
	 * ESTV update rules 3 + 4 on a single DocSpec of the FATCA XML.
	 */
	private void validateUpdateDocSpec(String dossierNo, String acctNo, String acctID, String element, DocSpecType docSpec, ArrayList<SEIError> errors) {
		// A missing DocSpec adds no error here.
		if (Objects.isNull(docSpec)) {
			return;
		}
		// rule 3: DocTypeIndic needs to be FATCA1
		if (!FatcaDocTypeIndicEnumType.FATCA_1.equals(docSpec.getDocTypeIndic())) {
			// A null DocTypeIndic fails too, and appears as "null" in the message.
			errors.add(SEIError.create(dossierNo, acctNo, acctID,
					"For an update package the DocTypeIndic of the FATCA XML " + element + " must be FATCA1, found: " + docSpec.getDocTypeIndic() + " (ESTV update rule 3)"));
		}
		// rule 4: CorrDocRefId and CorrMessageRefId need to be empty
		if (nonNullNonEmpty(docSpec.getCorrDocRefId())) {
			errors.add(SEIError.create(dossierNo, acctNo, acctID,
					"For an update package the FATCA XML " + element + " must not contain a CorrDocRefId (ESTV update rule 4)"));
		}
		// CorrDocRefId and CorrMessageRefId are checked independently, so a DocSpec with both set
		// gets two errors.
		if (nonNullNonEmpty(docSpec.getCorrMessageRefId())) {
			errors.add(SEIError.create(dossierNo, acctNo, acctID,
					"For an update package the FATCA XML " + element + " must not contain a CorrMessageRefId (ESTV update rule 4)"));
		}
	}

	/**
	 * Returns a new list of the package's persons. It is empty for a null package or missing SEI
	 * data, and changing it does not change the package.
	 */
	public List<PersonType> getPersonList(InformationPackage singleRecord) {
		List<PersonType> retVal = new ArrayList<>();

		if (singleRecord != null) {
			FatcaEditedInformationMetaDataType seiTyp = singleRecord.getSeiXMLType();
			if (seiTyp != null) {
				retVal.addAll(seiTyp.getPerson());
			}
		}

		return retVal;
	}
}
