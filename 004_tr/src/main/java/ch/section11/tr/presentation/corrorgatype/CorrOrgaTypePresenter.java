/*
 * Backs a JavaFX form that shows and edits one correctable reporting-organisation record: its name
 * and name type, filer category, residence country, identification number, address and document
 * references. initialize builds the address and TIN sub-views that open in popovers, adds
 * country-code autocompletion, fills the combos and then attaches the field listeners.
 * showReportingFI copies a record into the fields and sub-presenters, and getReportingFI reads
 * them back into a new record through fatca2Utils. Each edit flips the inherited changed property,
 * so observers get one change event for every edit.
 */
package ch.section11.tr.presentation.corrorgatype;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorrOrgaTypePresenter extends AbstractForm8966Presenter implements Initializable, Validateable
{
	static final Logger logger = LoggerFactory.getLogger(CorrOrgaTypePresenter.class);

	@Inject Form8966Configuration config;
	/**
	 * Values for the type field; this class only stores them and hands them back through getType
	 * and setType.
	 */
	public final static int REP_FI = 0;
	public final static int SPONSOR = 1;
	public final static int INTERMED = 1;
	private int type = REP_FI;
	
	@FXML private TextField fiNameTF;
	@FXML private ComboBox<OECDNameTypeEnumType> nameTypeCombo;
	@FXML private ComboBox<FatcaFilerCategoryEnumType> filerTypeCombo;
	@FXML private TextField reportingFIResCountryCd_TF;
	@FXML private TextField reportingFI_IN_TF;
	@FXML private TextField reportingFI_IN_issuedByTF;
	@FXML private TextField addressTF;
	@FXML private TextField reportingFICountryCd_TF;
	@FXML private TextField documentReferenceIDTF;
	@FXML private TextField corrDocumentReferenceIDTF;
	/**
	 * Created in initialize; showReportingFI, getReportingFI and the popover handlers all use
	 * these, so they must not be called before initialize.
	 */
	private AddressView generalAddressView;
	private TinView generalInView;
	@FXML private Button showGeneralTinBut;
	@FXML private Button showGeneralAddressBut;

	/**
	 * The inherited eventHandler becomes the close listener of both sub-presenters, and the TIN
	 * sub-presenter is switched out of US TIN mode.
	 */
	@Override public void initialize(URL location, ResourceBundle resources)
	{
		generalAddressView = new AddressView();
		AddressPresenter addressPresenter = (AddressPresenter) generalAddressView.getPresenter();
		addressPresenter.setCloseButtonListener(eventHandler);

		generalInView = new TinView();
		TinPresenter tinPresenter = (TinPresenter) generalInView.getPresenter();
		tinPresenter.setCloseButtonListener(eventHandler);
		tinPresenter.setUsTinMode(false);

		TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());
		fatca2Helper.fillNameTypeCombo(nameTypeCombo);
		fatca2Helper.fillFilerCategoryCombox(filerTypeCombo);
		popover = createPopOver();
		// Listeners are attached only after the combos are filled and the popover is built.
		addListener();
	}

	private void addListener()
	{
		fiNameTF.textProperty().addListener((observable, oldValue, newValue) -> { handleChange(); });
		reportingFI_IN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Case-only changes are skipped here, as in the country listeners. An empty value or
			// one starting with "Edit" resets the normal background, and the TIN button state is
			// then checked again.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
			{
				if (newValue.isEmpty() || newValue.startsWith("Edit"))
					reportingFI_IN_TF
							.setStyle("-fx-background-color: #FEFEFE");
				checkReportingFiInButton();
			}
			handleChange();
		});

		addressTF.textProperty().addListener((observable, oldValue, newValue) -> { handleChange(); });

		reportingFICountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
			{
				// setText fires this listener again, for example "ch" to "CH". The nested call
				// sees a case-only change, skips this block and only runs handleChange, so the
				// field is upper-cased once without looping.
				reportingFICountryCd_TF.setText(newValue.toUpperCase());
				// A valid code gets the normal background and an invalid one gets the error
				// background.
				if (isValidCountryCode(reportingFICountryCd_TF))
					reportingFICountryCd_TF
							.setStyle("-fx-background-color: #FEFEFE");
				else
					reportingFICountryCd_TF
							.setStyle("-fx-background-color: #DB5427");
			}
			handleChange();
		});

		reportingFIResCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
			{
				// The same upper-case-and-validate pattern as the address country field.
				reportingFIResCountryCd_TF.setText(newValue.toUpperCase());
				if (isValidCountryCode(reportingFIResCountryCd_TF))
					reportingFIResCountryCd_TF
							.setStyle("-fx-background-color: #FEFEFE");
				else
					reportingFIResCountryCd_TF
							.setStyle("-fx-background-color: #DB5427");
			}
			handleChange();
		});

		reportingFI_IN_issuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
			{
				reportingFI_IN_issuedByTF.setText(newValue.toUpperCase());
				if (isValidCountryCode(reportingFI_IN_issuedByTF))
					reportingFI_IN_issuedByTF
							.setStyle("-fx-background-color: #FEFEFE");
				else
					reportingFI_IN_issuedByTF
							.setStyle("-fx-background-color: #DB5427");
				// The issued-by field also decides whether the TIN list button is enabled.
				checkReportingFiInButton();
			}
			handleChange();
		});

		documentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> { handleChange(); });
		corrDocumentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> { handleChange(); });
		nameTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> { handleChange(); });
	}

	/**
	 * Because && binds tighter than ||, the TIN list button is enabled only when both single-IN
	 * fields are empty or the IN text starts with "Edit". Once a single IN is typed, the list
	 * popover stays disabled.
	 */
	private void checkReportingFiInButton()
	{
		if (isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF)
				|| reportingFI_IN_TF.getText().startsWith("Edit"))
			showGeneralTinBut.setDisable(false);
		else
			showGeneralTinBut.setDisable(true);
	}

	/**
	 * Toggles instead of setting true, so every edit changes the value and always notifies
	 * listeners.
	 */
	private void handleChange()
	{
		changed.set(!changed.get());
	}

	/**
	 * The form is cleared first, so a null record leaves an empty form. Only the first name is
	 * used, and any more are logged as an error.
	 */
	private void showReportingFI(CorrectableReportOrganisationType repFi)
	{
		clearForm();
		if (Objects.nonNull(repFi))
		{
			List<NameOrganisationType> nameList = repFi.getName();
			if (Objects.nonNull(nameList) && !nameList.isEmpty())
			{
				if (nameList.size() > 1)
					logger.error(
							"TRSuite can handle only XML-Files with one names element. This documents contains: " + nameList.size());
				NameOrganisationType name = nameList.get(0);
				if (Objects.nonNull(name))
				{
					setTextInputControlSave(name.getValue(), fiNameTF);
					nameTypeCombo.getSelectionModel().select(name.getNameType());
				}
			}

			setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());
			List<TINType> inList = repFi.getTIN();
			if (Objects.nonNull(inList) && !inList.isEmpty())
			{
				// One TIN fills the two text fields, while two or more go to the TIN
				// sub-presenter's list.
				if (inList.size() == 1)
				{ // a single IN is shown in the text fields
					if (Objects.nonNull(inList.get(0)))
					{
						setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
						setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
					}
				}
				else
					((TinPresenter) generalInView.getPresenter()).setTinList(inList);
			}

			List<AddressType> addList = repFi.getAddress();
			if (addList != null && addList.size() > 0)
				for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();)
				{
					AddressType addr = iterator.next();
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements)
						if ("CountryCode".equals(jaxbElement.getName().getLocalPart())
								&& Objects.nonNull(jaxbElement.getValue()))
							reportingFICountryCd_TF.setText(jaxbElement.getValue().toString());
						else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())
								&& Objects.nonNull(jaxbElement.getValue()))
							addressTF.setText(jaxbElement.getValue().toString());
						else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())
								&& Objects.nonNull(jaxbElement.getValue()))
							((AddressPresenter) generalAddressView.getPresenter())
									.setAddress((AddressFixType) jaxbElement.getValue());
				}

			DocSpecType docSpec = repFi.getDocSpec();
			if (Objects.nonNull(docSpec))
			{
				setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
				setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
			}

			// The popover buttons are styled from the validity of the sub-presenters after
			// loading.
			setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
			setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());
			handleChange();
		}
		// The record was filled in by code and not by the user, so loading does not count as
		// unsaved edits.
		unsavedChanges = false;
	}

	/**
	 * Builds a new record from the current field values. Invalid country codes are logged and left
	 * null instead of stopping the build.
	 */
	public CorrectableReportOrganisationType getReportingFI()
	{
		ArrayList<String> errors = new ArrayList<>();
		CountryCodeType residenceCountryCd = null;
		String freeAddress = null;
		AddressFixType fixAddress = null;
		CountryCodeType addressCountryCd = null;
		String docRefID = null;
		String corrDocRefId = null;
		String corrMessageRefId = null;

		String name = fiNameTF.getText();

		List<TINType> inList = fatca2Helper.getTinListFromView(generalInView);
		// The popover TIN list takes precedence. Only when it is null or empty is a one-entry list
		// built from the text fields, and this happens even if those fields are blank.
		if (inList == null || inList.size() <= 0)
		{
			String reportingFI_TIN = reportingFI_IN_TF.getText();
			String inIssuedBy = reportingFI_IN_issuedByTF.getText();
			CountryCodeType issuedCountryCd = null;
			try
			{
				// An unknown issued-by code only logs at debug level and leaves the issuing
				// country null.
				issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
			} catch (IllegalArgumentException aex)
			{
				logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
			}
			inList = new ArrayList<>();
			TINType inT = fatca2Utils.createTINType(reportingFI_TIN, issuedCountryCd);
			inList.add(inT);
		}

		try
		{
			// The address country is always parsed, so blank text also counts as invalid and gives
			// null.
			addressCountryCd = CountryCodeType.fromValue(reportingFICountryCd_TF.getText());
		} catch (IllegalArgumentException aex)
		{
			logger.debug("Not a valid address country code: " + reportingFICountryCd_TF.getText());
			errors.add("Not a valid address country code: " + reportingFICountryCd_TF.getText());
		}

		// The residence country is parsed only when its text is non-empty, so a blank field gives
		// null without an error entry.
		if (Objects.nonNull(reportingFIResCountryCd_TF.getText()) && !reportingFIResCountryCd_TF.getText().isEmpty())
			try
			{
				residenceCountryCd = CountryCodeType.fromValue(reportingFIResCountryCd_TF.getText());
			} catch (IllegalArgumentException aex)
			{
				logger.debug("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText(), aex);
				errors.add("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText());
			}

		freeAddress = addressTF.getText();
		fixAddress = fatca2Helper.getFixAddressFromView(generalAddressView);

		docRefID = documentReferenceIDTF.getText();
		corrDocRefId = corrDocumentReferenceIDTF.getText();

		// Either value is null when nothing is selected.
		OECDNameTypeEnumType nameType = nameTypeCombo.getSelectionModel().getSelectedItem();
		FatcaFilerCategoryEnumType filerType = filerTypeCombo.getSelectionModel().getSelectedItem();

		// The correction message reference and one further argument are passed as null.
		return fatca2Utils.createCorrectableReportOrganisationType(name, residenceCountryCd, inList, freeAddress,
				fixAddress, addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, null, filerType, nameType);
	}

	@Override public boolean containsData()
	{
		return false;
	}

	@Override public boolean isValid(List<String> errors)
	{
		return true;
	}

	@Override public void clearForm()
	{
	}

	/**
	 * Flips changed only if the TIN sub-presenter reports an edit. It is wired as the close
	 * callback in handleReportingFFTINPopOver.
	 */
	public void handleINChange()
	{
		if (((TinPresenter) generalInView.getPresenter()).changedProperty().get())
			changed.setValue(!changed.get());
	}

	/**
	 * Does the same as handleINChange, for the address sub-presenter.
	 */
	public void handleAddressChange()
	{
		if (((AddressPresenter) generalAddressView.getPresenter()).changedProperty().get())
			changed.setValue(!changed.get());
	}

	/**
	 * The sub-presenter's changed flag is reset before the popover opens, so the close callback
	 * only reacts to edits made while it was open.
	 */
	@FXML private void handleReportingFIFixAddressPopOver()
	{
		EventHandler<WindowEvent> eve =
				generateButtonStyleEventHandler(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter(),
						this, CorrOrgaTypePresenter::handleAddressChange);
		((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
		// The close handler restyles the button from the address validity and then calls
		// handleAddressChange.
		showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut,
				PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	/**
	 * Follows the same sequence as the address popover, for the TIN list.
	 */
	@FXML private void handleReportingFFTINPopOver()
	{
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut,
				(Validateable) generalInView.getPresenter(), this, CorrOrgaTypePresenter::handleINChange);
		((TinPresenter) generalInView.getPresenter()).changedProperty().set(false);
		showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER,
				eve);
	}

	@Override protected void setButtonStyleClassManaged(Button button, Validateable validator)
	{
		// not used
	}

	@Override public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
	{
		// not used
	}

	/**
	 * The value is set from outside; this class does not use it.
	 */
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
