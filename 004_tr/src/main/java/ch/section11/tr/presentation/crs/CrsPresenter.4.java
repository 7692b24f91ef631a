package ch.section11.tr.presentation.crs;

import ch.section11.bzst.BZSTUtils2;
import ch.section11.stream.BBDMStreamHelper;
import ch.section11.stream.FCXMLStreamHelperV22;
import ch.section11.stream.FIStreamHelper;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs2.fi.FIUtils;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.util.Pair;

import javax.inject.Inject;

import jfxtras.scene.layout.GridPane;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// FXML controller for the CRS view.
public class CrsPresenter extends AbstractCRSPresenter {

    static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

    @Inject
    FIStreamHelper fiStreamHelper;

    @Inject
    BBDMStreamHelper bbdmStreamHelper;

    /**
     * Shared by all load and export handlers and overwritten by every file dialog, including with
     * null on cancel.
     */
    private File xmlPayload = null;

    @FXML
    private TextField transmittingCountryCd_TF;

    @FXML
    private TextField receivingCountryCd_TF;

    @FXML
    private TextField messageReferenceIDTF;

    @FXML
    private TextField reportingPeriodTF;

    @FXML
    private TextArea detailsArea;


    private void handleLoadXMLClick(boolean addData) {
        logger.debug("handleLoadXMLClick");

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        initFC("Select CRS OECD XML to load", iniDir, null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showOpenDialog(manager.getStage());

        // xmlPayload is null when the chooser is cancelled and is handed to loadXML as it is.
        loadXML(xmlPayload, addData);
    }

    @FXML
    private void handleExportCNCRSXmlClick() {
    }

    @FXML
    private void handleExportTAXFIXmlClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        // The initial directory is applied only when the remembered or working folder exists as a
        // directory.
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select TAXFI Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(true, errorsList);
            fiStreamHelper.write(xmlPayload, payload, errorsList);

            if (errorsList.isEmpty()) {
                manager.showLinkNotification("TaxFI file saved: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
            } else {
                manager.showError("Export Failed!",
                        "Writing to file" + xmlPayload.getName() + " failed.\n\n" + String.join("\n", errorsList),
                        "Exporting file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Exporting file: " + xmlPayload.getName() + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
            }

        }
    }
    @FXML
    private void handleExportFCXMLClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select FATCA-CRS (FCXML 2.2) Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(true, errorsList);

            // Writing and schema validation append to the same list, so the error dialog below can
            // show both kinds of messages together.
            new FCXMLStreamHelperV22().writeCRS_FCXMLv22(xmlPayload, payload, errorsList);

            ValidateXMLCmd validateCmd = new ValidateXMLCmd();
            // The schema is given both as a classpath resource path and as a relative file path.
            validateCmd.invoke(xmlPayload.getAbsolutePath(), "/ch/section11/tr/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd", "resources/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd", errorsList);
            
            if (errorsList.isEmpty()) {
                manager.showLinkNotification("FATCA-CRS (FCXML 2.2) file saved: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
            } else {
                manager.showError("Export Failed!",
                        "Writing to file" + xmlPayload.getName() + " failed.\n\n" + String.join("\n", errorsList),
                        "Exporting file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Exporting file: " + xmlPayload.getName() + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
            }

        }
    }

    @FXML
    private void handleExportTAXFIXmlNILClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select TAXFI Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(true, true, false, errorsList);
            // This uses a new FIStreamHelper rather than the injected fiStreamHelper, and the
            // four-argument generateCRSOECD, unlike the plain TAXFI export.
            new FIStreamHelper().write(xmlPayload, payload, errorsList);

            if (errorsList.isEmpty()) {
                manager.showLinkNotification("TaxFI file saved: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
            } else {
                manager.showError("Export Failed!",
                        "Writing to file" + xmlPayload.getName() + " failed.\n\n" + String.join("\n", errorsList),
                        "Exporting file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Exporting file: " + xmlPayload.getName() + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
            }

        }
    }

    @FXML
    private void handleImportCNCRSXmlClick() {
        logger.debug("handleImportTAXFIXmlClick");

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from CNCRS XML file?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        // Only an explicit OK proceeds; any other button leaves the form untouched.
        if (result.get() == ButtonType.OK) {
            File iniDir = Utils.getLastUsedFolderAsFile();
            if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

            initFC("Select CNCRS XML to load", iniDir, null,
                    new FileChooser.ExtensionFilter("XML", "*.xml"),
                    new FileChooser.ExtensionFilter("All File", "*.*"));

            xmlPayload = fC.showOpenDialog(manager.getStage());

            if (Objects.nonNull(xmlPayload)) {
                clearForm();

                FIUtils fiUtils = new FIUtils();
                ArrayList<String> errors = new ArrayList<>();
                // clearForm runs only once a file has been picked, so cancelling the chooser keeps
                // the entered data even after confirming.
                setCrsOECD(fiUtils.convert(fiUtils.importPayload(xmlPayload, 0, errors), errors));
            }
        }
    }

    @FXML
    private void handleImportTAXFIXmlClick() {
        logger.debug("handleImportTAXFIXmlClick");

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from TAXFI XML file?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            File iniDir = Utils.getLastUsedFolderAsFile();
            if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

            initFC("Select TAXFI XML to load", iniDir, null,
                    new FileChooser.ExtensionFilter("XML", "*.xml"),
                    new FileChooser.ExtensionFilter("All File", "*.*"));

            xmlPayload = fC.showOpenDialog(manager.getStage());

            if (Objects.nonNull(xmlPayload)) {
                clearForm();

                FIUtils fiUtils = new FIUtils();
                ArrayList<String> errors = new ArrayList<>();
                setCrsOECD(fiUtils.convert(fiUtils.importPayload(xmlPayload, 0, errors), errors));
            }
        }
    }

