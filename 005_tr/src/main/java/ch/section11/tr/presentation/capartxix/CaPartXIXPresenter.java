/*
 * Drives a JavaFX form that turns a CRS XML payload plus filer, contact and summary fields into a
 * Canadian Part XIX T619 file. The selected Part XIX format decides most of what follows: which
 * patterns the fields must match, which option combos are enabled, how the payload is loaded and
 * which stream helper writes it. The format follows the taxation year until the user picks one;
 * schemaChosenByUser records that choice, and settingSchema keeps programmatic selections from
 * counting as one. Validation and export read the same fields, load the payload the same way and
 * both call the transmitter presenter, so setTransmitterFactory must run before either. Filer
 * contact data also round-trips through work items and user preferences.
 */
package ch.section11.tr.presentation.capartxix;

import ch.section11.crs2.ca1_25_5.ContactName;
import ch.section11.crs2.ca1_25_5.ContactType5;
import ch.section11.crs2.ca1_25_5.EmailLength1To60TextType;
import ch.section11.crs2.ca1_25_5.ObjectFactory;
import ch.section11.crs2.ca1_25_5.TransmitterType;
import ch.section11.stream.CAPartXIXStreamHelper;
import ch.section11.stream.crs3.CAPartXIX2028StreamHelper;
import ch.section11.tr.Validateable;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.validators.AbstractBaseValidator;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.validators.CAValidator;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.FieldFindings;
import ch.section11.tr.presentation.catransmitter.CaTransmitterPresenter;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.crs.ca.CaWorkItem;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportSequenceGuard;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaPartXIXPresenter extends AbstractPresenter implements Initializable, Validateable
{
   static final Logger logger = LoggerFactory.getLogger(CaPartXIXPresenter.class);
   /**
    * Shows the outcome of the last export or validation run, including warnings and file-size
    * notes.
    */
   @FXML
   private TextArea              detailsArea;

   /**
    * When selected, the export asks the stream helper to generate IDs, and validation stops
    * checking the DocRefIds already in the payload.
    */
   @FXML
   private CheckBox              generateIDs_CB;

   /**
    * Nine-digit start values for the slip and FI DocRefIds; exportTo reads both through
    * getIntSave.
    */
   @FXML
   private TextField             seqStart_TF,
                                 seqFIStart_TF;
   /**
    * Set to the slip count returned by exportTo after each export attempt, and reset to 0 by
    * clearForm.
    */
   @FXML
   private Label                 slipCnt_LB;

   @FXML
   private TextField             oecdFilePath_TF,
                                 taxYear_TF,
                                 acctNo_TF,
                                 cntcName_TF,
                                 cntcAreaCd_TF,
                                 cntcPhone_TF,
                                 cntcExtension_TF,
                                 cntcEmail_TF,
                                 cntcEmail2nd_TF,
                                 cntcEmail3rd_TF,
                                 cntcEmail4th_TF,
                                 cntcEmail5th_TF;

   /**
    * Summary report type code. initialize offers O, A, C and F and defaults to O, and validation
    * fails while it is empty.
    */
   @FXML
   private ComboBox<String>      rptTcd_CB;

   @FXML
   private ComboBox<CAPartXIXStreamHelper.Schema> schema_CB;   // Part XIX format of the export
   @FXML
   private ComboBox<String>                      cancelReason_CB;    // cancel reason (Part XIX 2028V1 only)
   @FXML
   private ComboBox<String>                      undocType_CB;       // undocumented account type (Part XIX 2028V1 only)

   private boolean               schemaChosenByUser,         // true once the user picks a format, stops the year-based pre-selection
                                 settingSchema;              // guards the listener while pre-selection sets the combo

   // codes of the cancel reasons and undocumented account types
   static final String           CA_PART_XIX_TARGET    = "a Canadian Part XIX return";
   /**
    * Each entry starts with a single-character code followed by a space; code() and selectCode()
    * rely on that layout, since code() keeps only the first character.
    */
   static final String[]         CANCEL_REASONS        = { "1 - Account not reportable", "2 - Slip to be replaced with new original", "3 - Cancel required for slip to be re-filed with a Fix slip", "4 - Cancelled as instructed by CRA" },
                                 UNDOCUMENTED_TYPES    = { "1 - Hold mail instruction and no other indicia", "2 - In-care-of address in reportable jurisdiction and no other indicia" };
   /**
    * Supplies the transmitter for export and validates the transmitter fields; exportTo and
    * isValid call it directly, so setTransmitterFactory must run before either.
    */
   private CaTransmitterPresenter
                                 transmitterFactory;
   /**
    * Loads payloads that are not CRS 3.0 into the ch.section11.tr.crs domain objects used when
    * 2028V1 is not selected.
    */
   private CrsUtils              crsUtils              = new CrsUtils();
   /**
    * Loads CRS 3.0 payloads and runs the CRS 3.0 checks; both format paths use it.
    */
   private Crs3Utils             crs3Utils             = new Crs3Utils();

   @Override
   public void initialize(URL location, ResourceBundle resources)
   {
      this.rptTcd_CB.getItems().addAll("O", "A", "C", "F");
      this.rptTcd_CB.setTooltip(new Tooltip("O - Original\r\n" + "A - Amended\r\n" + "C - Cancel\r\n" + "F - Fixed \r\n"));

      // default values:
      this.rptTcd_CB.setValue("O");

      // set filer Information help
      this.taxYear_TF.setTooltip(new Tooltip("Required, 4 numeric\r\n" + "Enter the tax year (example: 2019)."));
      this.acctNo_TF.setTooltip(new Tooltip(
            "Required, 15 alphanumeric composed of: the 9 digits business number, the program identifier RZ, 4 digits program account reference number\r\n" + "Eexample: 000000000RZ0000\r\n" + "- Enter the reporting FI’s information returns program account number (BN RZ) for Part XIX information returns \r\n" + "- Enter the BN RZ of the fund manager if you are filing for a mutual fund trust that has no BNRZ.\r\n"
                  + "- Notes:\r\n" + "- If you do not have a BN RZ program account, or you are unsure of what it is, contact our business enquiries line at 1 800 959 5525 to get one."));
      this.cntcName_TF.setTooltip(new Tooltip(
            "Required, 22 characters\r\n" + "Enter the contact’s name for this return: contact's first name followed by surname. Omit titles such as Mr., Mrs., etc."));
      this.cntcAreaCd_TF.setTooltip(new Tooltip("Required, 3 numeric\r\n" + "Enter the contact’s telephone area code."));
      this.cntcPhone_TF.setTooltip(new Tooltip("Required, 3 numeric with a (-), followed by 4 numeric\r\n" + "Enter the contact’s telephone number."));
      this.cntcExtension_TF.setTooltip(new Tooltip("7 numeric\r\n" + "Enter the contact’s telephone extension number."));
      this.cntcEmail_TF.setTooltip(new Tooltip(
            "Required, 60 characters\r\n" + "Enter the contact’s email address. This tag is repeatable up to 5 times.\r\n" + "Note: CRA will use this or these email addresses to alert you that the CRA has received a notification from the receiving jurisdiction\r\n"
                  + "for missing or invalid record information. You would then download the list of notification of errors from the CRA’s My Business Account\r\n" + "(or Represent a Client) and correct as per instructions available at After you file."));
      this.seqStart_TF.setTooltip(new Tooltip("Start Sequence number for Slip Document Reference IDs"));
      this.seqFIStart_TF.setTooltip(new Tooltip("Start Sequence number for Reporting FI Document Reference ID"));

      // Offers every Schema constant. The listener below keeps schemaChosenByUser and the field
      // rules in step with whatever is selected.
      this.schema_CB.getItems().setAll(CAPartXIXStreamHelper.Schema.values());
      this.schema_CB.setTooltip(new Tooltip("Part XIX 2026V2: tax years up to 2026 (CRS 3.0 fields are not part of this format)\r\n" + "Part XIX 2028V1: Amended CRS, tax year 2027 and later (filed from January 2028)\r\n" + "Preselected from the taxation year; choose 2028V1 for amendments filed in the new format."));
      this.cancelReason_CB.getItems().setAll(CANCEL_REASONS);
      this.cancelReason_CB.setTooltip(new Tooltip("Part XIX 2028V1 only - required for cancelled slips (OECD3):\r\n" + "the reason why the slips of this return are cancelled."));
      this.undocType_CB.getItems().setAll(UNDOCUMENTED_TYPES);
      this.undocType_CB.setTooltip(new Tooltip("Part XIX 2028V1 only - required for undocumented accounts:\r\n" + "the type of undocumented account reported in this return."));

      // the format follows the taxation year as long as the user has not chosen one explicitly
      this.schema_CB.valueProperty().addListener((ChangeListener<CAPartXIXStreamHelper.Schema>) (observable, oldValue, newValue) ->
      {
         // Selections made while settingSchema is raised leave the user-choice flag alone. A user
         // selection sets it, and a null selection clears it, so the year-based pre-selection
         // resumes.
         if (!this.settingSchema)
            this.schemaChosenByUser = Objects.nonNull(newValue);
         // Runs for every change, user or programmatic, so enablement, tooltips and field colours
         // track the selected format.
         applySchema();
      });
      // The schema listener is registered before this first pre-selection, so a pre-selected value
      // that changes the combo also passes through applySchema.
      preselectSchema();

      // Text listeners come last; the taxation-year listener calls preselectSchema, which depends
      // on the schema listener above already being in place.
      addListener();
   }

   // pre-select the Part XIX format from the taxation year, until the user chooses a format explicitly
   private void preselectSchema()
   {
      // Once the user has chosen a format, year edits no longer move the combo.
      if (this.schemaChosenByUser)
         return;
      // Raised only while setValue runs, so the schema listener treats the change as programmatic;
      // the finally block lowers it even if setValue throws.
      this.settingSchema = true;
      try
      {
         this.schema_CB.setValue(CAPartXIXStreamHelper.Schema.forTaxYear(this.taxYear_TF.getText()));
      }
      finally
      {
         this.settingSchema = false;
      }
   }

   // the currently selected format: the combo value, or the pre-selection while it has not been chosen
   CAPartXIXStreamHelper.Schema selectedSchema()
   {
      // Falls back to the year-based format when the combo is empty, for example after clearForm
      // emptied it.
      return Objects.nonNull(this.schema_CB.getValue()) ? this.schema_CB.getValue() : CAPartXIXStreamHelper.Schema.forTaxYear(this.taxYear_TF.getText());
   }

   // the 2028V1 amended CRS format is selected
   boolean isPartXIX2028()
   {
      // Comparing from the constant's side means a null selection does not throw and counts as not
      // 2028V1.
      return CAPartXIXStreamHelper.Schema.PART_XIX_2028V1.equals(selectedSchema());
   }

   // derive the control enablement and the field tooltips/formats from the selected Part XIX format
   private void applySchema()
   {
      boolean v2028 = isPartXIX2028();
      // Both option combos only matter for 2028V1, so any other format disables them.
      this.cancelReason_CB.setDisable(!v2028);
      this.undocType_CB.setDisable(!v2028);
      // The tooltip, the prompt and contactNameRegex all use 50 characters for 2028V1 and 22
      // otherwise.
      this.cntcName_TF.setTooltip(new Tooltip("Required, " + (v2028 ? "50" : "22") + " characters\r\n" + "Enter the contact’s name for this return: contact's first name followed by surname. Omit titles such as Mr., Mrs., etc."));
      this.cntcName_TF.setPromptText("contact's first name followed by surname (" + (v2028 ? "50" : "22") + " chars)");
      this.cntcExtension_TF.setTooltip(new Tooltip((v2028 ? "12" : "7") + " numeric\r\n" + "Enter the contact’s telephone extension number."));
      // re-validate the fields whose acceptance depends on the format
      markPattern(this.cntcName_TF, contactNameRegex());
      // A format switch re-colours fields that already hold text, so an entry can turn from
      // accepted to rejected without being edited; empty fields keep the neutral style.
      markPattern(this.cntcExtension_TF, extensionRegex());
      markPattern(this.acctNo_TF, filerAccountRegex());
   }

   // contact name: up to 50 chars for 2028V1, up to 22 chars otherwise
   private String contactNameRegex()
   {
      // Both patterns are anchored: a name of 23 to 50 characters passes only under 2028V1, and an
      // empty name fails both.
      return isPartXIX2028() ? "^.{1,50}$" : "^.{1,22}$";
   }

   // phone extension: up to 12 digits for 2028V1, up to 7 digits otherwise
   private String extensionRegex()
   {
      return isPartXIX2028() ? "\\d{1,12}" : "\\d{1,7}";
   }

   // filer account number: 9-digit BN + RZ + 4 digits (case-insensitive RZ except for 2028V1)
   private String filerAccountRegex()
   {
      // Under 2028V1 the RZ must be upper case, so 123456789rz0001 satisfies only the other
      // pattern.
      return isPartXIX2028() ? "\\d{9}RZ\\d{4}" : "\\d{9}[Rr][Zz]\\d{4}";
   }

   private void markPattern(TextField field, String regex)
   {
      // A null or empty text gets the first style, never the second, so blank fields are not
      // marked by a format switch; missing required values are reported by isValid instead.
      if (Objects.isNull(field.getText()) || field.getText().isEmpty() || isValidPattern(field, regex))
         field.setStyle("-fx-background-color: #FEFEFE");
      else
         field.setStyle("-fx-background-color: #DB5427");
   }

   // the enum code ("1 - Account not reportable") selected in a combo; "" if none
   private static String code(ComboBox<String> box)
   {
      String v = box.getValue();
      // Takes the first character of the trimmed value, e.g. "3 - Cancel required for slip ..."
      // yields "3". A null or blank selection yields "".
      return Objects.nonNull(v) && !v.trim().isEmpty() ? v.trim().substring(0, 1) : "";
   }

   // select the item of a combo by its enum code (counterpart of code()); null value for ""
   private static void selectCode(ComboBox<String> box, String code)
   {
      // Cleared first, so an unknown or blank code leaves the combo empty instead of keeping the
      // previous selection.
      box.setValue(null);
      // The loop requires the code plus a space at the start of an item, so "1" cannot match an
      // item whose code merely begins with 1. If several items match, the last one wins.
      if (Objects.nonNull(code) && !code.trim().isEmpty())
         for (String item : box.getItems())
            if (item.startsWith(code.trim() + " "))
               box.setValue(item);
   }

   public void setTransmitterFactory(CaTransmitterPresenter factory)
   {
      this.transmitterFactory = factory;
   }

   private void addListener()
   {
      // Every text listener follows one pattern: re-colour on a real text change, then call
      // handlePartXIXChange. The first colour marks accepted input and the second marks rejected
      // input.
      this.acctNo_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         // The comparison ignores case, so an edit that only changes letter case keeps the old
         // colour. Under 2028V1, turning 123456789rz0001 into 123456789RZ0001 this way leaves the
         // field marked until applySchema or a different edit re-checks it.
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) // not called when only focus is lost/gained
         {
            if (isValidPattern(this.acctNo_TF, filerAccountRegex()))
               this.acctNo_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.acctNo_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.taxYear_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            // Expects 20 followed by two digits, the same pattern isValid applies.
            if (isValidPattern(this.taxYear_TF, "20\\d{2}"))
               this.taxYear_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.taxYear_TF.setStyle("-fx-background-color: #DB5427");
         }
         // Every year edit re-runs the pre-selection, so the format keeps following the year until
         // the user picks one.
         preselectSchema();
         handlePartXIXChange();
      });
      this.cntcName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidPattern(this.cntcName_TF, contactNameRegex()))
               this.cntcName_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcName_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcAreaCd_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidPattern(this.cntcAreaCd_TF, "\\d{3}"))
               this.cntcAreaCd_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcAreaCd_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcPhone_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidPattern(this.cntcPhone_TF, "\\d{3}-\\d{4}"))
               this.cntcPhone_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcPhone_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcExtension_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidPattern(this.cntcExtension_TF, extensionRegex()))
               this.cntcExtension_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcExtension_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcEmail_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            // All five email fields use the 60-character limit that generateEmail also applies
            // when building the contact.
            if (isValidEmail(this.cntcEmail_TF, 60))
               this.cntcEmail_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcEmail_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcEmail2nd_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidEmail(this.cntcEmail2nd_TF, 60))
               this.cntcEmail2nd_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcEmail2nd_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcEmail3rd_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidEmail(this.cntcEmail3rd_TF, 60))
               this.cntcEmail3rd_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcEmail3rd_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcEmail4th_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidEmail(this.cntcEmail4th_TF, 60))
               this.cntcEmail4th_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcEmail4th_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.cntcEmail5th_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidEmail(this.cntcEmail5th_TF, 60))
               this.cntcEmail5th_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.cntcEmail5th_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      // Rejects the whole change when its inserted text holds any non-digit, so pasting "12a"
      // inserts nothing. A deletion inserts empty text, which matches, so deletions always pass.
      UnaryOperator<TextFormatter.Change> numericFilter = change ->
      {
         String text = change.getText();
         if (text.matches("[0-9]*"))
            return change;
         else
            return null;
      };
      // Shared by both sequence fields. Each direction prefixes Utils.getFilling(9) and then drops
      // as many leading characters as the input has, so a non-empty input of up to nine characters
      // comes back with the filling's length and its own characters at the right end. Empty or
      // longer input is returned unchanged.
      StringConverter<String> formatter9 = new StringConverter<String>()
      {
         private int length = 9;

         @Override
         public String toString(String text)
         {
            if (text.isEmpty() || text.length() > this.length)
               return text;
            else
               return (Utils.getFilling(this.length) + text).substring(text.length());
         }

         @Override
         public String fromString(String text)
         {
            if (text.isEmpty() || text.length() > this.length)
               return text;
            else
               return (Utils.getFilling(this.length) + text).substring(text.length());
         }
      };

      // These listeners are added before the formatters below, so they also re-check the text a
      // formatter writes back when it commits.
      this.seqFIStart_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidPattern(this.seqFIStart_TF, "\\d{9}"))
               this.seqFIStart_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.seqFIStart_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      this.seqStart_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
      {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
         {
            if (isValidPattern(this.seqStart_TF, "\\d{9}"))
               this.seqStart_TF.setStyle("-fx-background-color: #FEFEFE");
            else
               this.seqStart_TF.setStyle("-fx-background-color: #DB5427");
         }
         handlePartXIXChange();
      });
      // TextFormatter runs the filter on every edit and the converter when the value is committed,
      // which JavaFX does on Enter or focus loss; the initial value is the empty string.
      this.seqFIStart_TF.setTextFormatter(new TextFormatter<String>(formatter9, "", numericFilter));
      this.seqStart_TF.setTextFormatter(new TextFormatter<String>(formatter9, "", numericFilter));
   }

   /**
    * Called by every text listener after its colour check; edits therefore only re-colour fields.
    */
   private void handlePartXIXChange()
   {
      // nothing to update on input changes
   }

   @FXML
   private void handleT619Export()
   {
      // Starts from the last used folder, or the master data working directory when none is known;
      // it becomes the chooser's initial directory only if it exists as a directory.
      File iniDir = Utils.getLastUsedFolderAsFile();
      if (Objects.isNull(iniDir))
         iniDir = new File(this.masterdata.getWorkingDirectory());
      if (iniDir.exists() && iniDir.isDirectory())
         this.fC.setInitialDirectory(iniDir);
      initFC("Select Report Filename", iniDir, "text.xml", new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

      // Null when the user cancels the dialog, and then nothing is exported.
      File t619Payload = this.fC.showSaveDialog(this.manager.getStage());

      // get T619 File
      if (Objects.nonNull(t619Payload))
      {
         ArrayList<String> errors = new ArrayList<>();
         // errors can hold entries that still allow a successful export;
         // ExportSequenceGuard.hasFailures decides whether any of them stop it.
         int slipCnt = exportTo(t619Payload, errors);
         // Updated before the failure check, so a failed run still shows what exportTo returned;
         // that is 0 when the CRS 3.0 pre-checks reject the file.
         this.slipCnt_LB.setText("Total Slip count: " + slipCnt);
         // return early
         if (ExportSequenceGuard.hasFailures(errors))
         {
            this.manager.showValidationError("CA CRS Validation", "Export failed with following error(s)", errors);
            return;
         }

         this.manager.showLinkNotification("CA export successfull!", t619Payload.getAbsolutePath(), 2);
         // Names the source XML, the written file and the format label, followed by any entries
         // collected during export.
         this.detailsArea.setText(this.oecdFilePath_TF.getText() + " saved to file: " + t619Payload.getAbsolutePath() + " (" + selectedSchema().getLabel() + ")"
               + (errors.isEmpty() ? "" : "\n\n" + String.join("\n\n", errors)));
         // warnings ride along after a successful export, shown only when there are any
         if (!errors.isEmpty())
            this.manager.showWarning("Exported with warnings", String.join("\n\n", errors), "File " + t619Payload.getName() + " was written.", "OK");
         // Every size note goes to the details area; only notes starting with "WARNING: " also
         // open a dialog.
         List<String> notes = CAPartXIXStreamHelper.fileSizeNotes(t619Payload);
         if (!notes.isEmpty())
         {
            this.detailsArea.setText(this.detailsArea.getText() + "\n\n" + String.join("\n\n", notes));
            List<String> warnings = notes.stream().filter(n -> n.startsWith("WARNING: ")).collect(Collectors.toList());
            if (!warnings.isEmpty())
               this.manager.showWarning("File size", String.join("\n\n", warnings), "File " + t619Payload.getName() + " is large.", "OK");
         }
      }
   }

   // creates a T619 payload file with all slips included, returns the slip count
   int exportTo(File t619Payload, ArrayList<String> errors)
   {
      // get TransmitterType and Filer Info from GUI
      TransmitterType trans = this.transmitterFactory.getTransmitter();
      // The payload path is taken as typed; it is not checked here before loading.
      File oecdXmlFile = new File(this.oecdFilePath_TF.getText()); // CRS XML Payload
      // An undetected version becomes the empty string, which the 2028V1 path passes on as "1.0"
      // and the other path loads like a 1.0 file.
      String type = CRS2toCRS1Converter.determineCRSVersion(oecdXmlFile).orElse(""); // 1.0, 2.0 or 3.0
      String filerAccountNo = this.acctNo_TF.getText();
      String summaryReportType = this.rptTcd_CB.getValue();
      boolean genIDs = this.generateIDs_CB.isSelected();
      String taxYear = this.taxYear_TF.getText();
      // Both start values come from the nine-digit sequence fields and are converted by the
      // inherited getIntSave.
      int slipDocRefStart = getIntSave(this.seqStart_TF), // always 9 digit numbers are used coming from the GUI display
            fiDocRefStart = getIntSave(this.seqFIStart_TF);

      // create stream
      if (isPartXIX2028())
      {
         // the amended-CRS format (CRS 3.0)
         CRSOECD payload3 = this.crs3Utils.loadCrsOecdFile(oecdXmlFile, errors, type.isEmpty() ? "1.0" : type);
         // The 2028V1 path loads the payload whatever its detected version and passes both option
         // codes, each "" when its combo is empty.
         return new CAPartXIX2028StreamHelper().writeReturnCA2028(t619Payload, payload3, trans, filerAccountNo, summaryReportType, getFilerContact(), genIDs, taxYear, slipDocRefStart, fiDocRefStart, code(this.cancelReason_CB), code(this.undocType_CB), errors);
      }
      // below uses CRS 1.0 domain objects - thus check for CRS 3.0 file
      ch.section11.tr.crs.CRSOECD payload;
      // writeReturnCA works on ch.section11.tr.crs objects, so a CRS 3.0 file must first pass two
      // CRS 3.0 checks and then be converted.
      if (type.equalsIgnoreCase("3.0"))
      {
         CRSOECD loaded3 = this.crs3Utils.loadCrsOecdFile(oecdXmlFile, 4096, errors);
         boolean nationalCpTypeOk = Crs3Utils.checkNoNationalCtrlgPersonType(loaded3, errors, CA_PART_XIX_TARGET);
         boolean uruguayOk = Crs3Utils.checkUruguayOnlyValues(loaded3, errors, CA_PART_XIX_TARGET);
         // The single & evaluates both checks, so both report their findings; if either fails, the
         // method returns 0 without calling a stream helper.
         if (!(nationalCpTypeOk & uruguayOk)) // no & short circuit - both checks run and report
            return 0;
         // Converts the CRS 3.0 model into the ch.section11.tr.crs model that writeReturnCA
         // expects.
         payload = Crs3LegacyAdapter.toCrs1(loaded3);
      }
      else if (type.equalsIgnoreCase("2.0"))
      {
         // CRS 2.0 and all other versions load with different flag values; isValid passes the same
         // values, so validation reads the file the way the export does.
         payload = this.crsUtils.loadCrsOecdFile(oecdXmlFile, 0x200, errors);
      }
      else
         payload = this.crsUtils.loadCrsOecdFile(oecdXmlFile, 0x10, errors);
      // The stream helper's slip count is returned unchanged, and handleT619Export shows it in
      // slipCnt_LB.
      return new CAPartXIXStreamHelper().writeReturnCA(t619Payload, payload, trans, filerAccountNo, summaryReportType, getFilerContact(), genIDs, taxYear, slipDocRefStart, fiDocRefStart, errors);
   }

   private void setFilerContact(ContactType5 t)
   {
      // clearForm also empties the OECD path, the taxation year and all four combos, so a caller
      // must restore any other fields after this call.
      this.clearForm();
      if (Objects.nonNull(t))
      {
         ContactName name = t.getContactName();
         if (Objects.nonNull(name))
            setTextInputControlSave(Utils.getOrEmpty(name.getValue()), this.cntcName_TF);

         setTextInputControlSave(t.getContactPhoneAreaCode(), this.cntcAreaCd_TF);
         setTextInputControlSave(t.getContactPhoneExtensionNumber(), this.cntcExtension_TF);
         setTextInputControlSave(t.getContactPhoneNumber(), this.cntcPhone_TF);

         List<EmailLength1To60TextType> emailList = t.getContactEmailAddress();
         TextField[] emails = { this.cntcEmail_TF, this.cntcEmail2nd_TF, this.cntcEmail3rd_TF, this.cntcEmail4th_TF, this.cntcEmail5th_TF };
         // The i-th stored address fills the i-th email field, starting with the primary one.
         if (Objects.nonNull(emailList))
            for (int i = 0; i < emailList.size(); i++)
            {
               TextField textField = emails[i];
               EmailLength1To60TextType em = emailList.get(i);
               // A null entry is skipped and leaves its field empty.
               if (Objects.nonNull(em))
                  setTextInputControlSave(em.getValue(), textField);
            }
      }
   }

   private ContactType5 getFilerContact()
   {
      // Builds a new contact on every call from the current field texts, so it reflects unsaved
      // edits.
      ObjectFactory oFac = new ObjectFactory();
      ContactType5 fC = oFac.createContactType5();
      ContactName name = oFac.createContactName();
      name.setValue(this.cntcName_TF.getText());
      fC.setContactName(name);
      fC.setContactPhoneAreaCode(this.cntcAreaCd_TF.getText());
      fC.setContactPhoneExtensionNumber(this.cntcExtension_TF.getText());
      fC.setContactPhoneNumber(this.cntcPhone_TF.getText());
      // Addresses are appended in field order, and only the fields generateEmail accepts add an
      // entry, so later addresses move up when an earlier field is skipped.
      generateEmail(this.cntcEmail_TF, oFac, fC.getContactEmailAddress());
      generateEmail(this.cntcEmail2nd_TF, oFac, fC.getContactEmailAddress());
      generateEmail(this.cntcEmail3rd_TF, oFac, fC.getContactEmailAddress());
      generateEmail(this.cntcEmail4th_TF, oFac, fC.getContactEmailAddress());
      generateEmail(this.cntcEmail5th_TF, oFac, fC.getContactEmailAddress());
      return fC;
   }

   // project-dependent data moved into/from the work item
   public void fillWorkItem(CaWorkItem item)
   {
      item.setFilerContact(getFilerContact());
      item.setFilerAccountNumber(this.acctNo_TF.getText());
      item.setOecdFile(this.oecdFilePath_TF.getText());
      item.setReportTypeCode(this.rptTcd_CB.getValue());
      item.setTaxYear(this.taxYear_TF.getText());
      item.setGenerateIds(this.generateIDs_CB.isSelected());
      item.setFiSequenceStart(this.seqFIStart_TF.getText());
      item.setSlipSequenceStart(this.seqStart_TF.getText());
      // The format is stored only when the user chose it; null lets applyWorkItem fall back to the
      // year-based pre-selection.
      item.setPartXIXSchema(this.schemaChosenByUser && Objects.nonNull(this.schema_CB.getValue()) ? this.schema_CB.getValue().name() : null);
      // code() returns "" for an empty combo, which the work item stores as null; the same holds
      // for the undocumented type below.
      item.setCancelReasonCode(code(this.cancelReason_CB).isEmpty() ? null : code(this.cancelReason_CB));
      item.setUndocumentedAccountTypeCode(code(this.undocType_CB).isEmpty() ? null : code(this.undocType_CB));
   }

   public void applyWorkItem(CaWorkItem item)
   {
      // Must come first: setFilerContact calls clearForm, which would wipe any field restored
      // before it.
      setFilerContact(item.getFilerContact());
      setTextInputControlSave(item.getFilerAccountNumber(), this.acctNo_TF);
      setTextInputControlSave(item.getOecdFile(), this.oecdFilePath_TF);
      this.rptTcd_CB.setValue(item.getReportTypeCode());
      // Restored before the format, so the pre-selection in the else branch below works from the
      // saved year.
      setTextInputControlSave(item.getTaxYear(), this.taxYear_TF);
      this.generateIDs_CB.setSelected(Boolean.TRUE.equals(item.getGenerateIds()));
      setTextInputControlSave(item.getFiSequenceStart(), this.seqFIStart_TF);
      setTextInputControlSave(item.getSlipSequenceStart(), this.seqStart_TF);
      // restore a Part XIX format selected earlier, else keep the auto-preselection
      CAPartXIXStreamHelper.Schema saved = null;
      // Matches by enum name; a null or unknown name leaves saved null.
      for (CAPartXIXStreamHelper.Schema s : CAPartXIXStreamHelper.Schema.values())
         if (s.name().equals(item.getPartXIXSchema()))
            saved = s;
      // Cleared before either branch, so a choice left from earlier data cannot block the
      // pre-selection.
      this.schemaChosenByUser = false; // restoring must not count as a user choice
      if (Objects.nonNull(saved))
      {
         // Guarded like preselectSchema, so setValue does not touch the flag; the flag is raised
         // afterwards, which keeps the restored format fixed against later year edits.
         this.settingSchema = true;
         try
         {
            this.schema_CB.setValue(saved);
         }
         finally
         {
            this.settingSchema = false;
         }
         this.schemaChosenByUser = true;
      }
      else
         preselectSchema();
      // Codes as saved by fillWorkItem; null or an unknown code selects nothing.
      selectCode(this.cancelReason_CB, item.getCancelReasonCode());
      selectCode(this.undocType_CB, item.getUndocumentedAccountTypeCode());
   }

   // clears all controls including the OECD XML path and the year-based format pre-selection
   public void clearAll()
   {
      // clearForm already empties the path and the year; the lines that follow restore the
      // defaults that initialize sets.
      this.clearForm();
      this.oecdFilePath_TF.clear();
      this.taxYear_TF.clear();
      this.rptTcd_CB.setValue("O");
      // Without this reset, a format the user chose earlier would survive the clear and block the
      // year-based pre-selection.
      this.schemaChosenByUser = false;
      preselectSchema();
      this.cancelReason_CB.setValue(null);
      this.undocType_CB.setValue(null);
   }

   // true if any text field contains data
   public boolean hasEnteredData()
   {
      // Delegates to the inherited check over the form's text fields.
      return atLeastOneTextFieldContainsData();
   }

   private void generateEmail(TextField field, ObjectFactory oFac, List<EmailLength1To60TextType> list)
   {
      // Adds an entry only when notNullOrEmptyOrLengthExceeded accepts the field under the
      // 60-character limit.
      if (notNullOrEmptyOrLengthExceeded(field, 60))
      {
         EmailLength1To60TextType email1 = oFac.createEmailLength1To60TextType();
         email1.setValue(field.getText());
         list.add(email1);
      }
   }

   @FXML
   private void handleSelectCRSFile()
   {
      // Opens in the folder remembered under the "payloadFolder" preference, which is updated
      // below after each pick.
      this.initFC("Select CRS XML Report", Utils.getLastUsedFolderAsFile("payloadFolder"), null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
      File zip = this.fC.showOpenDialog(this.manager.getStage());
      // Null when the dialog is cancelled, and the path then stays as it was.
      if (zip != null)
      {
         this.oecdFilePath_TF.setText(zip.getAbsolutePath());
         Utils.setPreferences("payloadFolder", zip.getParent());
      }
   }

   @FXML
   private void handleValidate()
   {
      List<String> errors = new ArrayList<String>();
      // filer/contact named-issue list for the findings navigator
      FieldFindings fields = new FieldFindings();
      // A fresh findings list and navigator on every run, so locations from an earlier run are not
      // mixed in.
      CaFindingNavigator findings = new CaFindingNavigator(this.manager, fields);
      // isValid can return true while errors is non-empty, because only the entries countErrors
      // counts decide the result; the green branch therefore still shows any remaining entries.
      if (isValid(errors, fields))
      {
         findings.close(); // a stale pane from an earlier run must not sit open in a green run
         this.manager.showNotification("CA CRS Validation", (errors.isEmpty() ? "No issues found!" : CrsPresenterHelper.notificationText(errors)), true); // Green notification
         if (errors.isEmpty())
            this.detailsArea.clear();
         else
            this.detailsArea.setText(CrsPresenterHelper.validationDetails(errors, false));
      }
      else
      {
         // Joining only inserts separators between entries, so ["a", "b"] becomes "a\n • b" and
         // the first entry carries no bullet.
         this.detailsArea.setText(errors.stream().collect(Collectors.joining("\n \u2022 ")));
         // Passes 0 together with the field locations collected during validation.
         findings.show(errors, 0, fields.locations());
      }
   }

   @FXML
   private void handleStore()
   {
      // load current data
      ContactType5 t = readFromPrefs();
      boolean setData = true;

      // Confirmation is asked only when filer data is already stored; otherwise the data is
      // written straight away.
      if (Objects.nonNull(t))
      {
         Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
         dialog.setTitle("Please confirm");
         dialog.setHeaderText("Replace existing data?");
         dialog.setContentText("Existing Filer Information will be replaced.");
         // Any answer other than OK, including closing the dialog, keeps the stored data.
         if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent())
            setData = true;
         else
            setData = false;
      }

      if (setData)
      {
         // save new data
         Preferences prefs = Preferences.userNodeForPackage(this.getClass());
         // Stored as JAXB data under "filer" in the user node of this class's package. A failed
         // write is reported, and the account number below is still stored.
         if (!Configuration.putJaxbPreference(prefs, "filer", ContactType5.class, getFilerContact()))
            this.manager.showError("Store Filer Info", "The filer information could not be stored. Check the application log for details.", "Filer information not stored.", "OK");
         prefs.put("filerAcctNo", this.acctNo_TF.getText());
      }
   }

   @FXML
   private void handleLoad()
   {
      // load from Filer data
      ContactType5 t = readFromPrefs();
      // Only a stored contact replaces the form, and setFilerContact clears the form first,
      // including the OECD path and the taxation year.
      if (Objects.nonNull(t))
         setFilerContact(t);
      // load from Filer Account No data
      setTextInputControlSave(readAcctNoFromPrefs(), this.acctNo_TF);
   }

   private ContactType5 readFromPrefs()
   {
      Preferences prefs = Preferences.userNodeForPackage(this.getClass());
      // The fallback supplier yields null, which handleStore and handleLoad read as no stored
      // contact.
      return Configuration.getJaxbPreference(prefs, "filer", ContactType5.class, () -> null);
   }

   private String readAcctNoFromPrefs()
   {
      String o = null;
      Preferences prefs = Preferences.userNodeForPackage(this.getClass());
      // Stays null when no account number has been stored.
      o = prefs.get("filerAcctNo", null);
      return o;
   }

   @Override
   public boolean containsData()
   {
      return atLeastOneComboBoxIsSelected() || atLeastOneTextFieldContainsData(this.oecdFilePath_TF);
   }

   @Override
   public boolean isValid(List<String> errors)
   {
      // Without a caller-supplied list, the findings go into a throwaway FieldFindings created by
      // the two-argument overload.
      return isValid(errors, null);
   }

   // validates the payload and the filer data; fields collects named issues for the findings navigator (null = none)
   public boolean isValid(List<String> errors, FieldFindings fields)
   {
      if (Objects.isNull(errors))
         errors = new ArrayList<>(); // just in case
      // Remembers the starting size, so only entries added by this call decide the result and
      // callers may pass a list that already holds entries.
      int i = errors.size();
      FieldFindings at = Objects.nonNull(fields) ? fields : new FieldFindings();
      // --- validate the CRS payload the same way the Part XIX export (handleT619Export) builds it ---
      at.begin(errors);
      File oecdXmlFile = new File(this.oecdFilePath_TF.getText());
      String type = CRS2toCRS1Converter.determineCRSVersion(oecdXmlFile).orElse(""); // 1.0, 2.0 or 3.0
      // DocRefIds in the payload are checked only when the export will not generate new ones.
      boolean checkDocRefIds = !this.generateIDs_CB.isSelected();
      // Mirrors the branches of exportTo, so validation loads and checks the payload the way the
      // export will.
      if (isPartXIX2028())
      {
         // the amended-CRS format (CRS 3.0)
         CRSOECD payload3 = this.crs3Utils.loadCrsOecdFile(oecdXmlFile, errors, type.isEmpty() ? "1.0" : type);
         // A null result means the file could not be loaded; the else branch reports it against
         // the path field.
         if (Objects.nonNull(payload3))
         {
            // The CRS 3.0 validator; apart from the validator class, this call differs from the
            // other path only in passing Boolean.TRUE instead of Boolean.FALSE.
            CAValidator caVal3 = new CAValidator();
            // The calls on at are kept in step with the checks: skip around steps whose messages
            // have no form control, and field right after the check whose control it names. Moving
            // a check without its at call pairs its messages with the wrong control.
            at.skip();
            caVal3.isValidPartXIX(payload3, Boolean.TRUE, false, checkDocRefIds, errors);
            at.skip();
            at.include(FindingLocations.of(caVal3));
            // the 2028V1-only option rules
            CAPartXIX2028StreamHelper.checkOptions2028(payload3, code(this.cancelReason_CB), code(this.undocType_CB), errors);
            // checkOptions2028 receives the same option codes that exportTo passes to
            // writeReturnCA2028.
            at.field("Undocumented type / Cancel reason", this.undocType_CB);
            Crs3Utils.checkNoNationalCtrlgPersonType(payload3, errors, CA_PART_XIX_TARGET);
            // A file below CRS 3.0 still loads under 2028V1 but is reported, because it lacks the
            // 3.0-only data; an undetected version is reported as 1.0.
            if (!"3.0".equals(type))
               errors.add("Part XIX 2028V1 needs a CRS XML 3.0 file: the selected file is CRS " + (type.isEmpty() ? "1.0" : type) + " and has no SelfCert, DD Procedure or Account Type.");
            at.field("OECD XML file", this.oecdFilePath_TF);
         }
         else
         {
            at.skip();
            errors.add("No valid OECD XML file selected: " + this.oecdFilePath_TF.getText());
            at.field("OECD XML file", this.oecdFilePath_TF);
         }
      }
      else
      {
         ch.section11.tr.crs.CRSOECD payload = null;
         // a national-only control person type is not reportable on a Canadian return
         boolean nationalCpTypeOk;
         if (type.equalsIgnoreCase("3.0"))
         {
            // 0x1000 is the same value as the 4096 passed in exportTo, so both load CRS 3.0 files
            // alike.
            CRSOECD loaded3 = this.crs3Utils.loadCrsOecdFile(oecdXmlFile, 0x1000, errors);
            at.skip();
            nationalCpTypeOk = Crs3Utils.checkNoNationalCtrlgPersonType(loaded3, errors, CA_PART_XIX_TARGET);
            payload = Crs3LegacyAdapter.toCrs1(loaded3);
         }
         else
         {
            // Uses the same flag values as exportTo for 2.0 and for every other version.
            payload = this.crsUtils.loadCrsOecdFile(oecdXmlFile, (type.equalsIgnoreCase("2.0")) ? 0x200 : 0x10, errors);
            at.skip();
            nationalCpTypeOk = Crs3Utils.checkNoNationalCtrlgPersonType(payload, errors, CA_PART_XIX_TARGET);
         }
         // The path field is named only when the control-person check failed.
         if (!nationalCpTypeOk) // a file can be valid while only its control persons block the Canadian return
            at.field("OECD XML file", this.oecdFilePath_TF);
         if (Objects.nonNull(payload))
         {
            ch.section11.tr.crs.validators.CAValidator caVal = new ch.section11.tr.crs.validators.CAValidator();
            at.skip();
            // Passes Boolean.FALSE, where the 2028V1 branch passes Boolean.TRUE; the remaining
            // arguments are the same.
            caVal.isValidPartXIX(payload, Boolean.FALSE, false, checkDocRefIds, errors);
            at.skip();
            at.include(FindingLocations.of(caVal));
         }
         else
         {
            at.skip();
            errors.add("No valid OECD XML file selected: " + this.oecdFilePath_TF.getText());
            at.field("OECD XML file", this.oecdFilePath_TF);
         }
      }
      // --- validate transmitter information from TransmitterPresenter ---
      at.skip();
      // The transmitter presenter appends its own messages and field locations to the same lists.
      this.transmitterFactory.isValid(errors, at);
      // --- validate Summary data ---
      if (Objects.isNull(this.rptTcd_CB.getValue()))
         errors.add("No document type code selected.");
      at.field("Document type code", this.rptTcd_CB);
      // Uses the same year pattern as the taxation-year listener.
      if (!isValidPattern(this.taxYear_TF, "20\\d{2}", false))
         errors.add("Taxation year missing or invalid format: 20yy");
      at.field("Taxation year", this.taxYear_TF);
      if (!isValidPattern(this.seqFIStart_TF, "\\d{9}", false))
         errors.add("FI Doc-Ref ID start sequence number missing or invalid format.");
      at.field("FI DocRef-ID start", this.seqFIStart_TF);
      if (!isValidPattern(this.seqStart_TF, "\\d{9}", false))
         errors.add("Slip Doc-Ref ID start sequence number missing or invalid format.");
      at.field("Slip DocRef-ID start", this.seqStart_TF);
      // --- validate filer Info data ---
      if (!isValidPattern(this.acctNo_TF, filerAccountRegex(), false))
      {
         errors.add("Account number missing or invalid format - expected the BN RZ program account number, e.g. 123456789RZ0001");
      }
      at.field("Account number", this.acctNo_TF);
      if (isPartXIX2028())
      {
         // Under 2028V1 the length is checked with the anchored pattern, otherwise with a plain
         // 22-character limit, matching contactNameRegex.
         if (!isValidPattern(this.cntcName_TF, "^.{1,50}$", false))
            errors.add("Contact name missing or > 50 chars (Part XIX 2028V1).");
      }
      else
         if (!notNullOrEmptyOrLengthExceeded(this.cntcName_TF, 22))
            errors.add("Transmitter Name missing or > 22 chars.");
      at.field("Contact name", this.cntcName_TF);
      // characters outside the CRA contact character set are discarded by the CRA, hence only a note
      String contactName = Objects.isNull(this.cntcName_TF.getText()) ? "" : this.cntcName_TF.getText();
      // Removes every allowed character, so what remains is exactly the characters outside
      // CRA_CONTACT_CHARS. For example, a name whose only such character is one '#' leaves "#".
      // The constant is placed inside a character class, so its content must be valid there.
      String discarded = contactName.replaceAll("[" + ch.section11.tr.crs.validators.CAValidator.CRA_CONTACT_CHARS + "]", "");
      // The entry starts with "Note:"; whether it counts toward the result is left to countErrors.
      if (!discarded.isEmpty())
         errors.add("Note: The contact name '" + contactName + "' contains characters the CRA discards (Part XIX, contact specific acceptable characters): " + discarded);
      at.field("Contact name", this.cntcName_TF);
      if (!isValidPattern(this.cntcAreaCd_TF, "\\d{3}", false))
         errors.add("Filer area code missing or invalid format");
      at.field("Area code", this.cntcAreaCd_TF);
      if (!isValidPattern(this.cntcPhone_TF, "\\d{3}-\\d{4}", false))
         errors.add("Filer phone number missing or invalid format");
      at.field("Telephone", this.cntcPhone_TF);
      // Passes true here and for emails 2 to 5, whose messages report only an invalid format; the
      // required fields above pass false and their messages also say missing.
      if (!isValidPattern(this.cntcExtension_TF, extensionRegex(), true))
         errors.add("Filer phone number extension has an invalid format");
      at.field("Extension", this.cntcExtension_TF);
      // The primary email is required, while emails 2 to 5 are checked only for format.
      if (!isValidEmail(this.cntcEmail_TF, 60, false))
         errors.add("Contact email missing or as an invalid format");
      at.field("e-mail address", this.cntcEmail_TF);
      if (!isValidEmail(this.cntcEmail2nd_TF, 60, true))
         errors.add("2nd Contact email has an invalid format");
      at.field("2nd e-mail address", this.cntcEmail2nd_TF);
      if (!isValidEmail(this.cntcEmail3rd_TF, 60, true))
         errors.add("3rd Contact email has an invalid format");
      at.field("3rd e-mail address", this.cntcEmail3rd_TF);
      if (!isValidEmail(this.cntcEmail4th_TF, 60, true))
         errors.add("4th Contact email has an invalid format");
      at.field("4th e-mail address", this.cntcEmail4th_TF);
      if (!isValidEmail(this.cntcEmail5th_TF, 60, true))
         errors.add("5th Contact email has an invalid format");
      at.field("5th e-mail address", this.cntcEmail5th_TF);
      at.end();
      // countErrors looks only at the entries from index i on.
      return AbstractBaseValidator.countErrors(errors, i) == 0;
   }

   @Override
   protected void setButtonStyleClassManaged(Button button, Validateable validator)
   {
      // not required for consumers validated via isValid(List<String>)
   }

   @Override
   public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
   {
      // CA CRS consumers do not contain close buttons to be handled
   }

   @Override
   public void clearForm()
   {
      this.manager.reportReplaced("CA CRS Validation");
      // Emptying the schema combo lets selectedSchema fall back to the year; schemaChosenByUser is
      // reset only by clearAll and applyWorkItem, or by the schema listener when the combo becomes
      // null.
      clearComboBoxEntries(this.rptTcd_CB, this.schema_CB, this.cancelReason_CB, this.undocType_CB);
      clearTextFields(this.oecdFilePath_TF, this.taxYear_TF);
      clearTextAreas();
      // Matches the text that handleT619Export writes, with a count of 0.
      this.slipCnt_LB.setText("Total Slip count: 0");
   }

}
