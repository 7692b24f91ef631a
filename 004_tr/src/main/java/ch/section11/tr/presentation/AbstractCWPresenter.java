/*
 * Shares field helpers among CW presenters: writing a document type into an organisation's
 * DocSpec, filling a text field with a generated CRS DocRefID, and reading, writing and checking
 * country and currency codes in text fields. The DocRefID is built from the reporting FI's TIN or,
 * when no FI is given, from a sponsor's TIN. When neither yields one, a warning dialog is shown
 * through manager.
 */
package ch.section11.tr.presentation;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
import ch.section11.tr.crs.cw.CWUtils;
import ch.section11.tr.crs.cw.CwCorOrganisationLinkManager;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;
import ch.section11.tr.util.DocRefIdRules;

import java.util.Objects;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Abstract Presenter for CW Wrapper Presenters
// It is actually only used to factor out some methods used in all CW Wrapper presenters
public abstract class AbstractCWPresenter extends AbstractPresenter implements Initializable, Validateable {

    static final Logger logger = LoggerFactory.getLogger(AbstractCWPresenter.class);

    @Inject
    protected FatcaXML2Helper fatca2Helper;

    @Inject
    protected CWUtils cwUtils;

    @Inject
    protected CWFatcaCrsConfiguration config;

    @Inject
    protected CwCorOrganisationLinkManager linkManager;

    /**
     * Does nothing when the organisation or its DocSpec is null, so callers may pass an unset
     * party.
     */
    protected void setDocSpec(DocTypeIndicEnumType docType, CorrectableOrganisationPartyType org) {
        if(Objects.nonNull(org) && Objects.nonNull(org.getDocSpec())) {
            org.getDocSpec().setDocTypeIndic(docType);
        }
    }
    
    protected void setDocRefID (CorrectableOrganisationPartyType repFI, CorrectableOrganisationPartyType spon,  TextField tf) {
    	String fiTIN = "";
    	// The FI's TIN takes priority; the sponsor is tried only when repFI is null and the
    	// sponsor's internal type is SPONSOR.
    	if(!isNullOrEmpty(cwUtils.getReportingFiTIN(repFI))) {
    		fiTIN = cwUtils.getReportingFiTIN(repFI);
    		tf.setText(DocRefIdRules.CRS.getStringInstance("CW", fiTIN));
    	} else if ( Objects.isNull(repFI) && Objects.nonNull(spon) && CorrectOrgaTypeEnum.SPONSOR.equals(spon.getInternalType())){
    		if (!isNullOrEmpty(cwUtils.getReportingFiTIN(spon))) {
    			fiTIN = cwUtils.getReportingFiTIN(spon);
    			tf.setText(DocRefIdRules.CRS.getStringInstance("CW", fiTIN));
    		} else {
		    	manager.showWarning("Cannot generate a valid DocRefID",
		    			"The element must contain a minimum of 21 characters, which includes the Reporting FI GIIN, a period character (.), and at least one additional alphanumeric character.",
		    			"GIIN not set!\nPlease enter a valid reporting FI or sponsor GIIN", 
		    			  "OK");
    		}    		    		
    	} else {
    		// Reached when repFI is set but its TIN is empty, or when no usable sponsor is given;
    		// the text field is then left unchanged.
    		manager.showWarning("Cannot generate a valid DocRefID",
	    			"The element must contain a minimum of 21 characters, which includes the Reporting FI GIIN, a period character (.), and at least one additional alphanumeric character.",
	    			"GIIN not set!\nPlease enter a valid reporting FI or sponsor GIIN", 
	    			  "OK");    		
    	}
    }
    
	/**
	 * Returns null both for empty text and for text that names no CountryCodeType constant; the
	 * second case is also logged.
	 */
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


	/**
	 * A null code clears the field rather than writing any text.
	 */
	protected void setCountryCode(TextField textField, CountryCodeType countryCode) {
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		} else textField.clear();
	}

	protected boolean isValidCurrencyCode(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				// Empty text counts as valid, so an optional field passes; a null field or null
				// text fails, and a name that valueOf rejects is caught and returns false.
				return field.getText().isEmpty() || Objects.nonNull(CurrCodeType.valueOf(field.getText()));
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	protected boolean isValidCountryCode(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