    @FXML
    private void handleSaveNILReportClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select NIL Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(true, true, false, errorsList);
            XMLExportService<CRSOECD> expService = new XMLExportService<>();
            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);

            // The version check ignores case; any other value, including null, exports through
            // crsUtils instead of streamHelper.
            if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())) {
                streamHelper.setCrsVersion("2.0");
                streamHelper.setReportFor(CountryCodeType.CH);

                expService.setExporter(streamHelper);
            } else {
                expService.setExporter(crsUtils);
            }

            final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            // Validation runs only after the export service succeeds, because it reads the written
            // file. Errors at that point are shown as warnings since the file already exists.
            expService.setOnSucceeded(event -> {
                // Each handler clears both callbacks and the close request, so whichever of
                // success or failure runs first leaves nothing attached to the service.
                pgp.getTextProperty().unbind();
                expService.setOnSucceeded(null);
                expService.setOnFailed(null);
                pgp.setOnCloseRequest(null);

                ValidateXMLCmd validateCmd = new ValidateXMLCmd();
                // xmlPayload is read when this handler runs, not when the export started; a dialog
                // opened meanwhile by another handler replaces the field.
                validateCmd.invoke(xmlPayload.getAbsolutePath(), payload.getValidationSchemaName(), payload.getResoureSchemaName(), errorsList);

                if (errorsList.isEmpty()) {
                    pgp.fitIcon("icons/1470356007_ok_16.png");
                    pgp.setLabelText("NIL Report saved: " + xmlPayload.getName());
                } else {
                    pgp.fitIcon("icons/1470379910_warning_16.png");
                    pgp.setLabelText("NIL Report saved: " + xmlPayload.getName() + ". Validation warnings occurred!");
                    detailsArea.setText("NIL Report saved: " + xmlPayload.getName() + ". Validation warnings occurred!" + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
                }
            });

            expService.setOnFailed(event -> {
                pgp.getTextProperty().unbind();
                expService.setOnSucceeded(null);
                expService.setOnFailed(null);
                pgp.setOnCloseRequest(null);

                pgp.fitIcon("icons/1470379884_Error_32.png");
                pgp.setLabelText("Exporting the NIL Report to " + xmlPayload.getName() + " failed");
            });

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // save folder...
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    private int getMaxFileSizeAsInt() {
        // Returns -1 when the setting is missing or not an integer; the failure is logged, not
        // thrown.
        int maxFileSizeInMb = -1;
        try {
            maxFileSizeInMb = Integer.parseInt(crsConfig.getMaxFileSize());
        } catch (Exception e) {
            logger.error("Cannot convert max file size: " + crsConfig.getMaxFileSize());
        }
        return maxFileSizeInMb;
    }

    private int getMaxAccountHolderAsInt() {
        // Same rule as the file size: -1 when the value cannot be parsed.
        int maxAcctHolder = -1;
        try {
            maxAcctHolder = Integer.parseInt(crsConfig.getMaxAccountHolder());
        } catch (Exception e) {
            logger.error("Cannot convert max account holder per file: " + crsConfig.getMaxAccountHolder());
        }
        return maxAcctHolder;
    }

    /**
     * Exports the report as IL XML.
     */
    @FXML
    private void handleExportILXmlClick() {
        // apply a message ref ID if none is set yet
        if (getMessageRefID().isEmpty()) setMessageRefID(messageReferenceIDTF);

        // Because the ID is set only when empty, repeated IL exports reuse the same message
        // reference ID.
        handleExportOecdXmlClick(false, true);
    }

    @FXML
    private void handleAlbaniaClick() {
        manager.showAlbaniaDialog();
    }

    @FXML
    private void handleExportBZSTXmlClick() {
        String tmpBzstNo = Utils.getPreferences("BZST_NO");
        String tmpAcctID = Utils.getPreferences("BZST_ACCOUNT");

        File folder = getTargetFolder("Select output folder for BZst file(s)");
        if (Objects.nonNull(folder)) {
            Dialog<ArrayList<String>> dialog = new Dialog<>();
            dialog.setTitle("BZST Export Dialog");
            dialog.setHeaderText("Please enter BZST Header information:");

            ButtonType loginButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
            dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(20, 100, 10, 10));

            TextField bzstNummerTF = new TextField();
            bzstNummerTF.setPromptText("BZ/BX + 9-stellige Zahl");
            if (Objects.nonNull(tmpBzstNo)) bzstNummerTF.setText(tmpBzstNo);
            bzstNummerTF.textProperty().addListener((observable, oldValue, newValue) -> {
                String num = bzstNummerTF.getText();
                boolean validBzst;
                // Only a full 11-character entry is checked by Utils.validBzstNo; shorter text
                // passes so the user can keep typing, and a 12th character is rolled back.
                if (num.length() == 11) {
                    validBzst = Utils.validBzstNo(num);
                } else {
                    validBzst = num.length() < 11;
                }

                if (!validBzst) {
                    // Setting the text inside its own change listener would re-enter the listener
                    // mid-change, so the revert is deferred; the revert fires the listener again
                    // with the old value, which passes and ends the cycle.
                    Platform.runLater(() -> {
                        bzstNummerTF.setText(oldValue);
                        bzstNummerTF.positionCaret(bzstNummerTF.getText().length());
                    });
                }
            });

            TextField accountIDTF = new TextField();
            accountIDTF.setMinWidth(300);
            accountIDTF.setPromptText("10-stellige Zahl");
            if (Objects.nonNull(tmpAcctID)) accountIDTF.setText(tmpAcctID);
            accountIDTF.textProperty().addListener((observable, oldValue, newValue) -> {

                String num = accountIDTF.getText();
                // Only digits, at most 10 of them; the empty string also passes, so the field can
                // be cleared.
                boolean validAccountNo = num.matches("[0-9]*") && num.length() <= 10;

                if (!validAccountNo) {
                    Platform.runLater(() -> {
                        accountIDTF.setText(oldValue);
                        accountIDTF.positionCaret(accountIDTF.getText().length());
                    });
                }
            });

            TextField dateiIDTF = new TextField();
            dateiIDTF.setPromptText("interner Kurzname 1-12 Zeichen");
            dateiIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
                String fileID = dateiIDTF.getText();
                boolean validKurzname;
                // Letters, digits and whitespace, at most 12; an empty field passes this check, so
                // nothing here enforces the lower bound of 1 from the prompt.
                if (fileID.length() < 13) {
                    validKurzname = fileID.matches("[a-z\\sA-Z0-9]*") && fileID.length() <= 12;
                } else {
                    validKurzname = false;
                }

                if (!validKurzname) {
                    Platform.runLater(() -> {
                        dateiIDTF.setText(oldValue);
                        dateiIDTF.positionCaret(dateiIDTF.getText().length());
                    });
                }
            });

            grid.add(new Label("AccountID:"), 0, 0);
            grid.add(accountIDTF, 1, 0);
            grid.add(new Label("BZSt-Nummer:"), 0, 1);
            grid.add(bzstNummerTF, 1, 1);
            grid.add(new Label("Datei ID"), 0, 2);
            grid.add(dateiIDTF, 1, 2);
            grid.add(new Label("Elster-Cert PW:"), 0, 3);
            PasswordField pwField = new PasswordField();
            pwField.setPromptText("Passwort Elster-Zertifikat");
            grid.add(pwField, 1, 3);

            dialog.getDialogPane().setContent(grid);

            // The list order is fixed: account ID, BZSt number, file ID, password; the handler
            // below reads them by index 0 to 3, so both sides must change together.
            dialog.setResultConverter(button -> {
                if (button == loginButtonType) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(accountIDTF.getText());
                    list.add(bzstNummerTF.getText());
                    list.add(dateiIDTF.getText());
                    list.add(pwField.getText());
                    return list;
                }
                return null;
            });

            Optional<ArrayList<String>> result = dialog.showAndWait();
            result.ifPresent(identifier -> {
                ArrayList<String> errorsList = new ArrayList<>();
                CRSOECD payload = generateCRSOECD(true, errorsList);
                String accountIDValue = identifier.get(0);
                String bzstNummerValue = identifier.get(1);
                String dateiID = identifier.get(2);

                // Only the BZSt number and account ID are stored for the next dialog; the file ID
                // and the password are never written to preferences.
                Utils.setPreferences("BZST_NO", bzstNummerValue);
                Utils.setPreferences("BZST_ACCOUNT", accountIDValue);

                BZSTUtils2 bzstUtils = new BZSTUtils2();
                String fileName = bzstUtils.generateCRSFileName(bzstNummerValue, accountIDValue, dateiID, false);
                File xmlOutFile = new File(folder, fileName);
                bzstUtils.setCrsVersion(crsConfig.getCrsVersion());
                bzstUtils.setReportFor(CountryCodeType.DE);
                bzstUtils.writeBZStMessage(xmlOutFile, bzstNummerValue, accountIDValue, payload, errorsList);

                // Signing runs on the file already written above. Cancelling the certificate
                // chooser leaves it unsigned, and any signing exception is only logged, so the
                // notification below appears in either case.
                try {
                    initFC("Select Elster Certificate", null, null,
                            new FileChooser.ExtensionFilter("PEM", "*.pem"),
                            new FileChooser.ExtensionFilter("PFX", "*.pfx"),
                            new FileChooser.ExtensionFilter("All File", "*.*"));

                    File privateKeyFile = fC.showOpenDialog(manager.getStage());

                    if (Objects.nonNull(privateKeyFile)) {

                        String password = identifier.get(3);
                        bzstUtils.signFile(xmlOutFile.getAbsolutePath(), privateKeyFile.getAbsolutePath(), password);
                    }
                } catch (Exception e) {
                    logger.error("Signing file failed.", e);
                }

                manager.showLinkNotification("BZSt Upload Files saved to folder: " + folder.getName(), folder.getAbsolutePath(), 1);
            });
        }
    }

    @FXML
    private void handleExportBBDMXmlClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {

            Dialog<Pair<String, String>> dialog = new Dialog<>();
            dialog.setTitle("BDDM Export Dialog");
            dialog.setHeaderText("Please enter BDDM Header party information:");

            ButtonType loginButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
            dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(20, 150, 10, 10));

            TextField identifierValueTF = new TextField();
            identifierValueTF.setPromptText("Sender Identifier (GIIN)");
            identifierValueTF.setText(getSenderIN());

            TextField identifierTextTF = new TextField();
            identifierTextTF.setPromptText("Identifier Text (ID)");

            try {
                String year = null;
                try {
                    // The year is the first four characters of the reporting period. Shorter text
                    // throws here, and year stays null instead of aborting the dialog.
                    year = reportingPeriodTF.getText().substring(0, 4);
                } catch (Exception e) {
                    logger.error("no valid reporting period: " + reportingPeriodTF.getText());
                }
                CountryCodeType senderC = getCountryCode(transmittingCountryCd_TF);
                CountryCodeType receiverC = getCountryCode(receivingCountryCd_TF);
                String curNum = "0";

                // If the ID cannot be generated, the field stays empty and the user can type one.
                identifierTextTF.setText((generateMessageRefID(senderC, receiverC, year, null, getSenderIN(), curNum)));

            } catch (Exception e) {
                logger.error("Cannot generated document ID", e);
            }


            grid.add(new Label("Identifier Text (ID):"), 0, 0);
            grid.add(identifierTextTF, 1, 0);
            grid.add(new Label("Sender Identifier (GIIN):"), 0, 1);
            grid.add(identifierValueTF, 1, 1);

            dialog.getDialogPane().setContent(grid);

            dialog.setResultConverter(button -> {
                if (button == loginButtonType) {
                    // Key is the identifier text, value is the GIIN; the handler below reads them
                    // in that order.
                    return new Pair<>(identifierTextTF.getText(), identifierValueTF.getText());
                }
                return null;
            });

            Optional<Pair<String, String>> result = dialog.showAndWait();
            result.ifPresent(identifier -> {

                ArrayList<String> errorsList = new ArrayList<>();
                CRSOECD payload = generateCRSOECD(true, errorsList);
                String identifierValue = identifier.getValue();
                String identifierText = identifier.getKey();
                String identifierName = "GIIN";

                // The document ID comes from the message reference field on the form, not from the
                // identifier text entered in this dialog.
                String documentID = messageReferenceIDTF.getText();

                // set version...
                bbdmStreamHelper.setCrsVersion(crsConfig.getCrsVersion());
                bbdmStreamHelper.setReportFor(CountryCodeType.AU);
                bbdmStreamHelper.writeBDDMessage(bbdm_crs, xmlPayload, documentID, vendor, product, prod_ver, identifierName, identifierValue, identifierText, payload, errorsList);
            });
        }
    }

}
