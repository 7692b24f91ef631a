/*
 * Builds SEI delivery files from a list of information packages as a JavaFX background Service,
 * and offers helpers that move data between a package's SEI data and its FATCA XML file. The task
 * copies each package's PDF and FATCA file into a per-package folder under the temp directory,
 * saves the SEI XML, zips the package, and groups the zips into delivery files that share one
 * password. A new delivery file is started when a package count or an unpacked-size limit is
 * reached, and each finished one is copied to a UTC-named upload folder with a filled PDF form
 * and, optionally, an ELAR summary. The task reads every setting through the getters while it runs
 * and advances the transmission number field each time it opens a further delivery folder.
 * updateSEI pulls account data from the FATCA file into the SEI data, while updateFatca pushes SEI
 * account, holder and owner data back into the FATCA file and saves it only when no new error
 * arose.
 */
package ch.section11.tr.presentation.seiinfopack;

import ch.section11.sei.DeliveryPackageInfo;
import ch.section11.sei.InformationPackage;
import ch.section11.sei.SEIController;
import ch.section11.sei.SEIPasswordUtils;
import ch.section11.sei.SEIPersonListHelper;
import ch.section11.sei.SEIUtils;
import ch.section11.sei.SEIXML;
import ch.section11.sei.SeiSysHelper;
import ch.section11.sei.SeiXlsm;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.presentation.sei.persupdater.PersUpdaterPresenter;
import ch.section11.tr.presentation.sei.persupdater.PersonPair;
import ch.section11.tr.sei.AccountCategoryType;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.SEIDossierType;
import ch.section11.tr.sei.SEIDossierUpdateType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the SEI delivery packages for a list of information packages and saves them into the upload folder.
 */
public class SEIDeliverGeneratorService extends Service<SEIDeliveryGeneratorResult> {
    private static final Logger logger = LoggerFactory.getLogger(SEIDeliverGeneratorService.class);

    /**
     * Helper instances that do the file work: the xlsm helper writes the ELAR and delivery
     * summaries, the SEI XML helper saves the SEI XML, the controller validates and zips packages,
     * and the sys helper fills the per-delivery PDF form.
     */
    private SeiXlsm xlsmUtils = new SeiXlsm();
    private SEIXML seiHelper = new SEIXML();
    private SEIController controller = new SEIController();
    private SeiSysHelper pdfHelper = new SeiSysHelper();
    /**
     * Static because the static helpers createFromPair and replaceSubstOwner-related code need it;
     * one instance is therefore shared by every service object.
     */
    private static Fatca2Utils fatca2Utils = new Fatca2Utils();
    private SEIPersonListHelper seiPersonListHelper = new SEIPersonListHelper();

    /**
     * Limit checked against the packed delivery zip, in decimal bytes: (long) 200e6 is
     * 200,000,000. It is independent of maxFileSize, which is compared with the unpacked folder
     * sizes.
     */
    public static final long MAX_FILE_SIZE_200MB = (long) 200e6;
    private String tempDir;
    private List<InformationPackage> infoPackages = new ArrayList<>();
    /**
     * Compared, after conversion to bytes, with the summed sizes of the unpacked information
     * package folders, not with the size of the resulting zip.
     */
    private long maxFileSize = 250; // Max file size in MBytes
    /**
     * A delivery file is closed as soon as this many packages have been added to it; with 2 and
     * five packages the task builds three delivery files holding 2, 2 and 1.
     */
    private long maFileCnt = 5000; // Max number of information packages per delivery file
    private String year;
    private String taxYear;
    private String fiNumber;
    private String requestNumber;
    /**
     * Starting transmission number for the first delivery file; the running task raises it by one
     * for every further delivery folder, so the value left here after a run is the number of the
     * last one.
     */
    private int transmissionNumber;
    private String uploadDir;
    private ResourceBundle resources;
    /**
     * When true, only packages whose dossier holds an update element are exported, and each
     * delivery file is generated as an update using deliverUpdateNumber.
     */
    private boolean deliveryUpdate;
    private String deliverUpdateNumber;

    /**
     * When true, checkAndUpdateDocRefID regenerates the DocRefIDs in each source FATCA file and
     * saves it before the file is copied into the delivery.
     */
    private boolean genDocRefIDs;

    /**
     * Controls whether an ELAR summary is written next to each delivery file in the upload folder.
     */
    private boolean writeELAR;

    /**
     * ELAR settings; the setters wrap null as empty and createTask supplies a fallback value for
     * each empty one.
     */
    private Optional<String> dataOwnerELAR = Optional.empty();
    private Optional<String> legalEntityELAR = Optional.empty();
    private Optional<String> planNumberELAR = Optional.empty();
    private Optional<String> authorityELAR = Optional.empty();
    private Optional<String> countryELAR = Optional.empty();
    private Optional<String> docTypeELAR = Optional.empty();
    private String lineOfBusinessELAR;
    private String recordNatureELAR;
    private String channelICTOELAR;
    private String deliveryICTOELAR;
    private String contentNameELAR;
    private String hashValueELAR;

    /**
     * Passed to the controller when the cover letter file is generated at the end of the run;
     * empty when no text was set.
     */
    private Optional<String> coverLetter = Optional.empty();

    /**
     * Empty unless a non-empty password was set; the task then generates one for the run.
     */
    private Optional<String> password = Optional.empty();

    /**
     * Also decides whether getFilteredListIfUpdate filters the package list.
     */
    public boolean isDeliveryUpdate() {
        return deliveryUpdate;
    }

    public void setDeliveryUpdate(boolean deliveryUpdate) {
        this.deliveryUpdate = deliveryUpdate;
    }

    public String getDeliverUpdateNumber() {
        return deliverUpdateNumber;
    }

