/*
 * Reads and writes CN CRS XML reports with JAXB, and builds the CN-specific report objects that go
 * into them. importPayload unmarshals a file into a CNCRS tree. exportPayload marshals one and
 * then checks the written file against the CN schema; validation runs only after a successful
 * write. The convert methods translate the generic ch.section11.tr.crs model (names, addresses,
 * TINs, payments, controlling persons) into this package's types, and the generate methods
 * assemble new parties, names, addresses and account reports from form values. The fill methods
 * load JavaFX combo boxes with enum constants, and the getAcctHold methods turn an account report
 * into display strings with fixed fallbacks. The only shared state is the static logger; every
 * builder makes its own ObjectFactory.
 */
package ch.section11.tr.crs.cn;

import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both exporter and importer for the CNCRS root type. It inherits nonNullNonEmpty and
 * convertZeroLengthToNull from BaseUtils, and the builders below call these on nearly every
 * optional text input.
 */
public class CNCRSUtils extends BaseUtils implements XMLExporter<CNCRS>, XMLImporter<CNCRS> {
	/**
	 * Static and shared by all instances; it is the only state the class holds.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CNCRSUtils.class);

	/**
	 * Returns the unmarshalled report, or null for a null file or any failure. On failure a
	 * non-null errors list gets exactly two entries: the path message, then the exception text.
	 */
	@Override
	public CNCRS importPayload(final File xmlPayload, final int type, final ArrayList<String> errors) {
		CNCRS retVal = null;
		// A load failure is logged and reported as null to the caller.
		if (xmlPayload == null) {
			return null;
		}
		try {
			// The context comes from JaxbCache for the CNCRS class. A fresh Unmarshaller is made
			// on each call because JAXB unmarshallers are not thread-safe.
			JAXBContext jaxbContext = JaxbCache.context(CNCRS.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// If the document's root binds to some other class, this cast throws
			// ClassCastException. The broad catch below handles it, so that case also ends in a
			// null result.
			retVal = (CNCRS) jaxbUnmarshaller.unmarshal(xmlPayload);
		} catch (Exception e) {
			logger.error("Error loading CNCRS File: {}", xmlPayload.getAbsolutePath(), e);
			if (Objects.nonNull(errors)) {
				errors.add("Error loading CNCRS File: " + xmlPayload.getAbsolutePath());
				// Exceptions without a localized message fall back to toString, so the errors list
				// never receives a null entry.
				errors.add(Objects.nonNull(e.getLocalizedMessage())
						? e.getLocalizedMessage()
						: e.toString());
			}
		}
		return retVal;
	}

    /**
     * Lists every OECDLegalAddressTypeEnumType constant in the given combo box. Each call appends
     * the full set again, so calling it twice on the same box shows every constant twice.
     */
    public void fillAdressTypeCombo(final ComboBox<OECDLegalAddressTypeEnumType> addressType_CB) {
        addressType_CB.getItems().addAll(OECDLegalAddressTypeEnumType.values());
        // Clearing the value leaves the box with no preselection, so the user must pick an address
        // type explicitly.
        addressType_CB.setValue(null);

        // Each dropdown row renders as "value: description". Rows with a null item get null text,
        // so a recycled ListCell does not keep the label of the item it showed before.
        addressType_CB.setCellFactory(new Callback<ListView<OECDLegalAddressTypeEnumType>, ListCell<OECDLegalAddressTypeEnumType>>() {
                    @Override
                    public ListCell<OECDLegalAddressTypeEnumType> call(final ListView<OECDLegalAddressTypeEnumType> listView) {
                        ListCell<OECDLegalAddressTypeEnumType> cell = new ListCell<OECDLegalAddressTypeEnumType>() {
                            @Override
                            protected void updateItem(final OECDLegalAddressTypeEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                }
            );
    }

    /**
     * Fills the message type combo with all MessageTypeEnumType constants and no initial
     * selection. It uses the same value-plus-description cell rendering as the other fill methods.
     */
    public void fillMessageTypeCombo(final ComboBox<MessageTypeEnumType> messageTypeCombo) {
        messageTypeCombo.getItems().addAll(MessageTypeEnumType.values());
        messageTypeCombo.setValue(null);

        // Only the dropdown rows use this factory. The closed box's button cell is not given one
        // here, so the selected item shows with the ComboBox's default rendering.
        messageTypeCombo.setCellFactory(new Callback<ListView<MessageTypeEnumType>, ListCell<MessageTypeEnumType>>() {
                    @Override
                    public ListCell<MessageTypeEnumType> call(final ListView<MessageTypeEnumType> listView) {
                        ListCell<MessageTypeEnumType> cell = new ListCell<MessageTypeEnumType>() {
                            @Override
                            protected void updateItem(final MessageTypeEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                }
            );
    }

    /**
     * Fills the document type combo with every DocTypeIndicEnumType constant and leaves it
     * unselected. The chosen value is what a DocSpec would carry, and getDocumentType reads that
     * back from a loaded report.
     */
    public void fillDocumentTypeCombo(final ComboBox<DocTypeIndicEnumType> docTypeCombo) {
        docTypeCombo.getItems().addAll(DocTypeIndicEnumType.values());
        docTypeCombo.setValue(null);

        // The cells call t.value() and t.description(), so the enum must provide both methods for
        // this renderer to compile.
        docTypeCombo.setCellFactory(new Callback<ListView<DocTypeIndicEnumType>, ListCell<DocTypeIndicEnumType>>() {
                    @Override
                    public ListCell<DocTypeIndicEnumType> call(final ListView<DocTypeIndicEnumType> listView) {
                        ListCell<DocTypeIndicEnumType> cell = new ListCell<DocTypeIndicEnumType>() {
                            @Override
                            protected void updateItem(final DocTypeIndicEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                }
            );
    }

	/**
	 * The real write-and-validate work sits in exportPayloadChecked. It is passed as a lambda to
	 * ExportSequenceGuard.run together with the payload and the errors list, and this method
	 * returns whatever run returns.
	 */
	@Override
	public boolean exportPayload(final CNCRS payload, final File xmlPayload, final ArrayList<String> errors) {
		return ExportSequenceGuard.run(payload, errors, () -> exportPayloadChecked(payload, xmlPayload, errors));
	}

	/**
	 * Returns true only when the file was written and then passed schema validation. A null file
	 * writes nothing and returns false without adding any error entry.
	 */
	private boolean exportPayloadChecked(final CNCRS payload, final File xmlPayload,
			final ArrayList<String> errors) {
		boolean retVal = true;
		FileOutputStream ou = null;
		if (Objects.nonNull(xmlPayload)) {
			logger.debug("file selected: {}", xmlPayload.getAbsolutePath());
			try {
				JAXBContext context = JaxbCache.context(CNCRS.class);
				Marshaller m = context.createMarshaller();
				// Formatted output with an explicit UTF-8 encoding. The same charset goes into the
				// XML declaration and into the bytes written to the stream.
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
				// The character handler is installed before marshal is called, so it takes effect
				// for this write of the payload.
				JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
				// The stream is opened only after the marshaller is fully set up. If opening
				// throws FileNotFoundException, ou stays null, and the cleanup below then skips
				// both close and removal.
				ou = new FileOutputStream(xmlPayload);
				m.marshal(payload, ou);
				logger.debug("XML payload file generated {}", xmlPayload.getAbsolutePath());
			} catch (FileNotFoundException | JAXBException | RuntimeException e) {
				logger.error("Exception writing payload XML report file!", e);
				errors.add("Exception writing payload XML report file!" + "\n" + e.getLocalizedMessage());
				retVal = false;
			} finally {
				// ignoring error on close
				try {
					if (Objects.nonNull(ou)) {
						ou.close();
					}
				} catch (Exception e) {
					logger.error("ignored error closing file!", e);
				}
			}
			// Removal happens only when the stream was opened, that is, when this call created or
			// truncated the file and the write then failed. The file is handed to
			// IncompleteFiles.remove after it has been closed.
			if (!retVal && Objects.nonNull(ou)) {
				IncompleteFiles.remove(xmlPayload);
			}
		}
		logger.debug("Validating against schema: CN schema");
		// Validating
		if (retVal && !Objects.isNull(xmlPayload)) {
			ValidateXMLCmd validateCmd = new ValidateXMLCmd();
			// The validator gets the written file's path, the CN schema as both a classpath-style
			// path and a resources-relative path, and the shared errors list. Its isValid result
			// becomes the method's result.
			retVal = validateCmd.invoke(
                xmlPayload.getPath(),
                "/ch/section11/tr/xsd/crs/cn/CNCRS_XML_v1.0.xsd",
                "resources/xsd/crs/cn/CNCRS_XML_v1.0.xsd",
                errors
            ).isValid();
		} else {
			retVal = false;
		}
		return retVal;
	}

    /**
     * Reads the DocTypeIndic of the first account report in the first reporting group. A null
     * report or an empty group list returns null quietly. A first group with no account reports,
     * or a report without a DocSpec, throws inside the try; that is logged and also returns null.
     */
    public DocTypeIndicEnumType getDocumentType(final CNCRS aeoiReport) {
        DocTypeIndicEnumType retVal = null;
        try {
            if (Objects.nonNull(aeoiReport)
                    && Objects.nonNull(aeoiReport.getReportingGroup())
                    && aeoiReport.getReportingGroup().size() > 0) {

                retVal = aeoiReport.getReportingGroup().get(0)
                        .getAccountReport().get(0).getDocSpec().getDocTypeIndic();
            }
        }
        catch (Exception e ){
            logger.error("Cannot read document type", e);
        }

        return retVal;
    }

    /**
     * Builds a header from the caller's identifiers and message type. Each call uses a fresh
     * ObjectFactory, and the errors argument is not written to here.
     */
    public MessageHeaderType generateMessageHeader(final String reportID, final String fiID, final MessageTypeEnumType mTypeInd, final String messageRefID, final String reportingPeriod, final ArrayList<String> errors) {
        ObjectFactory oFac = new ObjectFactory();

        MessageHeaderType msgT = oFac.createMessageHeaderType();
        msgT.setFIID(fiID);
        msgT.setMessageRefId(messageRefID);
        msgT.setMessageTypeIndic(mTypeInd);
        msgT.setReportingID(reportID);
        // The reporting type is fixed to CRS whatever the other arguments are.
        msgT.setReportingType(ReportingTypeEnumType.CRS);
        // The reporting period string is handed to XMLUtils.convertToYear with a yyyy-MM-dd
        // pattern and the flag true, and the result becomes the header's reporting period.
        msgT.setReportingPeriod(XMLUtils.convertToYear(
            reportingPeriod,
            new SimpleDateFormat("yyyy-MM-dd"), true
        ));

        return msgT;
    }

    /**
     * Fills the name type combo with all OECDNameTypeEnumType constants and no selection. The
     * chosen value can be passed to generateNamePersonType or generateOrganisationPartyType as
     * nameType.
     */
    public void fillNameTypeCombo(final ComboBox<OECDNameTypeEnumType> nameType_CB) {
        nameType_CB.getItems().addAll(OECDNameTypeEnumType.values());
        nameType_CB.setValue(null);

        nameType_CB.setCellFactory(new Callback<ListView<OECDNameTypeEnumType>, ListCell<OECDNameTypeEnumType>>() {
                    @Override
                	public ListCell<OECDNameTypeEnumType> call(final ListView<OECDNameTypeEnumType> listView) {
                		ListCell<OECDNameTypeEnumType> cell = new ListCell<OECDNameTypeEnumType>() {
                            @Override
                            protected void updateItem(final OECDNameTypeEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                		return cell;
                	}
                }
			);
    }

    /**
     * Fills the account holder type combo. The selected constant is meant to be passed as
     * accHolderType to generateAccountReportType.
     */
    public void fillAccountHolderTypeCombox(final ComboBox<AccountHolderTypeEnumType> acctHolderType_CB) {
        acctHolderType_CB.getItems().addAll(AccountHolderTypeEnumType.values());
        acctHolderType_CB.setValue(null);

        acctHolderType_CB.setCellFactory(new Callback<ListView<AccountHolderTypeEnumType>, ListCell<AccountHolderTypeEnumType>>() {
                    @Override
                    public ListCell<AccountHolderTypeEnumType> call(final ListView<AccountHolderTypeEnumType> listView) {
                        ListCell<AccountHolderTypeEnumType> cell = new ListCell<AccountHolderTypeEnumType>() {
                            @Override
                            protected void updateItem(final AccountHolderTypeEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                }
            );
    }

    /**
     * Fills the gender combo with every GenderEnumType constant, starting empty.
     * generatePersonPartyType stores the selection as is, including null when nothing is chosen.
     */
    public void fillGenderTypeCombo(final ComboBox<GenderEnumType> genderType_CB) {
        genderType_CB.getItems().addAll(GenderEnumType.values());
        genderType_CB.setValue(null);

        genderType_CB.setCellFactory(new Callback<ListView<GenderEnumType>, ListCell<GenderEnumType>>() {
                    @Override
                    public ListCell<GenderEnumType> call(final ListView<GenderEnumType> listView) {
                        ListCell<GenderEnumType> cell = new ListCell<GenderEnumType>() {
                            @Override
                            protected void updateItem(final GenderEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                }
            );
    }

    /**
     * Fills the ID type combo. The selected IDTypeEnumType goes unchanged into the person's IDType
     * through generatePersonPartyType.
     */
    public void fillIDTypeCombo(final ComboBox<IDTypeEnumType> idType_CB) {
        idType_CB.getItems().addAll(IDTypeEnumType.values());
        idType_CB.setValue(null);

        idType_CB.setCellFactory(new Callback<ListView<IDTypeEnumType>, ListCell<IDTypeEnumType>>() {
                    @Override
                	public ListCell<IDTypeEnumType> call(final ListView<IDTypeEnumType> listView) {
                		ListCell<IDTypeEnumType> cell = new ListCell<IDTypeEnumType>() {
                            @Override
                            protected void updateItem(final IDTypeEnumType t, final boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                		return cell;
                	}
                }
			);
    }

    /**
     * Fills the account treatment combo. generateAccountReportType stores the selection as the
     * report's due-diligence indicator.
     */
    public void fillAccountTreatmentTypeCombobox(final ComboBox<AccountTreatmentType> acctTreatment_CB) {
        acctTreatment_CB.getItems().addAll(AccountTreatmentType.values());
        acctTreatment_CB.setValue(null);

        // The cell rendering matches the other combos: null or empty rows get null text, and all
        // other rows show value and description joined by a colon.
        acctTreatment_CB.setCellFactory(new Callback<ListView<AccountTreatmentType>, ListCell<AccountTreatmentType>>() {
                 @Override
                 public ListCell<AccountTreatmentType> call(final ListView<AccountTreatmentType> listView) {
                     ListCell<AccountTreatmentType> cell = new ListCell<AccountTreatmentType>() {
                         @Override
                         protected void updateItem(final AccountTreatmentType t, final boolean empty) {
                             super.updateItem(t, empty);
                             if (t != null) {
                                 setText(t.value() + ": " + t.description());
                             } else {
                                 setText(null);
                             }
                          }
                     };
                     return cell;
                 }
             }
         );
    }

    /**
     * Returns the report's account number, or the literal "No account number" when the report or
     * its number is null. The fallback is display text and never a real number.
     */
    public String getAcctHoldAccountNumber(final AccountReportType accountRec) {
        String retVal = "No account number";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountNumber())) {

            retVal = accountRec.getAccountNumber();
        }
        return retVal;
    }

    /**
     * An individual holder takes precedence when both parts are set. A report or holder with
     * neither part keeps the "No name" fallback.
     */
    public String getAcctHoldName(final AccountReportType accountRec) {
        String retVal = "No name";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = getIndividualName(indi);
            }
            else if (Objects.nonNull(orga)) {
                retVal = getOrganisationName(orga);
            }
        }
        return retVal;
    }

    /**
     * Formats the first name entry as "last, first". A missing last name prints as "<null>" and a
     * missing first name as "NFN". For example, last name X with no first name gives "X, NFN", and
     * an empty name list gives "No name".
     */
    public String getIndividualName(final PersonPartyType indi) {
        String retVal = "No name";
        if (Objects.nonNull(indi)){
            List<NamePersonType> names = indi.getName();
            if (Objects.nonNull(names) && !names.isEmpty()
                    && Objects.nonNull(names.get(0))) {
                retVal = (Objects.nonNull(names.get(0).getLastName())
                        ? names.get(0).getLastName()
                        : "<null>")
                        + ", "
                        + (Objects.nonNull(names.get(0).getFirstName())
                            ? names.get(0).getFirstName()
                            : "NFN");
            }
        }
        return retVal;
    }

    /**
     * Returns the EN organisation name of the first name entry. The field is read directly, so the
     * result is null when that entry has no EN name, rather than the "No name" fallback.
     */
    public String getOrganisationName(final OrganisationPartyType orga) {
        String retVal = "No name";
        if (Objects.nonNull(orga)) {
            List<NameOrganisationType> names = orga.getName();
            if (Objects.nonNull(names)
                    && !names.isEmpty()
                    && Objects.nonNull(names.get(0))) {

                retVal = names.get(0).organisationNameEN;
            }
        }
        return retVal;
    }

    /**
     * Returns the value of the first TIN of the individual holder, or of the organisation holder
     * when there is no individual. Empty lists or a null first entry keep "No TIN", but a first
     * entry with a null value returns null.
     */
    public String getAcctHoldTIN(final AccountReportType accountRec) {
        String retVal = "No TIN";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                List<INType> tinList = indi.getTIN();
                if (Objects.nonNull(tinList)
                        && !tinList.isEmpty()
                        && Objects.nonNull(tinList.get(0))) {

                    retVal = tinList.get(0).getValue();
                }
            }
            else if (Objects.nonNull(orga)) {
                List<INType> inList = orga.getTIN();
                if (Objects.nonNull(inList)
                        && !inList.isEmpty()
                        && Objects.nonNull(inList.get(0))) {

                    retVal = inList.get(0).getValue();
                }
            }
        }
        return retVal;
    }

    /**
     * Reports which holder part is populated, checking the individual first. For example, a holder
     * with both parts set reports "Individual".
     */
    public String getAcctHoldAccountType(final AccountReportType accountRec) {
        String retVal = "Not set";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = "Individual";
            }
            else if (Objects.nonNull(orga)) {
                retVal = "Organisation";
            }
        }
        return retVal;
    }

    /**
     * Formats balance and currency as one string, for example a value of 1500.00 with a currency
     * whose value() is CNY gives "1500.00 CNY". The account holder must also be non-null,
     * otherwise "Not set" is returned even when a balance exists.
     */
    public String getAcctHoldBalance(final AccountReportType accountRec) {
        String retVal = "Not set";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())
                && Objects.nonNull(accountRec.getAccountBalance())
                && Objects.nonNull(accountRec.getAccountBalance().getValue())
                && Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {

            retVal = accountRec.getAccountBalance().getValue().toString() + " " + accountRec.getAccountBalance().getCurrCode().value();
        }
        return retVal;
    }

    /**
     * A null list yields null, not an empty list. Null elements become null entries, because
     * convert returns null for them.
     */
    public List<PaymentType> convertPaymentList(final List<ch.section11.tr.crs.PaymentType> paymentList) {
        List<PaymentType> retVal = null;
        if (Objects.nonNull(paymentList)) {
            retVal = new ArrayList<>();
            for (ch.section11.tr.crs.PaymentType p : paymentList) {
                retVal.add(convert(p));
            }
        }
        return retVal;
    }

    /**
     * Builds the CN payment by converting the amount and the payment type separately; either may
     * end up null when its source is null.
     */
    public PaymentType convert(final ch.section11.tr.crs.PaymentType p) {
        if (Objects.nonNull(p)) {
            ObjectFactory oFac = new ObjectFactory();
            PaymentType retVal = oFac.createPaymentType();
            retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
            retVal.setPaymentType(convert(p.getType()));
            return retVal;
        }
        return null;
    }

    /**
     * Maps by the constant's value string. Unlike the enum conversions further down, a failure of
     * fromValue here is not caught.
     */
    private PaymentTypeEnumType convert(final CrsPaymentTypeEnumType type) {
        if (Objects.nonNull(type)) {
            return PaymentTypeEnumType.fromValue(type.value());
        }
        return null;
    }

    /**
     * Copies the BigDecimal amount reference unchanged and maps the currency code through its
     * value string.
     */
    public MonAmntType convert(final ch.section11.tr.crs.MonAmntType aB) {
        if (Objects.nonNull(aB)) {
            ObjectFactory oFac = new ObjectFactory();
            MonAmntType retVal = oFac.createMonAmntType();
            retVal.setCurrCode(convert(aB.getCurrCode()));
            retVal.setValue(aB.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Currency codes are matched by value string, so a code that exists in the generic model but
     * not in CurrCodeType fails inside fromValue, with nothing caught here.
     */
    public CurrCodeType convert(final ch.section11.tr.crs.CurrCodeType currCode) {
        if (Objects.nonNull(currCode)) {
            return CurrCodeType.fromValue(currCode.value());
        }
        return null;
    }

    /**
     * Always returns a list, which is empty for null input. Persons that convert to null are left
     * out, so the result can be shorter than the input.
     */
    public List<ControllingPersonType> convertCtrlPersList(final List<ch.section11.tr.crs.ControllingPersonType> cppList) {
        List<ControllingPersonType> retVal = new ArrayList<>();
        if (Objects.nonNull(cppList)) {
            for (ch.section11.tr.crs.ControllingPersonType cp : cppList) {
                ControllingPersonType converted = convert(cp);
                if (Objects.nonNull(converted)) {
                    retVal.add(converted);
                }
            }
        }
        return retVal;
    }

    /**
     * Only the controlling person type and the individual part are carried over. A source without
     * an individual gives an object that holds at most the type.
     */
    private ControllingPersonType convert(final ch.section11.tr.crs.ControllingPersonType cp) {
        if (Objects.isNull(cp)) {
            return null;
        }
        ObjectFactory oFac = new ObjectFactory();
        ControllingPersonType retVal = oFac.createControllingPersonType();
        // If the type has no CN counterpart, the failure is logged, the type stays unset and the
        // rest of the person is still converted.
        if (Objects.nonNull(cp.getCtrlgPersonType())) {
            try {
                retVal.setCtrlgPersonType(CtrlgPersonTypeType.fromValue(cp.getCtrlgPersonType().value()));
            }
            catch (Exception e) {
                logger.error("cannot convert controlling person type: {}", cp.getCtrlgPersonType().value());
            }
        }

        ch.section11.tr.crs.PersonPartyType indi = cp.getIndividual();
        if (Objects.nonNull(indi)) {
            // Every collection below is filtered the same way: elements that convert to null are
            // skipped instead of added as empty entries.
            for (ch.section11.tr.crs.NamePersonType name : indi.getName()) {
                NamePersonType n = convert(name);
                if (Objects.nonNull(n)) {
                    retVal.getName().add(n);
                }
            }

            for (ch.section11.tr.crs.CountryCodeType cc : indi.getResCountryCode()) {
                CountryCodeType c = convert(cc);
                if (Objects.nonNull(c)) {
                    retVal.getResCountryCode().add(c);
                }
            }

            for (ch.section11.tr.crs.CountryCodeType cc : indi.getNationality()) {
                CountryCodeType c = convert(cc);
                if (Objects.nonNull(c)) {
                    retVal.getNationality().add(c);
                }
            }

            // TINs whose value fails nonNullNonEmpty are dropped. The issuing country goes through
            // the CountryCodeType conversion, which gives null for codes it cannot map.
            for (TINType tin : indi.getTIN()) {
                if (Objects.nonNull(tin)
                        && nonNullNonEmpty(tin.getValue())) {

                    INType in = oFac.createINType();
                    in.setValue(tin.getValue());
                    in.setIssuedBy(convert(tin.getIssuedBy()));
                    retVal.getTIN().add(in);
                }
            }
            // Birth info is converted even when null; the BirthInfo convert then returns null and
            // the field stays empty.
            retVal.setBirthInfo(convert(indi.getBirthInfo()));
            for (ch.section11.tr.crs.AddressType address : indi.getAddress()) {
                AddressType a = convert(address);
                if (Objects.nonNull(a)) {
                    retVal.getAddress().add(a);
                }
            }

            // The explanation passes through convertZeroLengthToNull before it is stored.
            retVal.setExplanation(convertZeroLengthToNull(indi.getExplanation()));
        }

        return retVal;
    }

    /**
     * Rebuilds a generic address as a CN address whose text goes into the EN wrapper. It returns
     * null when neither fixed nor free EN data nor a country code came through.
     */
    private AddressType convert(final ch.section11.tr.crs.AddressType address) {
        if (Objects.isNull(address)) {
            return null;
        }
        ObjectFactory oFac = new ObjectFactory();
        AddressType retVal = oFac.createAddressType();
        // The EN wrapper is only attached once something has been copied into
        // it, so no empty `<AddressEN/>` is emitted.
        AddressType.AddressEN en = oFac.createAddressTypeAddressEN();
        boolean hasContent = false;

        // The source address is a list of JAXB elements told apart by their local name. Elements
        // other than CountryCode, AddressFix and AddressFree are ignored, and a repeated element
        // overwrites the earlier one.
        for (final JAXBElement<?> address_list : address.getContent()) {

            String local = address_list.getName().getLocalPart();

            if ("CountryCode".equals(local)
                    && Objects.nonNull(address_list.getValue())) {

                // The country code is stored as its value string and is not mapped through
                // CountryCodeType.
                retVal.setCountryCode(
                    ((ch.section11.tr.crs.CountryCodeType) address_list.getValue()).value()
                );
            }
            else if ("AddressFix".equals(local)
                    && Objects.nonNull(address_list.getValue())) {

                en.setAddressFixEN(convert((AddressFixType) address_list.getValue()));
                hasContent = true;
            }
            else if ("AddressFree".equals(local)
                    && Objects.nonNull(address_list.getValue())
                    && nonNullNonEmpty(address_list.getValue().toString())) {

                en.setAddressFreeEN(address_list.getValue().toString());
                hasContent = true;
            }
        }
        if (hasContent) {
            retVal.setAddressEN(en);
        }

        // A legal address type without a CN counterpart is logged and left unset. This does not on
        // its own stop the address from being dropped below.
        if (Objects.nonNull(address.getLegalAddressType())) {
            try {
                retVal.setLegalAddressType(
                    OECDLegalAddressTypeEnumType.fromValue(address.getLegalAddressType().value())
                );
            }
            catch (Exception e) {
                logger.error("cannot convert legal address type: {}", address.getLegalAddressType().value());
            }
        }
        // An address without any content and without a country code is dropped.
        if (!hasContent && !Objects.nonNull(retVal.getCountryCode())) {
            return null;
        }
        return retVal;
    }

    /**
     * A null list yields null. Null elements become null entries, because the single-element
     * convert returns null for them.
     */
    public List<INType> convertINList(final List<OrganisationINType> tinList) {
        if (Objects.nonNull(tinList)) {
            ArrayList<INType> retVal = new ArrayList<>();
            for (OrganisationINType nO : tinList) {
                retVal.add(convert(nO));
            }
            return retVal;
        }
        return null;
    }

    /**
     * The value and issuing country are always copied. A type string that INEnumType cannot map is
     * logged and the type left unset, so the identifier is kept without a type.
     */
    private INType convert(final OrganisationINType nO) {
        if (Objects.nonNull(nO)) {
            ObjectFactory oFac = new ObjectFactory();
            INType retVal = oFac.createINType();
            if (nonNullNonEmpty(nO.getINType())) {
                try {
                    retVal.setInType(INEnumType.fromValue(nO.getINType()));
                }
                catch (Exception e) {
                    logger.error("cannot convert: {}", nO.getINType());
                }
            }
            retVal.setIssuedBy(convert(nO.getIssuedBy()));
            retVal.setValue(nO.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Returns null for a null or blank code and for a code CountryCodeType cannot map; the latter
     * is logged. Callers rely on this null to skip entries.
     */
    private CountryCodeType convert(final ch.section11.tr.crs.CountryCodeType currCode) {
        CountryCodeType retVal = null;
        if (Objects.nonNull(currCode)
                && nonNullNonEmpty(currCode.value())) {

            try {
                retVal = CountryCodeType.fromValue(currCode.value());
            }
            catch (Exception e) {
                logger.error("cannot convert: {}", currCode.value());
            }
        }
        return retVal;
    }

    /**
     * Assembles an account report from prepared parts. Payment and controlling person lists are
     * appended only when non-null, and the holder is built here from indi or orga.
     */
    public AccountReportType generateAccountReportType(final String accountNumber, final MonAmntType accountBalance,
                                                       final Boolean isClosed, final Boolean isSelfCert,
                                                       final AccountTreatmentType acctTreatT,
                                                       final List<PaymentType> paymentsList,
                                                       final PersonPartyType indi, final OrganisationPartyType orga,
                                                       final List<ControllingPersonType> conPersList,
                                                       final DocSpecType docSpec,
                                                       final AccountHolderTypeEnumType accHolderType,
                                                       final String openingFIName,
                                                       final ArrayList<String> errorMessages) {

        ObjectFactory oFac = new ObjectFactory();
        AccountReportType accRep = oFac.createAccountReportType();
        accRep.setAccountBalance(accountBalance);
        accRep.setAccountHolderType(accHolderType);
        accRep.setAccountNumber(accountNumber);
        // The closed and self-certification flags are stored as strings: Boolean.TRUE becomes
        // "true", and both FALSE and null become "false".
        accRep.setClosedAccount(Objects.nonNull(isClosed) ? isClosed.toString() : "false");
        accRep.setDocSpec(docSpec);
        accRep.setDueDiligenceInd(acctTreatT);
        accRep.setOpeningFIName(openingFIName);
        accRep.setSelfCertification(Objects.nonNull(isSelfCert) ? isSelfCert.toString() : "false");

        if (Objects.nonNull(paymentsList)) {
            accRep.getPayment().addAll(paymentsList);
        }
        if (Objects.nonNull(conPersList)) {
            accRep.getControllingPerson().addAll(conPersList);
        }

        // The holder object is always set. When both parties are given, only the individual is
        // kept; when both are null, the holder is empty.
        AccountHolderType accHolder = oFac.createAccountHolderType();
        if (Objects.nonNull(indi)) {
            accHolder.setIndividual(indi);
        }
        else if (Objects.nonNull(orga)) {
            accHolder.setOrganisation(orga);
        }
        accRep.setAccountHolder(accHolder);

        return accRep;
    }

    /**
     * Builds an identifier from raw strings. The value passes through convertZeroLengthToNull, and
     * a type string that INEnumType cannot map is logged and left unset.
     */
    public INType generateINType(final String value, final CountryCodeType issuedBy, final String inType) {
        ObjectFactory oFac = new ObjectFactory();
        INType retVal = oFac.createINType();
        retVal.setValue(convertZeroLengthToNull(value));
        retVal.setIssuedBy(issuedBy);
        if (nonNullNonEmpty(inType)) {
            try {
                retVal.setInType(INEnumType.fromValue(inType));
            } catch (Exception e) {
                logger.error("Cannot convert: {}", inType);
            }
        }
        return retVal;
    }

    /**
     * Wrapper elements such as first name, last name and name prefix are unwrapped to their string
     * values. General suffix and preceding title are copied as they are.
     */
    public  NamePersonType convert(final ch.section11.tr.crs.NamePersonType name) {
        NamePersonType retVal = null;
        if (Objects.nonNull(name)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createNamePersonType();
            retVal.setFirstName(Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue() : null);
            retVal.setGeneralSuffix(name.getGeneralSuffix());
            retVal.setLastName(Objects.nonNull(name.getLastName()) ? name.getLastName().getValue() : null);
            retVal.setNamePrefix(Objects.nonNull(name.getNamePrefix()) ? name.getNamePrefix().getValue() : null);
            retVal.setNameType(convert(name.getNameType()));
            retVal.setPrecedingTitle(name.getPrecedingTitle());

            // Middle names are filtered by convertNameList. Generation identifiers, suffixes and
            // titles are copied without filtering.
            if (Objects.nonNull(name.getMiddleName())) {
                retVal.getMiddleName().addAll(convertNameList(name.getMiddleName()));
            }
            if (Objects.nonNull(name.getGenerationIdentifier())) {
                retVal.getGenerationIdentifier().addAll(name.getGenerationIdentifier());
            }
            if (Objects.nonNull(name.getSuffix())) {
                retVal.getSuffix().addAll(name.getSuffix());
            }
            if (Objects.nonNull(name.getTitle())) {
                retVal.getTitle().addAll(name.getTitle());
            }
        }
        return retVal;
    }

    /**
     * Returns a new list of the middle name strings, skipping null entries and entries whose value
     * fails nonNullNonEmpty. A null source list gives an empty list.
     */
    private ArrayList<String> convertNameList(final List<ch.section11.tr.crs.NamePersonType.MiddleName> middleName) {
        ArrayList<String> retVal = new ArrayList<>();

        if (Objects.nonNull(middleName)) {
            for (ch.section11.tr.crs.NamePersonType.MiddleName mN : middleName) {
                if (Objects.nonNull(mN)
                        && nonNullNonEmpty(mN.getValue())) {

                    retVal.add(mN.getValue());
                }
            }
        }
        return retVal;
    }

    /**
     * Maps the name type by value string. A blank source value or one that cannot be mapped gives
     * null, and the failed mapping is logged.
     */
    private OECDNameTypeEnumType convert(final ch.section11.tr.crs.OECDNameTypeEnumType nameType) {
        OECDNameTypeEnumType retVal = null;
        if (Objects.nonNull(nameType)
                && nonNullNonEmpty(nameType.value())) {

            try {
                retVal = OECDNameTypeEnumType.fromValue(nameType.value());
            } catch (Exception e) {
                logger.error("Cannot convert: {}", nameType.value());
            }
        }
        return retVal;
    }

    /**
     * Copies the fixed address into the EN variant field by field, with the city going to CityEN.
     * Strings are passed through as they are, blank ones included.
     */
    public AddressFixENType convert(final AddressFixType crsAddress) {
        AddressFixENType retVal = null;
        if (Objects.nonNull(crsAddress)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createAddressFixENType();
            retVal.setBuildingIdentifier(crsAddress.getBuildingIdentifier());
            retVal.setCityEN(crsAddress.getCity());
            retVal.setCountrySubentity(crsAddress.getCountrySubentity());
            retVal.setDistrictName(crsAddress.getDistrictName());
            retVal.setFloorIdentifier(crsAddress.getFloorIdentifier());
            retVal.setPOB(crsAddress.getPOB());
            retVal.setPostCode(crsAddress.getPostCode());
            retVal.setStreet(crsAddress.getStreet());
            retVal.setSuiteIdentifier(crsAddress.getSuiteIdentifier());
        }
        return retVal;
    }

    /**
     * Carries over only city, district name, post code and country subentity, which becomes the
     * province. Street, PO box, building, suite and floor are not part of the CN fixed address
     * built here.
     */
    public AddressFixCNType convertCNAddress(final AddressFixType crsAddress) {
        AddressFixCNType retVal = null;
        if (Objects.nonNull(crsAddress)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createAddressFixCNType();
            retVal.setCityCN(crsAddress.getCity());
            retVal.setDistrictName(crsAddress.getDistrictName());
            retVal.setPostCode(crsAddress.getPostCode());
            retVal.setProvince(crsAddress.getCountrySubentity());

        }
        return retVal;
    }

    /**
     * The birth date reference and the city are copied as they are; the country information is
     * converted separately and can be null.
     */
    public BirthInfoType convert(final ch.section11.tr.crs.PersonPartyType.BirthInfo crsBirthInfo) {
        BirthInfoType retVal = null;
        if (Objects.nonNull(crsBirthInfo)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createBirthInfoType();
            retVal.setBirthDate(crsBirthInfo.getBirthDate());
            retVal.setCity(crsBirthInfo.getCity());
            retVal.setCountryInfo(convert(crsBirthInfo.getCountryInfo()));
        }
        return retVal;
    }

    /**
     * The former country name is copied even when a country code is also present; this differs
     * from generateBirthInfo, which sets only one of the two.
     */
    private BirthInfoType.CountryInfo convert(final ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo countryInfo) {
        BirthInfoType.CountryInfo retVal = null;
        if (Objects.nonNull(countryInfo)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createBirthInfoTypeCountryInfo();
            retVal.setCountryCode(convert(countryInfo.getCountryCode()));
            retVal.setFormerCountryName(countryInfo.getFormerCountryName());
        }
        return retVal;
    }

    /**
     * Builds a person from prepared parts, cleaning explanation, ID number and phone number with
     * convertZeroLengthToNull. Name, nationality, residence and TIN collections are added only
     * when non-null.
     */
    public PersonPartyType generatePersonPartyType(final List<INType> tinList, final AddressType address, final NamePersonType name,
                                                   final GenderEnumType gender, final String phoneNo, final String idNumber, final IDTypeEnumType idType,
                                                   final Collection<? extends CountryCodeType> residenceCd, final Collection<? extends CountryCodeType> nationalities,
                                                   final BirthInfoType birthInfo, final String explanation, final OECDLegalAddressTypeEnumType legalAddressType) {
        PersonPartyType retVal = null;

        ObjectFactory oFac = new ObjectFactory();
        retVal = oFac.createPersonPartyType();
        retVal.setBirthInfo(birthInfo);
        retVal.setExplanation(convertZeroLengthToNull(explanation));
        retVal.setGender(gender);
        retVal.setIDNumber(convertZeroLengthToNull(idNumber));
        retVal.setIDType(idType);
        retVal.setPhoneNo(convertZeroLengthToNull(phoneNo));
        // The address is added without a null check, so the address list always holds exactly one
        // entry, which may be null.
        retVal.getAddress().add(address);
        if (Objects.nonNull(name)) {
            retVal.getName().add(name);
        }
        if (Objects.nonNull(nationalities)) {
            retVal.getNationality().addAll(nationalities);
        }
        if (Objects.nonNull(residenceCd)) {
             retVal.getResCountryCode().addAll(residenceCd);
        }
        if (Objects.nonNull(tinList)) {
                retVal.getTIN().addAll(tinList);
        }

        return retVal;
    }

    /**
     * Builds the address from separate CN and EN parts, then delegates to the overload above with
     * that address.
     */
    public PersonPartyType generatePersonPartyType(final List<INType> tinList, final String freeAddress,
                                                   final AddressFixENType enFixAddress, final String cnFreeAddress,
                                                   final AddressFixCNType cnFixAddress, final NamePersonType name,
                                                   final CountryCodeType addressCountryCd, final GenderEnumType gender,
                                                   final String phoneNo, final String idNumber, final IDTypeEnumType idType,
                                                   final Collection<? extends CountryCodeType> residenceCd,
                                                   final Collection<? extends CountryCodeType> nationalities, final BirthInfoType birthInfo,
                                                   final String explanation, final OECDLegalAddressTypeEnumType legalAddressType) {

        ObjectFactory oFac = new ObjectFactory();
        AddressType address = oFac.createAddressType();
        // The CN wrapper is created when there is either non-blank free CN text or a fixed CN
        // address. Its free text still goes through convertZeroLengthToNull in case only the fixed
        // part was given.
        if (nonNullNonEmpty(cnFreeAddress)
                    || Objects.nonNull(cnFixAddress)) {

            AddressType.AddressCN cnAddressT = oFac.createAddressTypeAddressCN();
            cnAddressT.setAddressFreeCN(convertZeroLengthToNull(cnFreeAddress));
            cnAddressT.setAddressFixCN(cnFixAddress);
            address.setAddressCN(cnAddressT);
        }
        // The EN wrapper follows the same rule. With no EN input at all, the address carries no EN
        // element.
        if (nonNullNonEmpty(freeAddress)
                    || Objects.nonNull(enFixAddress)) {

            AddressType.AddressEN enAddressT = oFac.createAddressTypeAddressEN();
            enAddressT.setAddressFreeEN(convertZeroLengthToNull(freeAddress));
            enAddressT.setAddressFixEN(enFixAddress);
            address.setAddressEN(enAddressT);
        }
        // The country code is stored as its value string. A null code leaves it unset rather than
        // failing.
        if (Objects.nonNull(addressCountryCd)) {
            address.setCountryCode(addressCountryCd.value());
        }
        address.setLegalAddressType(legalAddressType);

        return generatePersonPartyType(tinList, address, name, gender, phoneNo, idNumber, idType, residenceCd,
                nationalities, birthInfo, explanation, legalAddressType);
    }

    /**
     * Builds an organisation with one name entry and one address entry. The address wrappers
     * appear only for the languages that have data.
     */
    public OrganisationPartyType generateOrganisationPartyType(final String enName, final String cnName, final OECDNameTypeEnumType nameType,
                                                               final String phoneNo, final Collection<? extends CountryCodeType> residenceCd,
                                                               final List<INType> tinList, final AddressFixENType enFixAddress, final String enFreeAddress,
                                                               final AddressFixCNType cnFixAddress, final String cnFreeAddress, final CountryCodeType addressCountryCd,
                                                               final OECDLegalAddressTypeEnumType legalAddressType, final String explanation) {

        OrganisationPartyType retVal = null;
        ObjectFactory oFac = new ObjectFactory();
        retVal = oFac.createOrganisationPartyType();
        retVal.setExplanation(convertZeroLengthToNull(explanation));
        retVal.setPhoneNo(convertZeroLengthToNull(phoneNo));

        // The name entry is always added, even when both names are blank. Each name passes through
        // convertZeroLengthToNull first.
        NameOrganisationType orgName = oFac.createNameOrganisationType();
        orgName.setNameType(nameType);
        orgName.setOrganisationNameCN(convertZeroLengthToNull(cnName));
        orgName.setOrganisationNameEN(convertZeroLengthToNull(enName));
        retVal.getName().add(orgName);

        // The address follows the same CN and EN wrapper rules as generatePersonPartyType and is
        // added even when it ends up empty.
        AddressType address = oFac.createAddressType();
        if (nonNullNonEmpty(cnFreeAddress)
                    || Objects.nonNull(cnFixAddress) ) {

            AddressType.AddressCN cnAddressT = oFac.createAddressTypeAddressCN();
            cnAddressT.setAddressFreeCN(convertZeroLengthToNull(cnFreeAddress));
            cnAddressT.setAddressFixCN(cnFixAddress);
            address.setAddressCN(cnAddressT);
        }
        if (nonNullNonEmpty(enFreeAddress)
                    || Objects.nonNull(enFixAddress) ) {

            AddressType.AddressEN enAddressT = oFac.createAddressTypeAddressEN();
            enAddressT.setAddressFreeEN(convertZeroLengthToNull(enFreeAddress));
            enAddressT.setAddressFixEN(enFixAddress);
            address.setAddressEN(enAddressT);
        }
        if (Objects.nonNull(addressCountryCd)) {
            address.setCountryCode(addressCountryCd.value());
        }
        address.setLegalAddressType(legalAddressType);
        retVal.getAddress().add(address);

        if (Objects.nonNull(residenceCd)) {
            retVal.getResCountryCode().addAll(residenceCd);
        }
        if (Objects.nonNull(tinList)) {
            retVal.getTIN().addAll(tinList);
        }

    return retVal;
    }

    /**
     * Builds a name from form strings. Single values pass through convertZeroLengthToNull, and the
     * multi-valued fields are split on "/" with one entry per piece.
     */
    public NamePersonType generateNamePersonType(final String firstName, final String generalSuffix, final String lastName,
                                                 final String namePrefix, final OECDNameTypeEnumType nameType, final String precTitel,
                                                 final String genIdentifierName, final String accMiddleName, final String suffix,
                                                 final String title, final String cnName) {
        ObjectFactory objF = new ObjectFactory();
        NamePersonType nameT = objF.createNamePersonType();

        nameT.setFirstName(convertZeroLengthToNull(firstName));
        nameT.setGeneralSuffix(convertZeroLengthToNull(generalSuffix));
        nameT.setLastName(convertZeroLengthToNull(lastName));
        nameT.setNameCN(convertZeroLengthToNull(cnName));
        nameT.setNamePrefix(convertZeroLengthToNull(namePrefix));
        nameT.setNameType(nameType);
        nameT.setPrecedingTitle(convertZeroLengthToNull(precTitel));

        // Java's split drops trailing empty pieces but keeps leading ones. For example, "A/B" adds
        // "A" and "B", "A/" adds only "A", and "/A" adds "" and then "A".
        if (nonNullNonEmpty(genIdentifierName)) {
            String genIdentifier[] = genIdentifierName.split("/");
            for (String string : genIdentifier) {
                nameT.getGenerationIdentifier().add(string);
            }
        }
        if (nonNullNonEmpty(accMiddleName)) {
            String middleName[] = accMiddleName.split("/");
            for (String string : middleName) {
                nameT.getMiddleName().add(string);
            }
        }
        if (nonNullNonEmpty(suffix)) {
            String sf[] = suffix.split("/");
            for (String string : sf) {
                nameT.getSuffix().add(string);
            }
        }
        if (nonNullNonEmpty(title)) {
            String titles[] = title.split("/");
            for (String string : titles) {
                nameT.getTitle().add(string);
            }
        }

        return nameT;
    }

    /**
     * bCity takes precedence over bCitySub. For example, a blank bCity with bCitySub "North"
     * stores "North" as the city. A blank former country name counts as absent.
     */
    public BirthInfoType generateBirthInfo(final XMLGregorianCalendar birthDate, final String bCity, final String bCitySub,
                                           final CountryCodeType bCtryCd, final String bFrmrCtryNaem) {
        ObjectFactory objF = new ObjectFactory();
        BirthInfoType retVal = objF.createBirthInfoType();
        retVal.setBirthDate(birthDate);
        retVal.setCity(convertZeroLengthToNull(nonNullNonEmpty(bCity) ? bCity : bCitySub));
        String formerName = convertZeroLengthToNull(bFrmrCtryNaem);
        // CountryInfo is created only when a code or a former name is present. When both are
        // given, only the country code is stored and the former name is discarded.
        if (Objects.nonNull(bCtryCd)
                || Objects.nonNull(formerName)) {

            BirthInfoType.CountryInfo cInfo = objF.createBirthInfoTypeCountryInfo();
            if (Objects.nonNull(bCtryCd)) {
                cInfo.setCountryCode(bCtryCd);
            }
            else {
                cInfo.setFormerCountryName(formerName);
            }
            retVal.setCountryInfo(cInfo);
        }

        return retVal;
    }

    /**
     * Builds an address from flat form fields. Both fixed parts are always built, but each is
     * attached only when at least one of its own fields passes nonNullNonEmpty.
     */
    public AddressType generateAddressType(final String accStreet, final String accPoBox, final String accPostCode,
                                           final String accBuildingIdentifier, final String accSuiteIdentifier, final String accFloorIdentifier,
                                           final String accCountrySubentity,final String accCity, final String accDistrictName,
                                           final String accAddressCountryCd, final String accFreeAddress,
                                           final String provinceCN, final String districtCN, final String prostCodeCN, final String cityCN,
                                           final String accFreeAddressCN, final OECDLegalAddressTypeEnumType addressType) {
        ObjectFactory oFac = new ObjectFactory();
        AddressType retVal = oFac.createAddressType();
        // The fields are copied as they are, blank strings included. Whether this fixed part is
        // used is decided later by hasFixEN.
        AddressFixENType fixEN = null;
        fixEN = oFac.createAddressFixENType();
        fixEN.setBuildingIdentifier(accBuildingIdentifier);
        fixEN.setCityEN(accCity);
        fixEN.setCountrySubentity(accCountrySubentity);
        fixEN.setDistrictName(accDistrictName);
        fixEN.setFloorIdentifier(accFloorIdentifier);
        fixEN.setPOB(accPoBox);
        fixEN.setPostCode(accPostCode);
        fixEN.setStreet(accStreet);
        fixEN.setSuiteIdentifier(accSuiteIdentifier);

         AddressFixCNType fixCN = oFac.createAddressFixCNType();
         fixCN.setCityCN(cityCN);
         fixCN.setDistrictName(districtCN);
         fixCN.setPostCode(prostCodeCN);
         fixCN.setProvince(provinceCN);

        // The EN / CN address wrappers are only set when the caller supplied
        // some address data for them.
        boolean hasFixEN = nonNullNonEmpty(accCity)
                || nonNullNonEmpty(accStreet)
                || nonNullNonEmpty(accPostCode)
                || nonNullNonEmpty(accPoBox)
                || nonNullNonEmpty(accBuildingIdentifier)
                || nonNullNonEmpty(accSuiteIdentifier)
                || nonNullNonEmpty(accFloorIdentifier)
                || nonNullNonEmpty(accCountrySubentity)
                || nonNullNonEmpty(accDistrictName);
        // The CN test covers city, district, post code and province only. For example, only cityCN
        // set gives an AddressCN holding the fixed CN part and no free text.
        boolean hasFixCN = nonNullNonEmpty(cityCN)
                || nonNullNonEmpty(districtCN)
                || nonNullNonEmpty(prostCodeCN)
                || nonNullNonEmpty(provinceCN);
        // Free CN text alone is enough to create the CN wrapper. The fixed part is then left null
        // instead of attaching an all-empty fixCN.
        if (hasFixCN || nonNullNonEmpty(accFreeAddressCN)) {
            AddressType.AddressCN cnAddress = oFac.createAddressTypeAddressCN();
            cnAddress.setAddressFixCN(hasFixCN ? fixCN : null);
            cnAddress.setAddressFreeCN(convertZeroLengthToNull(accFreeAddressCN));
            retVal.setAddressCN(cnAddress);
        }
        // Likewise, free EN text alone creates the EN wrapper without a fixed part. With no EN
        // field and no free EN text, the address has no EN element.
        if (hasFixEN || nonNullNonEmpty(accFreeAddress)) {
            AddressType.AddressEN enAddress = oFac.createAddressTypeAddressEN();
            enAddress.setAddressFixEN(hasFixEN ? fixEN : null);
            enAddress.setAddressFreeEN(convertZeroLengthToNull(accFreeAddress));
            retVal.setAddressEN(enAddress);
        }

        // The country code string is stored as passed, null or blank included, with no mapping or
        // check.
        retVal.setCountryCode(accAddressCountryCd);
        retVal.setLegalAddressType(addressType);
        return retVal;
    }

    /**
     * Wraps amount and currency in a new MonAmntType. Null arguments are stored as null and not
     * rejected.
     */
    public PaymentType generatePaymentType(final PaymentTypeEnumType type, final BigDecimal amount, final CurrCodeType payCur) {
        ObjectFactory oFac = new ObjectFactory();
        PaymentType retVal = oFac.createPaymentType();
        MonAmntType pAmount = oFac.createMonAmntType();
        pAmount.setCurrCode(payCur);
        pAmount.setValue(amount);

        retVal.setPaymentAmnt(pAmount);
        retVal.setPaymentType(type);

        return retVal;
    }
}
