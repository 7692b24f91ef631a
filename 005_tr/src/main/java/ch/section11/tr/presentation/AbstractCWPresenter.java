/*
 * Base for presenters of the Curacao report forms: it holds the injected helpers and one
 * validator, and converts between text fields and the country and currency code enums. The
 * validator is created lazily when injection left it null, and shareValidator gives that same
 * instance to another presenter so both write into one validator. setDocRefID builds a DocRefID
 * from the reporting FI's TIN, or from a sponsor's TIN when there is no reporting FI, plus the tax
 * year that taxYear reads from the main CW presenter through the manager.
 */
package ch.section11.tr.presentation;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
import ch.section11.tr.crs.cw.CWUtils;
import ch.section11.tr.crs.cw.CwCorOrganisationLinkManager;
import ch.section11.tr.crs.validators.CuracaoValidator;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;

import java.util.Objects;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCWPresenter extends AbstractPresenter implements Initializable, Validateable{

	final static Logger logger = LoggerFactory.getLogger(AbstractCWPresenter.class);

	@Inject 
	protected FatcaXML2Helper fatca2Helper;
	@Inject
	protected CWUtils cwUtils;
	@Inject 
	protected CWFatcaCrsConfiguration config;
	@Inject
	protected CwCorOrganisationLinkManager linkManager;
	
	@Inject
	protected CuracaoValidator cwValidator;
	
	/**
	 * Creates a validator only when none was injected, so callers never receive null; later calls
	 * return that same instance.
	 */
	protected CuracaoValidator cwValidator() {
	    if (Objects.isNull(cwValidator)) {
	        this.cwValidator = new CuracaoValidator();
	    }
	    return cwValidator;
	}
	
	/**
	 * A null argument is ignored; otherwise the other presenter's own validator is replaced by
	 * this one's, so both presenters then share it.
	 */
	public void shareValidator(AbstractCWPresenter other) {
	    if (Objects.nonNull(other)) {
	        other.cwValidator = cwValidator();
	    }
	}
	
	/**
	 * Does nothing when the organisation or its DocSpec is null.
	 */
	protected void setDocSpec(DocTypeIndicEnumType docType, CorrectableOrganisationPartyType org) {
		if (Objects.nonNull(org) && Objects.nonNull(org.getDocSpec())) {
			org.getDocSpec().setDocTypeIndic(docType);
		}
	}	
	
	/**
	 * The sponsor branch needs repFI itself to be null, not just its TIN to be empty. A repFI
	 * whose TIN is empty therefore goes straight to the warning, and tf is left unchanged.
	 */
	protected void setDocRefID(CorrectableOrganisationPartyType repFI, CorrectableOrganisationPartyType spon, TextField tf) {
		String fiTIN = "";
		if (!isNullOrEmpty(cwUtils.getReportingFiTIN(repFI))) {
			fiTIN = cwUtils.getReportingFiTIN(repFI);
			tf.setText(cwUtils.generateDocRefId(taxYear(), fiTIN));
		} 
		// use the sponsor FiTin if no reporting FI is set
		else if (Objects.isNull(repFI) && Objects.nonNull(spon) && CorrectOrgaTypeEnum.SPONSOR.equals(spon.getInternalType())
				&& !isNullOrEmpty(cwUtils.getReportingFiTIN(spon))) {
			fiTIN = cwUtils.getReportingFiTIN(spon);
			tf.setText(cwUtils.generateDocRefId(taxYear(), fiTIN));
		} 
		else {
			manager.showWarning("Cannot generate a valid DocRefID", 
					"The element must contain a minimum of 21 characters, which includes the Reporting FI GIIN, a period character (.), and at least one additional alphanumeric character.",
					"GIIN not set!\nPlease enter a valid reporting FI or sponsor GIIN", "OK");
		}
	}	
		
	/**
	 * A RuntimeException is logged and turned into null, so generateDocRefId may receive a null
	 * year instead of the error reaching the caller.
	 */
	protected String taxYear() {
		try {
			return manager.getCwPresenter().getTaxYear(); 
		} catch (RuntimeException e) {
			logger.warn("Tax year of the Curacao report not available: " + e);
			return null;
		}
	}
	
	/**
	 * Returns null for empty text and for text that names no enum constant. valueOf matches
	 * constant names exactly, so the text is not trimmed or upper-cased; the field's text must not
	 * be null.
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
	
	protected void setCountryCode(TextField textField, CountryCodeType countryCode) {
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		} else {
			textField.clear();
		}
	}

  /**
   * An empty field counts as valid, while a null field or null text does not. Text that names no
   * CurrCodeType constant makes valueOf throw, and the catch turns that into false; a successful
   * valueOf is never null, so the nonNull check always passes.
   */
  protected boolean isValidCurrencyCode(TextField field) {  
     if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
        try {
             return (field.getText().isEmpty()) ? true : Objects.nonNull(CurrCodeType.valueOf(field.getText()));
          } catch (Exception e) {
            return false;
        }
    } else {
      return false;
    }
  }
  
  /**
   * Same rules as isValidCurrencyCode, checked against CountryCodeType: empty text is valid, and
   * null or unknown text is invalid.
   */
  protected boolean isValidCountryCode(TextField field) {  
     if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
        try {
            return (field.getText().isEmpty()) ? true : Objects.nonNull(CountryCodeType.valueOf(field.getText()));
          } catch (Exception e) {
            return false;
        }
    } else {
      return false;
    }
  }
  
}
