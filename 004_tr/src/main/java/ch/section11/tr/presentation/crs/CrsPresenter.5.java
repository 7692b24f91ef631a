package ch.section11.tr.presentation.crs;
import ch.section11.estv.EstvUtils;
import ch.section11.tr.Manager;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MessageSummaryType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.CSVExportService;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Presenter for the CRS screen. It builds OECD CRS XML from the entered data or from a CSV file,
 * creates CH archives for single or bulk XML files, and writes per-country statistics. Every
 * long-running export runs in a background service whose messages feed the progress popover.
 */
public class CrsPresenter extends AbstractCRSPresenter {

    static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

    @Inject EstvUtils estvUtils;

    private File xmlPayload = null;

    @FXML private TextField messageReferenceIDTF;
    @FXML private TextField reportingPeriodTF;
    @FXML private TextField sendingFI_INTF;

    @FXML private TextArea detailsArea;
    @FXML private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;
    @FXML private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

    private CrsAccountReportView acctReportView;
    private CrsReportingFiView reportingFIView;
    private String[] ilCountryList;

    @FXML
    private void handleBatchCreate(){
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
            iniDir = new File(masterdata.getWorkingDirectory());

        initDC("Select Folder containing Excel files to convert to OECD XML.", iniDir);

        File folder = dC.showDialog(manager.getStage()); // should be a folder, so use data chooser directly...
        if (Objects.nonNull(folder)) {
            // The match is case-insensitive and only accepts .xlsx and .xlsm files.
            String[] fileList = folder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (Objects.nonNull(name)) {
                        return name.toLowerCase().endsWith(".xlsx") || name.toLowerCase().endsWith(".xlsm");
                    } else {
                        return false;
                    }
                }
            });

            // Output goes to an OECD_XML subfolder of the chosen folder. A failure to create it is
            // only logged.
            Path oecdFolderPath = Paths.get(folder.getAbsolutePath(), "OECD_XML");

            File oecdFolder = oecdFolderPath.toFile();
            if (!oecdFolder.exists()){
                try {
                    Files.createDirectory(oecdFolderPath);
                } catch (IOException e) {
                    logger.error("Failed to create folder: " + oecdFolder, e);
                }
            }

            new ArrayList<>();
            // no conversion is done for the listed files
            for (String s : fileList) {
            }
        }
    }

    @FXML
    private void handleConvertAndCreateBBDMXmlClick(){
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
            iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select CSV Filename", iniDir, null, new FileChooser.ExtensionFilter("CSV", "*.csv"), new FileChooser.ExtensionFilter("All File", "*.*"));

        // Both dialogs are always shown. Cancelling either one ends the handler without a message.
        File csvSource = fC.showOpenDialog(manager.getStage());

        initDC("Select output folder for BDDM file(s)", iniDir);

        File folder = dC.showDialog(manager.getStage()); // should be a folder, so use data chooser directly...

        if (Objects.nonNull(folder) && Objects.nonNull(csvSource) ) {
            ArrayList<String> errors = new ArrayList<>();
            // check setup...
            MessageSpecType msgSpec = generateMessageSpec(errors);
            OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

            // All three are required: a message spec, no errors collected while building it, and a
            // selected document type.
            if (Objects.isNull(msgSpec) || errors.size() > 0 || Objects.isNull(docType) ){
                manager.showError("Errors during processing!", "Message Specification details needs to be entered", "Converting file: " + csvSource.getName() + " failed.", "OK");
                detailsArea.setText(errors.toString());
                return;
            }

            List<CorrectableOrganisationPartyType> repFIList = ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList();

            CorrectableOrganisationPartyType reportingFI = null;

            // Zero or several reporting FIs are both rejected; exactly one is required.
            if (!Objects.nonNull(repFIList) || repFIList.size() != 1) {
                manager.showError("Errors during processing!", "Exactly one reporting FI needs to be entered", "Converting file: " + csvSource.getName() + " failed.", "OK");
                return;
            }else {
                reportingFI = repFIList.get(0);
            }

            String reportingYear = reportingPeriodTF.getText();
            String sendingIN = sendingFI_INTF.getText();

            final CSVExportService expService = new CSVExportService();
            expService.setCsvSourcePath(csvSource.getAbsolutePath());
            expService.setMsgSpec(msgSpec);
            expService.setReportingFI(reportingFI);
            expService.setSendingIN(sendingIN);
            // The period text must hold at least four characters; only the first four are passed
            // on as the reporting year.
            expService.setReportingYear(reportingYear.substring(0, 4));
            expService.setOutputFolder(folder.getAbsolutePath());
            expService.setMaxFileSize(getMaxFileSizeAsInt());
            expService.setMaxAcct(getMaxAccountHolderAsInt());
            expService.setProductVersion(Manager.VERSION);
            // Batch mode writes into the chosen output folder. The single-file handler instead
            // passes one XML output file and turns batch off.
            expService.setBatch(true);
            expService.setAccountDocType(docType );
            expService.setCrsVersion(crsConfig.getCrsVersion());

            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

            pgp.getTextProperty().bind(expService.messageProperty());
            // Both the popover text and the details area follow the service message while it runs.
            detailsArea.textProperty().bind(expService.messageProperty());

            expService.setOnSucceeded(event -> _lambda$handleConvertAndCreateBBDMXmlClick$38(pgp, expService, csvSource, event));

            expService.setOnFailed(event -> _lambda$handleConvertAndCreateBBDMXmlClick$39(errors, expService, event));

            expService.start();

            // Auto-hide is turned off so the progress popover stays open until the service ends.
            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // The last-used folder becomes the CSV's folder here. The single-file handler
            // remembers the XML target's folder instead.
            Utils.setLastUsedFolder(csvSource.getParent());

        }
    }

    @FXML
    private void handleConvertCSVClick(){
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
            iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select CSV Filename", iniDir, null, new FileChooser.ExtensionFilter("CSV", "*.csv"), new FileChooser.ExtensionFilter("All File", "*.*"));

        File csvSource = fC.showOpenDialog(manager.getStage());

        initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload) && Objects.nonNull(csvSource) ) {
            ArrayList<String> errors = new ArrayList<>();
            // check setup...
            MessageSpecType msgSpec = generateMessageSpec(errors);
            OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

            if (Objects.isNull(msgSpec) || errors.size() > 0 || Objects.isNull(docType) ){
                manager.showError("Errors during processing!", "Message Specification details needs to be entered", "Export of file: " + xmlPayload.getName() + " failed.", "OK");
                detailsArea.setText(errors.toString());
                return;
            }

            List<CorrectableOrganisationPartyType> repFIList = ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList();

            CorrectableOrganisationPartyType reportingFI = null;

            if (!Objects.nonNull(repFIList) || repFIList.size() != 1) {
                manager.showError("Errors during processing!", "Exactly one reporting FI needs to be entered", "Export of file: " + xmlPayload.getName() + " failed.", "OK");
                return;
            }else {
                reportingFI = repFIList.get(0);
            }

            String reportingYear = reportingPeriodTF.getText();
            String sendingIN = sendingFI_INTF.getText();

            final CSVExportService expService = new CSVExportService();
            expService.setCsvSourcePath(csvSource.getAbsolutePath());
            expService.setMsgSpec(msgSpec);
            expService.setReportingFI(reportingFI);
            expService.setSendingIN(sendingIN);
            // The text must be at least four characters long.
            expService.setReportingYear(reportingYear.substring(0, 4)); //extract the year
            expService.setXmlOutFile(xmlPayload.getAbsolutePath());
            expService.setMaxFileSize(getMaxFileSizeAsInt());
            expService.setMaxAcct(getMaxAccountHolderAsInt());
            expService.setProductVersion(Manager.VERSION);
            expService.setBatch(false);
            expService.setAccountDocType(docType );
            expService.setCrsVersion(crsConfig.getCrsVersion());

            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

            pgp.getTextProperty().bind(expService.messageProperty());
            // The details area follows the service message for the whole run.
            detailsArea.textProperty().bind(expService.messageProperty());

            expService.setOnSucceeded(event -> _lambda$handleConvertCSVClick$40(pgp, expService, event));

            expService.setOnFailed(event -> _lambda$handleConvertCSVClick$41(errors, expService, event));

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // The last-used folder is only remembered once both a source and a target were chosen.
            Utils.setLastUsedFolder(xmlPayload.getParent());

        }
    }


    @FXML
    private void handleIECorrect(){
        ArrayList<String> errors = new ArrayList<>();
        CRSOECD oecdCRS = generateCRSOECD(false, errors);
        manager.showIEReplacerDialog(oecdCRS);
    }

    @FXML
    private void handleCHCreate(){
        // This creates the CH archive after the XML export; it is not an IL export.
        handleExportOecdXmlClick(true, false );
    }

    @FXML
    private void handleCHBulkCreate(){
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initDC("Select Folder with CRS XML source files", iniDir);

        File sourceDir = dC.showDialog(manager.getStage());
        boolean cont = true;
        ArrayList<String> errors = new ArrayList<>();

        ValidateXMLCmd step1 = new ValidateXMLCmd();

        if (Objects.nonNull(sourceDir)){
            Utils.setLastUsedFolder(sourceDir.toString());
            String[] fileList;
            // The name is the current time as yyyyMMddHHmm followed by "_log.txt". Two runs within
            // the same minute share the name, and deleteIfExists drops the earlier log. The
            // "_log.txt" ending matches neither move filter, so the log stays in the source
            // folder.
            Path logFilePath = Paths.get(sourceDir + File.separator + new SimpleDateFormat("yyyyMMddHHmm'_log.txt'").format(new Date()));
            try{
                Files.deleteIfExists(logFilePath);
                Files.createFile(logFilePath);
                BufferedWriter logFileWriter = new BufferedWriter(new FileWriter(logFilePath.toString()));

                logFileWriter.append("Starting " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + System.lineSeparator());
                fileList = createFileList(errors, sourceDir.getPath(), true, ".xml");

                // With no files the loop does nothing, but the keys and upload folders are still
                // created and the move step still runs.
                if (fileList.length == 0){
                    logFileWriter.append("Folder or File: " + sourceDir.getPath() + " is empty or does not exists." + System.lineSeparator());
                    errors.add("Folder or File: " + sourceDir.getPath() + " is empty or does not exists.");
                    cont = false;
                }

                for (String xmlFilePath : fileList) {
                    // No line separator is written here; the result text appended below finishes
                    // the line.
                    logFileWriter.append("File: " + xmlFilePath);
                    File dummy = new File(xmlFilePath);
                    try {
                        // cont is overwritten for each file, so one invalid file does not stop the
                        // files after it.
                        cont = step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd", "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid();

                        // Because of the short-circuit, an archive is only attempted for files
                        // that passed schema validation.
                        if (cont && estvUtils.creatArchive(xmlFilePath, new File(crsConfig.getHctaCertFile()))) {
                            // The zip name comes from stripping a trailing ".xml" and appending
                            // ".zip": "r.xml" becomes "r.zip". The match is case-sensitive, so
                            // "R.XML" becomes "R.XML.zip".
                            manager.showLinkNotification("CH Archive generated - File " + dummy.getName().replaceAll("\\.xml$", "").concat(".zip") + " saved.", dummy.getAbsolutePath().replaceAll("\\.xml$", "").concat(".zip"), 2);
                            logFileWriter.append(" CH Archive generated" + System.lineSeparator());
                        } else {
                            manager.showNotification("Error", "CH Archive NOT generated for file "+xmlFilePath, false);
                            logFileWriter.append(" CH Archive NOT generated" + System.lineSeparator());
                        }
                    }catch (Exception ex){
                        manager.showNotification("Error", "CH Archive NOT generated", false);
                        logger.error("Unexpected error occurred", ex);
                        logFileWriter.append(" Unexpected error!" + ex.toString() + System.lineSeparator());
                    }
                }

                // move the key files to 'keys' and the archives to 'upload'
                Path tempDir = Paths.get(sourceDir.toString(), "keys");
                Path uploadDir = Paths.get(sourceDir.toString(), "upload");

                if (!Files.exists(tempDir))
                    Files.createDirectories(tempDir);

                if (!Files.exists(uploadDir))
                    Files.createDirectories(uploadDir);

                // Both filters upper-case the name first, so "a_hex" and "a.zip" match as well.
                FilenameFilter filterHex = (File dir, String name) -> name.toUpperCase().endsWith("_HEX");
                FilenameFilter filterZip = (File dir, String name) -> name.toUpperCase().endsWith(".ZIP");

                // This scans the whole source folder, not only the files from this run. Any
                // earlier _HEX or .zip files there are moved too, and REPLACE_EXISTING overwrites
                // same-named files in keys or upload. The keys and upload folders themselves match
                // neither filter.
                DirectoryStream<Path> stream = Files.newDirectoryStream(sourceDir.toPath());

                for (Path hexFile : stream) {
                    String hexFileName = hexFile.getFileName().toString();
                    if (filterHex.accept(sourceDir, hexFileName))
                        Files.move(hexFile, tempDir.resolve(hexFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    else if (filterZip.accept(sourceDir, hexFileName)) {
                        Files.move(hexFile, uploadDir.resolve(hexFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                logFileWriter.close();
            }catch (Exception e){
                logger.error("Unexpected file error occurred ", e);
            }
        }
    }

    @FXML
    private void handleExportStatistics(){
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report Filename", iniDir, LocalDate.now()+".txt", new FileChooser.ExtensionFilter("TXT", "*.txt"), new FileChooser.ExtensionFilter("All File", "*.*"));

        File statsExport = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(statsExport)){
            try{
                // The target is deleted and recreated so the statistics always start in an empty
                // file.
                Files.deleteIfExists(statsExport.toPath());
                Files.createFile(statsExport.toPath());
                BufferedWriter logFileWriter = new BufferedWriter(new FileWriter(statsExport));

                logFileWriter.append("File created " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + System.lineSeparator());
                // This is a Set, so each residence country is listed and counted once for the FI
                // selected in repFIStatsCB.
                Set<CountryCodeType> list = ((CrsAccountReportPresenter)acctReportView.getPresenter()).getResidenceCountrySet(repFIStatsCB.getSelectionModel().getSelectedItem());
                logFileWriter.append("Number of countries: " + list.size() + System.lineSeparator());
                for (CountryCodeType c: list){
                    logFileWriter.append("Country: " + c.value() + System.lineSeparator());
                    // The controlling persons are counted for the same selected FI and the current
                    // country.
                    logFileWriter.append("\t Controlling Persons: " + ((CrsAccountReportPresenter)acctReportView.getPresenter()).getControllingPersonForCountry(repFIStatsCB.getSelectionModel().getSelectedItem(), c ).size() + System.lineSeparator());
                }
                logFileWriter.close();
            } catch (Exception e){
                logger.error("Unexpected file error occurred ", e);
            }

        }

    }
    // normal OECD XML export
    @FXML
    private void handleExportOecdXmlClick(){
        // This is a plain export: no CH archive and no IL summary or validation.
        handleExportOecdXmlClick(false, false);
    }

    // createCHArchive: also create the CH archive
    // isILExport: IL export with IL validation and IL message summary
    private void handleExportOecdXmlClick(boolean createCHArchive, boolean isILExport) {
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

        // xmlPayload keeps the last chosen target. A cancelled dialog leaves it null and nothing
        // is exported.
        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(false, true, isILExport, errorsList);
            // This is set on every export, so a previous IL export does not leave IL validation
            // switched on for a normal one.
            crsUtils.setILValidation(isILExport);

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // This must run before the payload is handed to the export service, so the IL message
            // summary is part of the written XML.
            prepareILExport(isILExport, payload, xpath);

            final XMLExportService<CRSOECD> expService = new XMLExportService<>();
            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);

            // The validator class name is checked before the CRS version. Uruguay and Albania
            // therefore always use streamHelper with their own fixed version, whatever version is
            // configured. Otherwise version "2.0" (any case) uses streamHelper for CH, and every
            // other version falls back to crsUtils.
            if ("ch.section11.tr.crs.validators.UruquyValidator".equals(crsConfig.getCrsValidatorClassName())) {
                streamHelper.setCrsVersion("2.0");
                streamHelper.setReportFor(CountryCodeType.UY);
                expService.setExporter(streamHelper);
            } else if ("ch.section11.tr.crs.validators.AlbaniaCRSValidator".equals(crsConfig.getCrsValidatorClassName())) {
                logger.debug("Exporting AL");
                streamHelper.setCrsVersion("1.0");
                streamHelper.setReportFor(CountryCodeType.AL);
                expService.setExporter(streamHelper);
            }else if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())){
                streamHelper.setCrsVersion("2.0");
                streamHelper.setReportFor(CountryCodeType.CH);
                expService.setExporter(streamHelper);
            }else {
                expService.setExporter(crsUtils);
            }

            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();


            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            // The success handler receives createCHArchive, so the choice made at click time
            // decides whether an archive follows the written file.
            expService.setOnSucceeded(event -> _lambda$handleExportOecdXmlClick$44(pgp, expService, payload, createCHArchive, event));

            expService.setOnFailed(event -> _lambda$handleExportOecdXmlClick$45(expService, event));

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // The last-used folder is updated as soon as the service has started, not when it
            // finishes.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }

    }

    /**
     * Prepares the CRS OECD payload for IL export.
     * The message summary gets one entry per country of the IL country list, with the number of account reports sent to that country.
     */
    private void prepareILExport(boolean isILExport, CRSOECD payload, XPath xpath){

        if (isILExport) {
            ObjectFactory objF = new ObjectFactory();

            MessageSummaryType msgSummary = objF.createMessageSummaryType();
            // All countries are counted against one document built from the payload as generated,
            // before any summary is added.
            Document doc = crsUtils.getDocumentForPayload(payload);

            for (int i = 0; i < ilCountryList.length; i++) {
                // count the account reports for this receiving country
                try {
                    // XPath count() always yields a number, so a country with no matching
                    // AccountReport still gets an entry with record count "0".
                    XPathExpression expr = xpath.compile("count(/CRS_OECD/CrsBody/ReportingGroup/AccountReport[ReceivingCountry='"+ilCountryList[i]+"'])");
                    Number result = (Number) expr.evaluate(doc, XPathConstants.NUMBER);
                    // The entry is added only after both fields are set. If anything in this step
                    // throws, that country is left out and the loop continues with the next one.
                    MessageSummaryType.SummaryByCountryType countrySum = objF.createSummaryByCountry();
                    countrySum.setReceivingCountry(CountryCodeType.fromValue(ilCountryList[i]));
                    countrySum.setRecordCount(Integer.toString(result.intValue()));
                    msgSummary.getSummaryByCountry().add(countrySum);
                } catch (Exception e){
                    logger.error("invalid country code in IL list: "+ilCountryList[i]);
                }
            }

            // This replaces any summary already on the payload. It is set even when every country
            // failed, which leaves an empty summary.
            payload.setMessageSummary(msgSummary);
        }
    }

    @FXML
    private void handleMessageRefUpdateClick(){
        setMessageRefID(messageReferenceIDTF);
    }

}