    public void setDeliverUpdateNumber(String deliverUpdateNumber) {
        this.deliverUpdateNumber = deliverUpdateNumber;
    }


    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }


    public int getTransmissionNumber() {
        return transmissionNumber;
    }

    public void setTransmissionNumber(int transmissionNumber) {
        this.transmissionNumber = transmissionNumber;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getFiNumber() {
        return fiNumber;
    }

    public void setFiNumber(String fiNumber) {
        this.fiNumber = fiNumber;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public long getMaFileCnt() {
        return maFileCnt;
    }

    public void setMaFileCnt(long maFileCnt) {
        this.maFileCnt = maFileCnt;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public List<InformationPackage> getInfoPackages() {
        return infoPackages;
    }

    /**
     * In update mode keeps only non-null packages whose dossier has an SEIDossierUpdate element; a
     * package whose SEI data cannot be read throws inside the filter and is dropped. In normal
     * mode the live list is returned as it is, nulls included.
     */
    public List<InformationPackage> getFilteredListIfUpdate() {
        return isDeliveryUpdate()
                ? getInfoPackages().stream().filter(Objects::nonNull).filter(iP -> {
                    try {
                        SEIDossierType dossier = iP.getSeiXMLType().getSEIDossier();
                        SEIDossierUpdateType update = dossier.getSEIDossierUpdate();
                        return Objects.nonNull(update);
                    } catch (Exception ex) {
                        return false;
                    }
                }).collect(Collectors.toList())
                : getInfoPackages();
    }

    /**
     * Creates the export task.
     *
     * @return task
     */
    @Override
    protected Task<SEIDeliveryGeneratorResult> createTask() {

        // Service calls createTask for each start; call runs on a background thread and reports to
        // the UI only through updateMessage and updateProgress.
        return new Task<SEIDeliveryGeneratorResult>() {

            @Override
            protected SEIDeliveryGeneratorResult call() throws Exception {
                updateMessage("Starting export ...");
                // A negative work value puts the JavaFX progress into indeterminate mode while
                // folders are set up.
                updateProgress(-1, 100);
                // ipCount counts packages in the delivery file being built, ipTotalCnt counts
                // packages finished over the whole run, and dfSize sums the unpacked bytes of the
                // current delivery file.
                int ipCount = 0;
                int ipTotalCnt = 0;
                long dfSize = 0;

                SEIDeliveryGeneratorResult result = new SEIDeliveryGeneratorResult();
                String utc = Utils.getUTCDateString();

                // Packages are assembled under a timestamped folder in the temp directory; the
                // upload folder below gets its own UTC date string from a second call.
                String stepWorkingDirPath = getTempDir() + File.separator + utc;
                Utils.generateDir(stepWorkingDirPath);
                String uploadWorkingDirPath = getUploadDir() + File.separator
                        + Utils.getUTCDateString();
                File uploadWorkingDir = Utils.generateDir(uploadWorkingDirPath);

                // Megabytes are taken as 10^6 bytes: a maxFileSize of 250 gives 250,000,000.
                long maxFileSizeInByte = getMaxFileSize() * 1000000;

                String transAsString = Utils.getNumberAsStringWithLeadingZeros(getTransmissionNumber(), 4);

                List<DeliveryPackageInfo> infoList = new ArrayList<>();
                // Collects the account entries of the delivery file being built; it is filed into
                // infoList and replaced whenever a delivery file is generated.
                DeliveryPackageInfo infoBean = new DeliveryPackageInfo();

                // The first delivery folder uses the starting transmission number; later folders
                // are opened inside the loop after the number is raised.
                String deliveryFolderPath = stepWorkingDirPath
                        + File.separator
                        + SEIUtils.generateDeliveryFileName(getYear(), getRequestNumber(), getFiNumber(),
                        transAsString, false);

                // Keeps the folder of the previous delivery file so that an overflowing package,
                // whose zip was written there, can be copied into the next one.
                String lastDeliveryFolderPath = deliveryFolderPath;
                Utils.generateDir(deliveryFolderPath);

                ArrayList<String> packageList = new ArrayList<>();

                List<InformationPackage> tmpList = getFilteredListIfUpdate();

                // Compared with ipTotalCnt to detect that the final package has been handled and
                // the last delivery file must be closed.
                int iNumberOfPackages = tmpList.size();

                //ELAR Stuff
                String le = (getLegalEntityELAR().isPresent() && !getLegalEntityELAR().get().isEmpty())
                        ? getLegalEntityELAR().get()
                        : Optional.ofNullable(getResources().getString("legalEntity")).orElse("0003");
                String country = getCountryELAR().orElse("CH");
                String authority = getAuthorityELAR().orElse("EStV");
                String docType = getDocTypeELAR().orElse("FATCA Group Request");
                String docSubType = Optional.ofNullable(getResources().getString("docSubType")).orElse("");
                String reportSubDate = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
                String dataOwner = getDataOwnerELAR().orElse("");
                String prodFileDate = reportSubDate;
                // Built from the local date in basic ISO form, a dash, the operating system user
                // name and a trailing dash.
                String deliveryID =
                        LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + System.getProperty("user.name") + "-";
                String appName = Optional.ofNullable(getResources().getString("appName")).orElse("TRSuite");
                String planNumber = getPlanNumberELAR().orElse("3.006.011.005.001-03.01.11324");
                // orElse evaluates its argument eagerly, so a password is generated even when one
                // is set; the chosen value is used for every delivery file, PDF form and the cover
                // letter of this run.
                String password = getPassword().orElse(SEIPasswordUtils.generateSEIPassword());

                List<InformationPackage> elarList = new ArrayList<>();


                updateMessage("Starting delivery file generation");
                boolean isFirst = true;
                for (InformationPackage iP : tmpList) {
                    // True only while no package has been counted yet, so only the very first
                    // package of the run may exceed the size limit on its own and still be added
                    // directly.
                    isFirst = ipTotalCnt == 0;
                    // On cancellation the loop stops; packages already added to an open delivery
                    // file are not zipped into one, but the cover letter and summary below are
                    // still written.
                    if (isCancelled()) {
                        break;
                    }
                    updateProgress(ipTotalCnt, iNumberOfPackages);
                    SEIDossierType dossier = iP.getSeiXMLType().getSEIDossier();
                    SEIDossierUpdateType update = dossier.getSEIDossierUpdate();
                    // The package's update flag is set here from the dossier, so it matches the
                    // dossier even if it was set differently before.
                    boolean isUpdate = Objects.nonNull(update);
                    iP.setUpdate(isUpdate);
                    String dossierNumber = dossier.getSEIDossierSerialNumber();
                    String updateNumber = isUpdate ? update.getSEIDossierUpdateSerialNumber() : "";

                    // Each package gets its own folder inside the current delivery folder; update
                    // packages use the name that includes the update serial number.
                    String infoPackFolderPath = deliveryFolderPath + File.separator +
                            (isUpdate
                                    ? SEIUtils.generateInformationPackageUpdateFileName(year, getRequestNumber(), getFiNumber(), dossierNumber, updateNumber, false)
                                    : SEIUtils.generateInformationPackageFileName(year, getRequestNumber(), getFiNumber(), dossierNumber, false)
                            );

                    Utils.generateDir(infoPackFolderPath);

                    // The final boolean of the XML name generator selects the FATCA file name when
                    // true and the SEI file name when false.
                    String tmpSeiName = isUpdate ? SEIUtils.generateUpdateXMLFilename(year, getRequestNumber(), getFiNumber(), dossierNumber, updateNumber, false) : SEIUtils.generateXMLFilename(year, getRequestNumber(), getFiNumber(), dossierNumber, false);
                    String tmpPDFName = isUpdate ? SEIUtils.generateUpdatePDFFileName(year, getRequestNumber(), getFiNumber(), dossierNumber, updateNumber) : SEIUtils.generatePDFFileName(year, getRequestNumber(), getFiNumber(), dossierNumber);
                    String tmpFATCAName = isUpdate ? SEIUtils.generateUpdateXMLFilename(year, getRequestNumber(), getFiNumber(), dossierNumber, updateNumber, true) : SEIUtils.generateXMLFilename(year, getRequestNumber(), getFiNumber(), dossierNumber, true);

                    String pdfFilePath = iP.getPdfDoc();
                    String fatcaFilePath = iP.getFatcaXML();

                    // Runs before the copy below, so the copied FATCA file already carries any
                    // regenerated DocRefIDs and the SEI account DocRefID matches it before the SEI
                    // XML is saved.
                    checkAndUpdateDocRefID(iP);

                    File pdfFile = new File(infoPackFolderPath
                            + File.separator + tmpPDFName);
                    File fatcaFile = new File(infoPackFolderPath
                            + File.separator + tmpFATCAName);
                    File seiFile = new File(infoPackFolderPath
                            + File.separator + tmpSeiName);

                    //copy the original files to the new location
                    if (Objects.nonNull(pdfFilePath) && !pdfFilePath.isEmpty()) {
                        Utils.copyFile2(new File(pdfFilePath).toPath(), pdfFile.toPath(), true, result.getErrors());
                    }

                    if (Objects.nonNull(fatcaFilePath) && !fatcaFilePath.isEmpty()) {
                        Utils.copyFile2(new File(fatcaFilePath).toPath(), fatcaFile.toPath(), true, result.getErrors());
                    }

                    // prefix the FI specific person IDs with the dossier FI number
                    String dossierFINumber = iP.getSeiXMLType().getSEIDossier().getSEIDossierFINumber();

                    // Idempotent: with dossier FI number "123", an ID "A7" becomes "123-A7", while
                    // an ID already starting with "123-" is left as it is, so a second export does
                    // not prefix twice.
                    iP.getSeiXMLType().getPerson().forEach(p -> {
                        if (p.getFISpecificPersonID() != null && !p.getFISpecificPersonID().startsWith(dossierFINumber + "-")) {
                            p.setFISpecificPersonID(dossierFINumber + "-" + p.getFISpecificPersonID());
                        }

                    });

                    // Saves the in-memory SEI data, including the DocRefID sync and ID prefixes
                    // above, under the new name in the package folder.
                    seiHelper.saveSEIXML(infoPackFolderPath + File.separator
                            + tmpSeiName, iP.getSeiXMLType(), result.getErrors());


                    // Re-points the package to the copies so validation and zipping work on the
                    // files in the working folder; the caller's package object keeps these paths
                    // after the run.
                    iP.setSeiXML(seiFile.getPath());
                    iP.setFatcaXML(fatcaFile.getPath());
                    iP.setPdfDoc(pdfFile.getPath());


                    // Validation problems are only added to the result's errors; the package is
                    // still zipped and delivered.
                    controller.validateInformationPackage(iP, result.getErrors());

                    String infPackZIPfile = null;


                    // The controller writes the package zip into the current delivery folder and
                    // returns its file name, which is later resolved against that folder; null
                    // means no zip was produced.
                    if (isUpdate) {
                        infPackZIPfile = controller.generateUpdatePackage(deliveryFolderPath,
                                seiFile, fatcaFile, pdfFile, year, getFiNumber(),
                                getRequestNumber(), dossierNumber, updateNumber, result.getErrors());

                    } else {
                        infPackZIPfile = controller.generateInitialInformationPackage(deliveryFolderPath,
                                seiFile, fatcaFile, pdfFile, year, getFiNumber(),
                                getRequestNumber(), dossierNumber, result.getErrors());
                    }

                    //the size of the info package container folder (unpacked files)
                    dfSize += BaseUtils.sizeOfFolderInBytes(new File(infoPackFolderPath));

                    // Example with a 250 MB limit: packages of 100, 100 and 80 MB give 100, 200
                    // and 280 MB, so the third one overflows.
                    boolean overflow = dfSize > maxFileSizeInByte;

                    logger.debug("Preparing package zip {} from folder {}", infPackZIPfile, infoPackFolderPath);

                    if (overflow) {
                        try {
                            // The lookup of the account number can throw when account data is
                            // absent; only the debug line is skipped.
                            logger.debug("overflow for tip {}, account {}", infPackZIPfile, iP.getSeiXMLType().getAccount().getAccountNumber());
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    // A zip joins the current delivery file when it fits, or when it is the first
                    // package of the run, which then stands alone even if too big. An overflowing
                    // later package is held back and handled after the current file is closed.
                    if (Objects.nonNull(infPackZIPfile) && (!overflow || isFirst)) {
                        //The infoPackageFile is necessary for creating the delivery package.
                        updateMessage("Generated: " + infPackZIPfile);
                        packageList.add(infPackZIPfile);
                        try {
                            infoBean.getAccountList().add(DeliveryPackageInfo.createAccountListEntry(iP.getSeiXMLType().getAccount().getAccountNumber(), dossierNumber));
                        } catch (Exception e) {
                            logger.error("Cannot add account holder for file: {}", infPackZIPfile);
                        }
                        elarList.add(iP);
                        ipCount++;
                        ipTotalCnt++;
                    } else if (infPackZIPfile == null && (!overflow || isFirst)) {
                        logger.error("A information package zip file was not added, but counted.");
                        ipTotalCnt++;
                    }


                    //////////////////////////////////////////////////////////////////////////
                    //// Section to generate a new delivery file either nr of packages reached or we are in an overflow situation
                    //////////////////////////////////////////////////////////////////////////
                    if (ipCount >= getMaFileCnt() || overflow || iNumberOfPackages == ipTotalCnt) {

                        logger.debug("Generating a new delivery package");
                        //Reset package counter
                        ipCount = 0;
                        // Reset so the overflow block below measures only the held-back package
                        // against the limit.
                        dfSize = 0;
                        String deliveryZipFileName = controller.generateDeliveryFile(deliveryFolderPath,
                                password, getYear(), getFiNumber(),
                                getRequestNumber(), transAsString, result.getErrors(), packageList, isDeliveryUpdate(), getDeliverUpdateNumber());

                        logger.debug("delivery file generated: {}", deliveryZipFileName);

                        // The hash is taken from the zip in the working folder before it is copied
                        // to the upload folder.
                        String deliveryFileSHA1Hash = SEIUtils.createSha1(deliveryFolderPath + File.separator + deliveryZipFileName);
                        Utils.copyFile(new File(deliveryFolderPath + File.separator
                                        + deliveryZipFileName).toPath(),
                                uploadWorkingDir.toPath(), true, result.getErrors());

                        //Fill Info bean for Delivery Package
                        infoBean.setFilename(deliveryZipFileName);
                        infoBean.setPassword(password);
                        infoBean.setSha1(deliveryFileSHA1Hash);
                        infoBean.setPath(uploadWorkingDir + File.separator + deliveryZipFileName);

                        // Checked on the packed zip, separate from the unpacked limit: a file of
                        // 210,500,000 bytes adds an error reporting 210MB, from integer division.
                        long lFileSize = FileUtils.sizeOf(new File(deliveryFolderPath + File.separator + deliveryZipFileName));
                        if (lFileSize > MAX_FILE_SIZE_200MB) {

                            result.getErrors().add("File exceeds maximum file size of 200MB, current size " + (lFileSize / 1000000) + "MB. Possible reason: large PDF documentation files.");
                        }
                        infoBean.setFileSize(BaseUtils.sizeOfFolderHumanRedale(lFileSize));
                        infoList.add(infoBean);
                        // A fresh bean for the next delivery file; an overflowing package's
                        // account entry is added to it below.
                        infoBean = new DeliveryPackageInfo();

                        ///////////////////////////////////////////////////////////
                        //  Generating PDF file for information for sending institution
                        ///////////////////////////////////////////////////////////

                        pdfHelper.fillForm(deliveryZipFileName.replace(".zip", ""),
                                deliveryFileSHA1Hash, password, "", uploadWorkingDir
                                        + File.separator + "SEISYS_FATCAInformation_"
                                        + deliveryZipFileName.replace(".zip", "") + ".pdf");


                        if (getWriteELAR()) {
                            xlsmUtils.writeELARSummary(uploadWorkingDir.getAbsolutePath(), deliveryZipFileName.replace(".zip", ""), elarList, le, country, authority, docType, docSubType, getTaxYear(),
                                    reportSubDate, dataOwner, prodFileDate, deliveryID, appName, planNumber, result.getErrors());
                        }
                        // A new folder is opened only when packages remain, so no empty delivery
                        // folder is left after the last one.
                        if (iNumberOfPackages != ipTotalCnt) {
                            //Cleanup for the next iteration
                            elarList = new ArrayList<>();
                            packageList = new ArrayList<>();
                            // Raises the service's own field, so with a start value of 7 and three
                            // delivery files the field ends at 9.
                            setTransmissionNumber(getTransmissionNumber() + 1);
                            transAsString = Utils.getNumberAsStringWithLeadingZeros(getTransmissionNumber(), 4);
                            // Must be saved before deliveryFolderPath is reassigned, because the
                            // held-back package's zip lies in the old folder.
                            lastDeliveryFolderPath = deliveryFolderPath;
                            deliveryFolderPath = stepWorkingDirPath
                                    + File.separator
                                    + SEIUtils.generateDeliveryFileName(getYear(), getRequestNumber(),
                                    getFiNumber(), transAsString, false);
                            Utils.generateDir(deliveryFolderPath);

                        }
                    }
                    //////////////////////////////////////////////////////////////////////////
                    // Fill the newly created delivery package with the last information package
                    if (Objects.nonNull(infPackZIPfile) && overflow && !isFirst) {
                        //the size of the info package container folder (unpacked files)
                        dfSize += BaseUtils.sizeOfFolderInBytes(new File(infoPackFolderPath));
                        // dfSize was reset, so this compares the single package with the limit; it
                        // is still added, and an error records that it alone exceeds the maximum.
                        overflow = dfSize > maxFileSizeInByte;
                        if (overflow) {
                            logger.error("Package: " + infoPackFolderPath + " - max file size exceeded: " + (dfSize / 1000000) + "MB, single information package exceeds max file size");
                            result.getErrors().add("Package: " + infoPackFolderPath + " - max file size exceeded: " + (dfSize / 1000000) + "MB, single information package exceeds max file size");
                        }


                        // Only the zip is copied into the new delivery folder; the unpacked
                        // package folder stays in the previous one.
                        Utils.copyFile(new File(lastDeliveryFolderPath
                                        + File.separator + infPackZIPfile).toPath(),
                                new File(deliveryFolderPath).toPath(), true, result.getErrors());

                        logger.debug("Handling overflow information package {}", infPackZIPfile);
                        updateMessage("Generated: " + infPackZIPfile);
                        packageList.add(infPackZIPfile);
                        try {
                            infoBean.getAccountList().add(DeliveryPackageInfo.createAccountListEntry(iP.getSeiXMLType().getAccount().getAccountNumber(), dossierNumber));
                        } catch (Exception e) {
                            logger.error("Cannot add account holder for file: {}", infPackZIPfile);
                        }
                        elarList.add(iP);
                        ipCount++;
                        ipTotalCnt++;
                        //Check if this was the last information package
                        if (iNumberOfPackages == ipTotalCnt) {
                            logger.debug("Generating a new delivery package for last ip after overflow");

                            // Same closing steps as above for the final delivery file; no new
                            // folder is opened since every package has been handled.
                            String deliveryZipFileName = controller.generateDeliveryFile(deliveryFolderPath,
                                    password, getYear(), getFiNumber(),
                                    getRequestNumber(), transAsString, result.getErrors(), packageList, isDeliveryUpdate(), getDeliverUpdateNumber());
                            logger.debug("delivery file generated: {}", deliveryZipFileName);

                            String deliveryFileSHA1Hash = SEIUtils.createSha1(deliveryFolderPath + File.separator + deliveryZipFileName);
                            Utils.copyFile(new File(deliveryFolderPath + File.separator
                                            + deliveryZipFileName).toPath(),
                                    uploadWorkingDir.toPath(), true, result.getErrors());

                            //Fill Info bean for Delivery Package
                            infoBean.setFilename(deliveryZipFileName);
                            infoBean.setPassword(password);
                            infoBean.setSha1(deliveryFileSHA1Hash);
                            infoBean.setPath(uploadWorkingDir + File.separator + deliveryZipFileName);

                            long lFileSize = FileUtils.sizeOf(new File(deliveryFolderPath + File.separator + deliveryZipFileName));
                            if (lFileSize > MAX_FILE_SIZE_200MB) {
                                result.getErrors().add("File exceeds maximum file size of 200MB, current size " + (lFileSize / 1000000) + "MB. Possible reason: large PDF documentation files.");
                            }
                            infoBean.setFileSize(BaseUtils.sizeOfFolderHumanRedale(lFileSize));
                            infoList.add(infoBean);
                            infoBean = new DeliveryPackageInfo();

                            ///////////////////////////////////////////////////////////
                            //  Generating PDF file for information for sending institution
                            ///////////////////////////////////////////////////////////

                            pdfHelper.fillForm(deliveryZipFileName.replace(".zip", ""),
                                    deliveryFileSHA1Hash, password, "", uploadWorkingDir
                                            + File.separator + "SEISYS_FATCAInformation_"
                                            + deliveryZipFileName.replace(".zip", "") + ".pdf");

                            if (getWriteELAR()) {
                                xlsmUtils.writeELARSummary(uploadWorkingDir.getAbsolutePath(), deliveryZipFileName.replace(".zip", ""), elarList, le, country, authority, docType, docSubType, getTaxYear(),
                                        reportSubDate, dataOwner, prodFileDate, deliveryID, appName, planNumber, result.getErrors());
                            }
                        }
                    } else if (infPackZIPfile == null && overflow) {
                        logger.error("A information package zip file was not added, but counted.");
                        ipTotalCnt++;
                    }
                }
                // Back to indeterminate progress while the run's closing files are written.
                updateProgress(-1, 100);
                updateMessage("Generating: " + uploadWorkingDir + File.separator + "Cover-Letter.zip");

                // One cover letter file per run, generated with the same password as the delivery
                // files.
                controller.generateCoverLetterFile(uploadWorkingDir.getAbsolutePath(), password, getCoverLetter(), result.getErrors());
                updateMessage("Generating: " + uploadWorkingDir + File.separator + "Delivery_Information_Summary.xlsx");
                // Lists every delivery file recorded in infoList, with name, hash, password, path,
                // size and account entries.
                xlsmUtils.writeDeliveryPackageSummary(uploadWorkingDir
                        + File.separator + "Delivery_Information_Summary.xlsx", infoList);
                updateMessage("Export done: " + uploadWorkingDirPath);
                // The result points to the upload folder, not to the working folder under the temp
                // directory.
                result.setDeliveryFolderPath(uploadWorkingDirPath);
                result.setDeliveryFolderName(uploadWorkingDir.getName());

                updateProgress(100, 100);
                return result;

            }

        };
    }


    /**
     * Updates the account information from FATCA to SEI
     *
     * @param iP     information package
     * @param errors error collection
     * @return true if no errors were added
     */
    public boolean updateSEI(InformationPackage iP, ArrayList<String> errors) {

        // With a null list the errors are collected locally and reach the caller only as a false
        // return value.
        if (errors == null) {
            errors = new ArrayList<String>();
        }

        // Baseline count so a caller may pass a list that already holds errors; only new entries
        // make the result false.
        int errorCnt = errors.size();

        if (iP != null) {
            try {
                String fatcaXMLFilePath = iP.getFatcaXML();

                File fatcaFile = new File(fatcaXMLFilePath);
                //================================================
                // Loading the FATCA XML into FATCAOECD object
                //================================================
                FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(fatcaFile);
                if (fatcaoecd == null) {
                    errors.add("Loading FATCA XML failed: " + fatcaXMLFilePath);
                    return false;
                }

                //================================================
                // Getting the 1st Reporting FI
                //================================================
                fatcaoecd.getFATCA().get(0).getReportingFI();

                //================================================
                // Getting the first Reporting Group
                //================================================
                CorrectableAccountReportType accountReport = fatcaoecd.getFATCA().get(0).getReportingGroup().get(0).getAccountReport().get(0);


                FatcaEditedInformationMetaDataType seiXMLType = iP.getSeiXMLType();
                // The SEI data is changed only in memory; saving it is left to the caller or to
                // the export task.
                seiXMLType.getAccount().setAccountNumber(accountReport.getAccountNumber().getValue());
                seiXMLType.getAccount().setDocRefID(accountReport.getDocSpec().getDocRefId());
                if (accountReport.getAccountHolder().getIndividual() != null) {
                    seiXMLType.getAccount().setAccountCategory(AccountCategoryType.INDIVIDUAL);
                }
                // Checked after the individual case, so if the FATCA holder has both an individual
                // and an organisation the category ends as ORGANISATION.
                if (accountReport.getAccountHolder().getOrganisation() != null) {
                    seiXMLType.getAccount().setAccountCategory(AccountCategoryType.ORGANISATION);
                }
            } catch (Exception e) {
                logger.error("error in updateSEI", e);
                errors.add(e.getMessage());
            }
        } else {
            errors.add("Precondition check failed, mandatory data missing");
        }


        // Logs the whole list joined without separators, including errors that were already
        // present before the call.
        if (!errors.isEmpty()) {
            logger.error("export failed: " + errors.stream().collect(Collectors.joining()));
        }

        return errorCnt == errors.size();
    }

    /**
     * Updates the Fatca Xml
     *
     * @param iP
     * @param reportingFI
     * @param errors
     * @return if save successful true
     */
    public boolean updateFatca(InformationPackage iP, CorrectableReportOrganisationType reportingFI, boolean replacePersons, PersUpdaterPresenter persUpdaterPresenter, ArrayList<String> errors) {
        // With a null list the errors stay local and the caller sees only the boolean result.
        if (errors == null) {
            errors = new ArrayList<String>();
        }

        int errorCnt = errors.size();

        // The package, its SEI data and dossier, an existing FATCA file and a reporting FI are all
        // required; otherwise only a precondition error is added and nothing is loaded.
        if (iP != null && iP.getSeiXMLType() != null && iP.getSeiXMLType().getSEIDossier() != null &&
                iP.getFatcaXML() != null && Files.exists(Paths.get(iP.getFatcaXML())) && reportingFI != null) {
            String tin = iP.getSeiXMLType().getInformationOwner().getReportingFIGIIN();
            // An invalid or missing GIIN adds an error but processing continues; the changed error
            // count then keeps the FATCA file from being saved at the end.
            if (tin == null || tin.isEmpty() || !GIINValidator.checkGIIN(tin)) {
                errors.add("No valid GIIN set for reporting FI");
            }
            try {
                //================================================
                String fatcaXMLFilePath = iP.getFatcaXML();

                File fatcaFile = new File(fatcaXMLFilePath);

                //================================================
                // Loading the FATCA XML into FATCAOECD object
                //================================================
                //TODO: Maybe start with clean object, being checked
                FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(fatcaFile);
                if (fatcaoecd == null) {
                    errors.add("Loading FATCA XML failed: " + fatcaXMLFilePath);
                    return false;
                }

                MessageSpecType msgSpec = fatcaoecd.getMessageSpec();
                //Set a new msgRefID
                msgSpec.setMessageRefId(UUID.randomUUID().toString().toUpperCase());
                //Set the dates based on the SEI dossier
                XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(iP.getSeiXMLType().getSEIDossier().getSEIDossierYear() + "-12-31",
                        new SimpleDateFormat("yyyy-MM-dd"), true);
                if (repPeriode != null) {
                    msgSpec.setReportingPeriod(repPeriode);
                } else {
                    errors.add("Generation of reporting period failed: " + iP.getSeiXMLType().getSEIDossier().getSEIDossierYear() + "-12-31");
                }
                //ToDO: Maybe use the GIIN from the client or from the setting?
                msgSpec.setSendingCompanyIN(iP.getSeiXMLType().getInformationOwner().getReportingFIGIIN());
                msgSpec.setTimestamp(fatca2Utils.now());

                //================================================
                // Setting the 1st Reporting FI
                //================================================

                fatcaoecd.getFATCA().get(0).setReportingFI(reportingFI);
                /**
                 * Need to fill: DocRefIDs, Name and all IN, GIIN
                 */

                //================================================
                // Getting the first Reporting Group
                //================================================
                FatcaType.ReportingGroup reportingGroup = fatcaoecd.getFATCA().get(0).getReportingGroup().get(0);

                CorrectableReportOrganisationType sponsor = reportingGroup.getSponsor();
                // A sponsor is optional; when present it receives a DocRefID newly generated from
                // the sending company IN.
                if (sponsor != null) {
                    //Set a new docRefID
                    sponsor.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(msgSpec.getSendingCompanyIN()));
                }
                //TODO: setting sponsor

                //================================================
                // Only the first account report is updated
                //================================================

                AccountType accountType = iP.getSeiXMLType().getAccount();

                CorrectableAccountReportType accountReport = reportingGroup.getAccountReport().get(0);

                //================================================
                // Setting the DocRefId
                //================================================

                //TODO: WHY THIS ID?
                // It is already used various places: maybe creating a map 1:1 from old to new docRefIds

                String newDocRefID = accountType.getDocRefID();
                // The account report takes its DocRefID from the SEI account, the value updateSEI
                // or checkAndUpdateDocRefID copied there from this file earlier.
                accountReport.getDocSpec().setDocRefId(newDocRefID);

                //================================================
                // Setting the AccountNumber
                //================================================
                accountReport.getAccountNumber().setValue(accountType.getAccountNumber());
                //================================================
                // Getting the AcountHolder: I assume that AccountHolder is always present
                //================================================
                List<PersonType> localPersList = iP.getSeiXMLType().getPerson();

                // Without an account holder among the SEI persons an error is added and neither
                // the holder nor the substantial owners are touched.
                PersonType seiAcctHolder = seiPersonListHelper.getAccountHolder(localPersList);
                AccountHolderType factaAccountHolder = accountReport.getAccountHolder();
                if (Objects.nonNull(seiAcctHolder)) {
                    // The holder is rewritten only when the SEI category and the kind of FATCA
                    // holder agree; on a mismatch neither branch runs, but the substantial owners
                    // below are still processed.
                    if (AccountCategoryType.INDIVIDUAL.equals(accountType.getAccountCategory()) && factaAccountHolder.getIndividual() != null) {

                        String firstName = seiAcctHolder.getFirstName();
                        String middleName = seiAcctHolder.getMiddleName();
                        String lastName = seiAcctHolder.getLastName();
                        PersonPartyType.BirthInfo birthInfo = null;
                        //TODO: maybe copy vecause maybe there are more than one name there.
                        factaAccountHolder.getIndividual().getName().get(0).getFirstName().setValue(firstName);
                        factaAccountHolder.getIndividual().getName().get(0).getLastName().setValue(lastName);
                        //Remove all middlenames, then add a new one
                        factaAccountHolder.getIndividual().getName().get(0).getMiddleName().clear();
                        NamePersonType.MiddleName middleNameT = fatca2Utils.createMiddleName(middleName);
                        if (middleNameT != null) {
                            factaAccountHolder.getIndividual().getName().get(0).getMiddleName().add(fatca2Utils.createMiddleName(middleName));
                        }
                        //TODO: Clear the full list
                        if (Objects.nonNull(seiAcctHolder.getBirthDate()) && !seiAcctHolder.getBirthDate().isEmpty()) {
                            birthInfo = factaAccountHolder.getIndividual().getBirthInfo();
                            try {
                                birthInfo.setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(seiAcctHolder.getBirthDate()));
                            } catch (Exception e) {
                                logger.error("Cannot parse date: " + seiAcctHolder.getBirthDate(), e);
                            }
                        }

                    } else if (AccountCategoryType.ORGANISATION.equals(accountType.getAccountCategory()) && factaAccountHolder.getOrganisation() != null) {
                        String oName = seiAcctHolder.getOrganisationName();
                        factaAccountHolder.getOrganisation().getName().get(0).setValue(oName);
                        //Make a mapping table
                        AccountTypeType type = accountType.getAccountType();
                        if (type != null) {
                            switch (type) {
                                case SEI101:
                                    factaAccountHolder.setAcctHolderType(FatcaAcctHolderTypeEnumType.FATCA_104);
                                    break;
                                case SEI102:
                                    factaAccountHolder.setAcctHolderType(FatcaAcctHolderTypeEnumType.FATCA_102);
                                    break;
                                case SEI103:
                                    factaAccountHolder.setAcctHolderType(FatcaAcctHolderTypeEnumType.FATCA_103);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            logger.error("No account type found for organisation account {}", accountType.getAccountNumber());
                            errors.add("No account type found for organisation account " + accountType.getAccountNumber());
                        }
                        //TODO: add a virtuel account holder if missing

                    }

                    // replacePersons rebuilds the owner list from the pairs prepared in the
                    // presenter; otherwise only birth dates of existing individual owners are
                    // updated by name match.
                    if (replacePersons) {
                        replaceSubstOwner(errors, localPersList, accountReport, persUpdaterPresenter);
                    } else {
                        replaceSubstOwnerLegacy(errors, localPersList, accountReport);
                    }


                } else {
                    logger.error("No FATCA account holder found for account {}", accountType.getAccountNumber());
                    errors.add("FATCA: No FATCA account holder found.");
                }

                //TODO: Any broken link we need to double check?
                //TODO: Use the date and validate after the process

                if (errorCnt == errors.size()) {
                    fatca2Utils.saveFatcaOECD(fatcaoecd, fatcaFile, errors);
                }

            } catch (Exception e) {
                logger.error("error in updateSEI", e);
                errors.add(e.getMessage());
            }

        } else {
            errors.add("Precondition check failed, mandatory data missing");
        }


        if (!errors.isEmpty()) {
            logger.error("export failed: " + String.join("", errors));
        }

        return errorCnt == errors.size();
    }

    /**
     * Clears the report's substantial owners and adds one per pair from the presenter,
     * organisations first and then individuals, so the saved order follows that grouping; the
     * person list argument is not read.
     */
    private static void replaceSubstOwner(ArrayList<String> errors, List<PersonType> localPersList, CorrectableAccountReportType accountReport, PersUpdaterPresenter persUpdaterPresenter) {

        final List<SubstantialOwnerType> subOwnerList = accountReport.getSubstantialOwner();
        subOwnerList.clear();
        List<PersonPair> orgas = persUpdaterPresenter.getOrganisationSubstantialOwnerPairs();
        List<PersonPair> indis = persUpdaterPresenter.getIndividualSubstantialOwnerPairs();
        orgas.forEach(
                personPair -> {
                    subOwnerList.add(createFromPair(errors, personPair, false));
                }
        );
        indis.forEach(
                personPair -> {
                    subOwnerList.add(createFromPair(errors, personPair, true));
                }
        );
    }

    /**
     * Returns the pair's own FATCA owner object after writing the SEI person's values into it, so
     * the pair and the report share that object. For individuals only the first name entry is set
     * and the middle names are replaced by at most one; for organisations only the first name
     * entry is replaced. Only DatatypeConfigurationException is caught on the birth date, so other
     * parse exceptions reach updateFatca's catch.
     */
    private static SubstantialOwnerType createFromPair(ArrayList<String> errors, PersonPair personPair, boolean isIndividual) {
        SubstantialOwnerType retVal = personPair.getSubstantialOwner();
        PersonType seiPerson = personPair.getSeiPerson();
        if (isIndividual) {
            PersonPartyType indi = retVal.getIndividual();
            indi.getName().get(0).getFirstName().setValue(seiPerson.getFirstName());
            indi.getName().get(0).getLastName().setValue(seiPerson.getLastName());
            //Remove all middlenames, then add a new one
            indi.getName().get(0).getMiddleName().clear();
            NamePersonType.MiddleName middleNameT = fatca2Utils.createMiddleName(seiPerson.getMiddleName());
            if (middleNameT != null) {
                indi.getName().get(0).getMiddleName().add(middleNameT);
            }
            try {
                indi.getBirthInfo().setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(seiPerson.getBirthDate()));
            } catch (DatatypeConfigurationException e) {
                errors.add("Error converting birthdate: " + seiPerson.getBirthDate() + " for person " + seiPerson.getFISpecificPersonID());
            }
        } else {
            OrganisationPartyType orga = retVal.getOrganisation();
            ((NameOrganisationType) orga.getName().get(0)).setValue(seiPerson.getOrganisationName());
        }
        return retVal;
    }

    /**
     * Keeps the existing owners and, for each individual one, takes the birth date of the first
     * SEI person whose first and last names match case-insensitively, so "LASTNAME" matches
     * "Lastname". Organisation owners and unmatched individuals are left unchanged.
     */
    private static void replaceSubstOwnerLegacy(ArrayList<String> errors, List<PersonType> localPersList, CorrectableAccountReportType accountReport) {
        List<PersonType> substantialSEIOwner = localPersList;
        List<SubstantialOwnerType> subOwnerList = accountReport.getSubstantialOwner();
        try {
            // An exception for any owner, such as a missing name entry, ends the loop there;
            // owners after it keep their old birth dates and a single generic error is added.
            subOwnerList.forEach(substantialOwnerType -> {
                PersonPartyType indi = substantialOwnerType.getIndividual();
                substantialOwnerType.getOrganisation();
                if (indi != null) {
                    Optional<PersonType> indiOpt = substantialSEIOwner.stream()
                            .filter(o -> o.getLastName() != null)
                            .filter(o -> o.getFirstName() != null)
                            .filter(o -> o.getLastName().equalsIgnoreCase(indi.getName().get(0).getLastName().getValue()) && o.getFirstName().equalsIgnoreCase(indi.getName().get(0).getFirstName().getValue())).findFirst();
                    if (indiOpt.isPresent()) {
                        logger.error("found: " + indiOpt.get().getLastName());
                        try {
                            indi.getBirthInfo().setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(indiOpt.get().getBirthDate()));
                        } catch (DatatypeConfigurationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    substantialOwnerType.setIndividual(indi);
                }

            });

        } catch (Exception e) {
            logger.error("Cannot set birthdate for substantial owner", e);
            errors.add("Cannot set birthdate for substantial owner");
        }

    }


    /**
     * Exceptions here are only logged and never reach the result's error list, so the export
     * continues with the DocRefIDs it has.
     */
    private void checkAndUpdateDocRefID(InformationPackage iP) {
        if (iP != null) {
            try {
                String fatcaXMLFilePath = iP.getFatcaXML();
                FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(new File(fatcaXMLFilePath));
                String fatcaDocRefID = fatca2Utils.extractFirstAccountHolderDocRefId(fatcaoecd);
                String giin = fatca2Utils.extractFirstReportingFiGIIN(fatcaoecd);


                // Both the reporting FI and the first account report get freshly generated
                // DocRefIDs from the file's GIIN, and the file is saved in place at its source
                // path before the task copies it.
                if (genDocRefIDs) {

                    try {
                        fatcaoecd.getFATCA().get(0).getReportingFI().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
                        // The value written into the account report is kept so that the SEI
                        // account receives the same DocRefID below.
                        fatcaDocRefID = fatca2Utils.generateDocRefId(giin);
                        fatcaoecd.getFATCA().get(0).getReportingGroup().get(0).getAccountReport().get(0).getDocSpec().setDocRefId(fatcaDocRefID);
                        ArrayList<String> errors = new ArrayList<>();
                        fatca2Utils.saveFatcaOECD(fatcaoecd, new File(fatcaXMLFilePath), errors);
                        if (!errors.isEmpty()) {
                            logger.error("error updating docRefIDs");
                        }
                    } catch (Exception e) {
                        logger.error("error updating docRefIDs", e);
                    }


                }


                String seiDocRefID = iP.getSeiXMLType().getAccount().getDocRefID();
                // The SEI account takes the FATCA DocRefID when they differ, compared
                // case-insensitively, and the FATCA value is non-empty; IDs that differ only in
                // letter case are left as they are.
                if (!seiDocRefID.equalsIgnoreCase(fatcaDocRefID) && fatcaDocRefID != null && !fatcaDocRefID.isEmpty()) {

                    logger.warn("DocRefID mismatch - updating SEI DocRefID: " + seiDocRefID + " with FATCA docRefID: " + fatcaDocRefID);
                    iP.getSeiXMLType().getAccount().setDocRefID(fatcaDocRefID);
                }

            } catch (Exception e) {
                logger.error("error in checkAndUpdateDocRefID", e);
            }
        }
    }

    public boolean getWriteELAR() {
        return writeELAR;
    }

    public void setWriteELAR(boolean writeElar) {
        this.writeELAR = writeElar;
    }

    public String getTaxYear() {
        return taxYear;
    }

    public void setTaxYear(String taxYear) {
        this.taxYear = taxYear;
    }

    public ResourceBundle getResources() {
        return resources;
    }

    public void setResources(ResourceBundle resources) {
        this.resources = resources;
    }

    public Optional<String> getDataOwnerELAR() {
        return dataOwnerELAR;
    }

    public void setDataOwnerELAR(String dataOwner) {
        // ofNullable keeps an empty string as a present value; createTask then uses it as it is
        // instead of the default, except for the legal entity.
        this.dataOwnerELAR = Optional.ofNullable(dataOwner);
    }

    public Optional<String> getLegalEntityELAR() {
        return legalEntityELAR;
    }

    public void setLegalEntityELAR(String legalEntity) {
        this.legalEntityELAR = Optional.ofNullable(legalEntity);
    }

    public Optional<String> getPlanNumberELAR() {
        return planNumberELAR;
    }

    public void setPlanNumberELAR(String planNumberELAR) {
        this.planNumberELAR = Optional.ofNullable(planNumberELAR);
    }

    public Optional<String> getAuthorityELAR() {
        return authorityELAR;
    }

    public void setAuthorityELAR(String authorityELAR) {
        this.authorityELAR = Optional.ofNullable(authorityELAR);
    }

    public Optional<String> getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Null or empty input is ignored, so a password once set cannot be cleared through this
        // setter.
        if (password != null && password.length() > 0) {
            this.password = Optional.ofNullable(password);
        }
    }

    public Optional<String> getCountryELAR() {
        return countryELAR;
    }

    public void setCountryELAR(String countryELAR) {
        this.countryELAR = Optional.ofNullable(countryELAR);
    }

    public Optional<String> getDocTypeELAR() {
        return docTypeELAR;
    }

    public void setDocTypeELAR(String docTypeELAR) {
        this.docTypeELAR = Optional.ofNullable(docTypeELAR);
    }

    public Optional<String> getCoverLetter() {
        return coverLetter;
    }

    public void setCoverLetter(String coverLetter) {
        // Null or empty text clears the cover letter, unlike setPassword, which keeps its old
        // value.
        if (coverLetter != null && !coverLetter.isEmpty()) {
            this.coverLetter = Optional.of(coverLetter);
        } else {
            this.coverLetter = Optional.empty();
        }

    }

    public boolean isGenDocRefIDs() {
        return genDocRefIDs;
    }

    /**
     * Read by checkAndUpdateDocRefID for every package of the next export run.
     */
    public void setGenDocRefIDs(boolean genDocRefIDs) {
        this.genDocRefIDs = genDocRefIDs;
    }
}
