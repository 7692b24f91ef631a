/*
 * Shares helpers among Form 8966 presenters: updating an organisation's DocSpec, moving country
 * codes between text fields and enum values, validating TIN/GIIN, country and currency fields, and
 * filling a text field with a generated DocRefID. DocRefID generation reads the FI flag, the
 * message reference id and a running number from the Form 8966 presenter held by manager. It then
 * writes the advanced number back there, so successive calls from different presenters draw from
 * one counter.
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
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.util.GIINValidator;

import java.util.List;
import java.util.Objects;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract Presenter for Form 8966 Wrapper Presenters
 * It is actually only used to factor out some methods used in all FATCA Wrapper presenters
 */
public abstract class AbstractForm8966Presenter extends AbstractPresenter implements Initializable, Validateable {

    static final Logger logger = LoggerFactory.getLogger(AbstractForm8966Presenter.class);

    @Inject
    protected FatcaXML2Helper fatca2Helper;

    @Inject
    protected Fatca2Utils fatca2Utils;

    @Inject
    protected CorOrganisationLinkManager linkManager;

    /**
     * Sets the document type and then either stores corrMessageRefID or clears it; blank input
     * such as "  " is stored as null rather than as spaces.
     */
    protected void setDocSpec(String corrMessageRefID, FatcaDocTypeIndicEnumType docType, CorrectableReportOrganisationType org) {
        if(Objects.nonNull(org) && Objects.nonNull(org.getDocSpec())) {
            org.getDocSpec().setDocTypeIndic(docType);
            if (Objects.nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
                org.getDocSpec().setCorrMessageRefId(corrMessageRefID);
            } else {
                org.getDocSpec().setCorrMessageRefId(null);
            }
        }
    }


    protected CountryCodeType getCountryCode(TextField field) {
        CountryCodeType countryCd = null;
        if (!field.getText().isEmpty()) {
            try {
                countryCd = CountryCodeType.valueOf(field.getText());
            } catch (IllegalArgumentException e) {
                logger.error(field.getText() + " is not a valid country code.");
            }
        }
        return countryCd;
    }


    protected void setCountryCode(TextField textField, CountryCodeType countryCode) {
        if (Objects.nonNull(countryCode)) {
            textField.setText(countryCode.value());
        } else textField.clear();
    }


    /**
     * Only the first code of the list is shown, and an empty or null list clears the field; for a
     * list of two codes the second is ignored.
     */
    protected void setCountryCode(TextField textField, List<CountryCodeType> countryCodeList) {
        if (Objects.nonNull(countryCodeList) && !countryCodeList.isEmpty()) {
            setCountryCode(textField, countryCodeList.get(0));
        } else textField.clear();
    }

    /**
     * With a non-null field, only the GIIN check decides, and text that fails it returns false
     * without looking at the presenter. With a null field, a presenter that holds valid data
     * passes, and so does a missing or empty presenter.
     */
    protected boolean isValidTinGiinOrNullOrEmpty(TextField field, Validateable presenter) {
        if (Objects.nonNull(field)) {
            if(GIINValidator.isUsTinOrGiin(field.getText())) {
                return true;
            }
        } else if (Objects.nonNull(presenter) && presenter.containsData() && presenter.isValid(null)) {
            return true;
        } else if ((Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty()) &&
                (Objects.isNull(presenter) || !presenter.containsData())) {
            return true;
        }
        return false;
    }

    protected boolean isValidTinGiin(TextField field, Validateable presenter) {
        // Text containing "Edit" is treated like a missing field, so the result then depends on
        // the presenter holding valid data.
        if (Objects.nonNull(field) && !field.getText().contains("Edit")) {
            if(GIINValidator.isUsTinOrGiin(field.getText())){
                return true;
            }
        } else if (Objects.nonNull(presenter) && presenter.containsData() && presenter.isValid(null)) {
            return true;
        }
        return false;
    }


    protected boolean isValidCountryCode(TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            try {
                // Empty text is accepted; text that valueOf cannot map to a constant is caught and
                // yields false.
                return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    protected boolean isValidCurrencyCode(TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            try {
                return field.getText().isEmpty() || Objects.nonNull(CurrCodeType.valueOf(field.getText()));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    protected void setDocRefID (CorrectableReportOrganisationType repFI, CorrectableReportOrganisationType spon,  TextField tf) {
        // Reads the shared state once at the start; the counter is copied into
        // currentRunningNumber so it can be advanced locally and written back.
        boolean isFI = manager.getForm8966Presenter().isFI();
        String msgRefId = manager.getForm8966Presenter().getMessageRefID();
        currentRunningNumber = manager.getForm8966Presenter().currentRunningNumber ;

        if(!isNullOrEmptyOrSpacesOnly(Fatca2Utils.getReportingFiTIN(repFI))) {
            if (isFI) {
                tf.setText(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(repFI), msgRefId, getNextRunningNumberAsString()));
                // Advanced after the DocRefID is built and stored back at once, so a counter of 5
                // becomes 6 for the next call; the non-FI path leaves it untouched.
                currentRunningNumber++;
                manager.getForm8966Presenter().setCurrentRunningNumber(currentRunningNumber);
            } else tf.setText(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(repFI)));
        } else if ( Objects.nonNull(repFI) && Objects.nonNull(spon) && CorrectOrgaTypeEnum.SPONSOR.equals(spon.getInternalType()) && !isNullOrEmpty(Fatca2Utils.getReportingFiTIN(spon))){
                if (isFI) {
                    tf.setText(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(spon), msgRefId, getNextRunningNumberAsString()));
                    currentRunningNumber++;
                    manager.getForm8966Presenter().setCurrentRunningNumber(currentRunningNumber);
                } else tf.setText(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(spon)));
        } else {
            // Shown when neither the FI nor a sponsor TIN is usable; tf and the shared counter
            // stay unchanged.
            manager.showWarning("Cannot generate a valid DocRefID", "GIIN not set!",
                            "Please enter a valid reporting FI and sponsor GIIN, if reporting FI has no GIIN",
                            "OK");
        }
    }
}
