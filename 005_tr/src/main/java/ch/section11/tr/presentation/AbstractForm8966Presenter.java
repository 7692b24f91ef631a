/*
 * Base for the Form 8966 presenters, giving them shared DocSpec handling, code field conversion
 * and DocRefID generation. The country and currency helpers translate between text fields and the
 * generated enum types by delegating to CountryFields, so parsing and validity rules live in one
 * place. setDocRefID reads the FI flag, the MessageRefID and the running number from the manager's
 * Form 8966 presenter. It builds an ID from the reporting FI's TIN or, failing that, a sponsor's,
 * and writes the advanced counter back to that presenter.
 */
package ch.section11.tr.presentation;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
import ch.section11.tr.fatca2.CorOrganisationLinkManager;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;

import java.util.List;
import java.util.Objects;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractForm8966Presenter extends AbstractPresenter implements Initializable, Validateable {

	static final Logger logger = LoggerFactory.getLogger(AbstractForm8966Presenter.class);

	@Inject
	protected FatcaXML2Helper fatca2Helper;

	@Inject
	protected Fatca2Utils fatca2Utils;

	@Inject
	protected CorOrganisationLinkManager linkManager;

	/**
	 * Setzt die generierte DocRefID im DocSpec. Fehlt DocSpec oder DocRefID, bleibt das DocSpec
	 * unveraendert: es wird eine Warnung geloggt und der Lauf als uebersprungen vermerkt.
	 *
	 * @param docSpec DocSpec des Empfaengers
	 * @param docRefId generierte DocRefID (oder null)
	 * @return true wenn eine DocRefID gesetzt wurde
	 */
	protected static boolean setGeneratedDocRefId(DocSpecType docSpec, String docRefId) {
		// An empty string counts as missing just like null, so no blank DocRefID is written into
		// the DocSpec.
		if (Objects.isNull(docSpec) || Objects.isNull(docRefId) || docRefId.isEmpty()) {
			logger.warn("No DocRefID generated: a TIN filer needs the ISO numeric code of its residence country (not XX)");
			FatcaDocRefIdRun.skipped();
			return false;
		}
		docSpec.setDocRefId(docRefId);
		return true;
	}

	/**
	 * Determine organisation DocSpec
	 */
	protected void setDocSpec(String corrMessageRefID, FatcaDocTypeIndicEnumType docType, CorrectableReportOrganisationType org) {

		if (Objects.nonNull(org) && Objects.nonNull(org.getDocSpec())) {

			// The type indicator is set whatever the correction reference is; a null org or
			// DocSpec leaves everything unchanged.
			org.getDocSpec().setDocTypeIndic(docType);

			// A blank reference such as "  " clears CorrMessageRefId to null instead of storing
			// whitespace.
			if (Objects.nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
				org.getDocSpec().setCorrMessageRefId(corrMessageRefID);
			} else {
				org.getDocSpec().setCorrMessageRefId(null);
			}
		}
	}

	protected CountryCodeType getCountryCode(TextField tf) {
		// Yields null for an empty field or an unknown code; CountryFields logs the unknown case.
		return CountryFields.code(CountryCodeType.class, tf);
	}

	protected void setCountryCode(TextField textField, CountryCodeType countryCode) {
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		} else {
			textField.clear();
		}
	}

	/** Shows the first code of the list, or clears the field. */
	protected void setCountryCode(TextField textField, List<CountryCodeType> countryCodeList) {
		if (Objects.nonNull(countryCodeList) && !countryCodeList.isEmpty()) {
			// Only the first code is shown, so any further codes in the list are not displayed by
			// this overload.
			setCountryCode(textField, countryCodeList.get(0));
		} else {
			textField.clear();
		}
	}

	protected boolean isValidCountryCodeList(TextField tf) {
		return CountryFields.isValidCodeList(CountryCodeType.class, tf);
	}

	protected String getCountryListAsString(List<CountryCodeType> resCodeList) {
		// A null list gives "" and null entries are skipped, e.g. [US, CH] becomes "US, CH".
		return CountryFields.joinCodes(resCodeList, CountryCodeType::value);
	}

	protected List<CountryCodeType> getCountryCodeList(TextField tf) {
		// Codes keep their input order with duplicates dropped, so "US, CH, US" gives [US, CH];
		// unknown codes are logged and skipped.
		return CountryFields.codeList(CountryCodeType.class, tf);
	}

	protected boolean isValidCountryCode(TextField tf) {
		// An empty field counts as valid, while a field whose text is null counts as invalid.
		return CountryFields.isValidCode(CountryCodeType.class, tf);
	}

	protected boolean isValidCurrencyCode(TextField tf) {
		return CountryFields.isValidCode(CurrCodeType.class, tf);
	}


	/**
	 * Determine DocRefId for FATCA 2.0
	 *
	 * @param repFI
	 * @param spon
	 * @param tf
	 */
	protected void setDocRefID(CorrectableReportOrganisationType repFI, CorrectableReportOrganisationType spon,
			TextField tf) {
		boolean isFI = manager.getForm8966Presenter().isFI();
		String msgRefId = manager.getForm8966Presenter().getMessageRefID();
		// The shared counter is copied into this presenter first, so the running number used below
		// continues where the form presenter left off.
		currentRunningNumber = manager.getForm8966Presenter().currentRunningNumber;

		String warningTitle = "Cannot generate a valid DocRefID";
		String warningText = "GIIN not set!";
		String warningContent = "Please enter a valid reporting FI and sponsor GIIN, if reporting FI has no GIIN";
		String okButtonName = "OK";

		if (!isNullOrEmptyOrSpacesOnly(Fatca2Utils.getReportingFiTIN(repFI))) {
			if (isFI) {
				tf.setText(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(repFI), msgRefId, getNextRunningNumberAsString()));
				// The counter advances only for FI DocRefIDs and is written back at once, so the
				// next generation on the form presenter does not reuse it.
				++currentRunningNumber;
				manager.getForm8966Presenter().setCurrentRunningNumber(currentRunningNumber);
			} else {
				tf.setText(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(repFI)));
			}
		} else {
			// The sponsor's TIN is used only when the reporting FI has none, both organisations
			// exist and the second is typed as SPONSOR; otherwise the GIIN warning is shown and
			// the field stays unchanged.
			if (Objects.nonNull(repFI) && Objects.nonNull(spon) && CorrectOrgaTypeEnum.SPONSOR.equals(spon.getInternalType())) {
				if (!isNullOrEmpty(Fatca2Utils.getReportingFiTIN(spon))) {
					if (isFI) {
						tf.setText(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(spon), msgRefId, getNextRunningNumberAsString()));
						++currentRunningNumber;
						manager.getForm8966Presenter().setCurrentRunningNumber(currentRunningNumber);
					} else {
						tf.setText(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(spon)));
					}
				} else {
					manager.showWarning(warningTitle, warningText, warningContent, okButtonName);
				}
			} else {
				manager.showWarning(warningTitle, warningText, warningContent, okButtonName);
			}
		}
	}
}
