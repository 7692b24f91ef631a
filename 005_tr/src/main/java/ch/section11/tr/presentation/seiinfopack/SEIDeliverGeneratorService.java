/*
 * Builds the upload set for a run of SEI information packages as a JavaFX background Service. The
 * task from createTask copies each package's PDF and FATCA XML into a per-package folder, writes
 * the SEI XML, zips the package, and groups the zips into password-protected delivery files. A
 * delivery is closed when it reaches the package-count limit, when the next package would pass the
 * size limit, or after the last package; each closed delivery goes to the upload folder with its
 * SHA-1 hash, a filled PDF form and, optionally, an ELAR summary. All run settings come from
 * fields set through the setters before the service starts. updateSEI and updateFatca are called
 * separately to copy account and person data between the FATCA XML and the SEI model, and
 * checkAndUpdateDocRefID keeps the account DocRefID of both in step during export.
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
import ch.section11.tr.xml.ExportSequenceGuard;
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
 * Each start of the service runs a fresh Task from createTask, but the task reads and changes this
 * instance's fields. It increments transmissionNumber and repoints the paths of the packages in
 * infoPackages, so a second run starts from the values the first one left behind.
 */
public class SEIDeliverGeneratorService extends Service<SEIDeliveryGeneratorResult> {

	/**
	 * Besides logging, size and count overflows and missing account holders are reported here;
	 * user-facing problems also go into the result's error list.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SEIDeliverGeneratorService.class);
	
	/*
	 * SEI Utils
	 */
	private SeiXlsm xlsmUtils = new SeiXlsm();
	/**
	 * Writes the SEI XML of each package into its package folder.
	 */
	private SEIXML seiHelper = new SEIXML();
	/**
	 * Validates packages, builds the package zips, the delivery zips and the cover-letter archive,
	 * passing the result's error list to each call.
	 */
	private SEIController controller = new SEIController();
	/**
	 * Fills the per-delivery PDF information form in the upload folder.
	 */
	private SeiSysHelper pdfHelper = new SeiSysHelper();
	/**
	 * Static because the static substantial-owner helpers below also use it to build middle names.
	 */
	private static Fatca2Utils fatca2Utils = new Fatca2Utils();
	/**
	 * Finds the account holder among a package's SEI persons for updateFatca.
	 */
	private SEIPersonListHelper seiPersonListHelper = new SEIPersonListHelper();
	
	
	
	/**
	 * A limit in bytes, not megabytes. It is checked against the finished delivery zip, and
	 * exceeding it only adds an error; the zip is still delivered.
	 */
	static final public long MAX_FILE_SIZE_200MB    = 200_000_000;
	/**
	 * A limit in decimal megabytes; the task multiplies it by 1,000,000, so 250 becomes
	 * 250,000,000 bytes.
	 */
	static final public long MAX_DELIVERY_FILE_SIZE_MB = 250;
	/**
	 * Upper bound for the number of package zips per delivery file, enforced by setMaFileCnt.
	 */
	static final public long MAX_INFORMATION_PACKAGES = 5000;
	
	/**
	 * Root for the working files. Each run creates a subfolder named by a UTC date string, with
	 * one folder per delivery inside it.
	 */
	private String tempDir; //output directory
	/**
	 * The packages the task exports. In update mode only those with a dossier update record are
	 * used; see getFilteredListIfUpdate.
	 */
	private List<InformationPackage> infoPackages = new ArrayList<>(); 
	/**
	 * Kept between 1 and MAX_DELIVERY_FILE_SIZE_MB by setMaxFileSize.
	 */
	private long maxFileSize = MAX_DELIVERY_FILE_SIZE_MB; //max 250MB
	/**
	 * Maximum number of package zips per delivery, kept between 1 and MAX_INFORMATION_PACKAGES by
	 * setMaFileCnt.
	 */
	private long maFileCnt = MAX_INFORMATION_PACKAGES; //max 5000
	/**
	 * Used in the delivery, package and file names. The ELAR summary uses taxYear instead.
	 */
	private String year;
	private String taxYear;
	private String fiNumber;
	private String requestNumber;
	/**
	 * The number of the first delivery. The task raises it by one for each further delivery of the
	 * run, and the new value stays in this field after the run.
	 */
	private int    transmissionNumber;
	/**
	 * Parent folder for the upload subfolder that receives the finished delivery zips, PDF forms,
	 * cover letter and summaries.
	 */
	private String uploadDir;
	/**
	 * The task reads the keys legalEntity, docSubType and appName from this bundle.
	 * ResourceBundle.getString throws when a key is missing, so the bundle must be set and must
	 * hold these keys.
	 */
	private ResourceBundle resources;
        /**
         * When true, the packages are filtered to dossier updates, and the flag is passed on to
         * every generateDeliveryFile call.
         */
        private boolean deliveryUpdate;
        /**
         * Passed with the update flag to generateDeliveryFile for each delivery.
         */
        private String deliverUpdateNumber;
	/**
	 * When true, checkAndUpdateDocRefID writes fresh DocRefIDs into each package's FATCA file
	 * before it is copied.
	 */
	private boolean genDocRefIDs;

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

	// vars for excel
	private boolean writeELAR;
	/**
	 * The ELAR values below are empty until set; the task then falls back to fixed defaults.
	 */
	private Optional<String> dataOwnerELAR = Optional.empty();
	private Optional<String> legalEntityELAR = Optional.empty();
	private Optional<String> planNumberELAR = Optional.empty();
	private Optional<String> authorityELAR = Optional.empty();
	private Optional<String> countryELAR = Optional.empty();
	private Optional<String> docTypeELAR = Optional.empty();
	//static data not going trough GUI:
	private String lineOfBusinessELAR;
	private String recordNatureELAR;
	private String channelICTOELAR;
	private String deliveryICTOELAR;
	private String contentNameELAR;
	private String hashValueELAR;

	//optional feature for generating cover letter
	private Optional<String> coverLetter = Optional.empty();
	/**
	 * Stays empty unless a non-empty password is set. The task then generates one password per run
	 * and uses it for every delivery, the cover letter and the PDF forms.
	 */
	private Optional<String> password = Optional.empty();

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

	/**
	 * Clamps the value. For example, 300 becomes 250, 0 or -5 becomes 250, and 100 stays 100.
	 */
	public void setMaxFileSize(long maxFileSize) {
		if (maxFileSize > MAX_DELIVERY_FILE_SIZE_MB) {
			logger.warn("Configured delivery file size of {} MB exceeds the maximum of {} MB "
					+ "(ESTV UG v1.3 ch. 4.3.2) - using the maximum", maxFileSize, MAX_DELIVERY_FILE_SIZE_MB);
			this.maxFileSize = MAX_DELIVERY_FILE_SIZE_MB;
		} else if (maxFileSize <= 0) {
			logger.warn("Configured delivery file size of {} MB is not usable - using the maximum of {} MB",
					maxFileSize, MAX_DELIVERY_FILE_SIZE_MB);
			this.maxFileSize = MAX_DELIVERY_FILE_SIZE_MB;
		} else {
			this.maxFileSize = maxFileSize;
		}
	}

	public long getMaFileCnt() {
		return maFileCnt;
	}

	/**
	 * Clamps the same way: values above 5000, zero or negative become 5000, and values in between
	 * are kept.
	 */
	public void setMaFileCnt(long maFileCnt) {
		if (maFileCnt > MAX_INFORMATION_PACKAGES) {
			logger.warn("Configured number of {} information packages per delivery file exceeds "
					+ "the maximum of {} (ESTV UG v1.3 ch. 4.3.2) - using the maximum", maFileCnt,
					MAX_INFORMATION_PACKAGES);
			this.maFileCnt = MAX_INFORMATION_PACKAGES;
		} else if (maFileCnt <= 0) {
			logger.warn("Configured number of {} information packages per delivery file is not usable - using the maximum of {}",
					maFileCnt, MAX_INFORMATION_PACKAGES);
			this.maFileCnt = MAX_INFORMATION_PACKAGES;
		} else {
			this.maFileCnt = maFileCnt;
		}
	}

	public String getTempDir() {
		return tempDir;
	}

	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}

	/**
	 * Returns the live list, not a copy, so callers fill the export through this getter.
	 */
	public List<InformationPackage> getInfoPackages() {
		return infoPackages;
	}
	

	/**
	 * In update mode, keeps only packages whose dossier has an update record. Null packages are
	 * dropped, and so is any package whose lookup throws, for example one without SEI XML. Outside
	 * update mode the live list is returned unchanged.
	 */
	public List<InformationPackage> getFilteredListIfUpdate() {
	if (isDeliveryUpdate()) {
	  return getInfoPackages().stream()
	  .filter(Objects::nonNull)
	  .filter(iP -> {
	    try {
	      SEIDossierType dossier = iP.getSeiXMLType().getSEIDossier();
	      SEIDossierUpdateType update = dossier.getSEIDossierUpdate();
	      return Objects.nonNull(update);
	    } catch (Exception ex) {
	      return false;
	    }
	  }).collect(Collectors.toList());
	}
	  return getInfoPackages();
	}

	/**
	 * The task returns a result whose error list collects the problems reported by the copy, save,
	 * validate and generate steps. Those steps do not stop the run; the export goes on and
	 * finishes with the upload folder.
	 */
	@Override
	protected Task<SEIDeliveryGeneratorResult> createTask() {

		return new Task<SEIDeliveryGeneratorResult>() {

			@Override
			protected SEIDeliveryGeneratorResult call() throws Exception {
				updateMessage("Starting export ...");
				// A negative work value puts the JavaFX progress into indeterminate mode until the
				// loop reports real counts.
				updateProgress(-1, 100);
				int ipCount = 0;
				int ipTotalCnt = 0;
				// Running estimate of the current delivery's size, summed from the unzipped
				// package folders. It is reset when a delivery is written.
				long dfSize = 0; //[byte]

				SEIDeliveryGeneratorResult result = new SEIDeliveryGeneratorResult();

				String utc = Utils.getUTCDateString();
				// The per-run working folder; the folders for the deliveries and packages are
				// created below it.
				String stepWorkingDirPath = getTempDir() + File.separator + utc;
				Utils.generateDir(stepWorkingDirPath);

				String uploadWorkingDirPath = getUploadDir() + File.separator
						+ Utils.getUTCDateString();
				// Only finished artefacts land here: delivery zips, PDF forms, ELAR and delivery
				// summaries, and the cover letter.
				File uploadWorkingDir = Utils.generateDir(uploadWorkingDirPath);
				// The configured size is in decimal MB, so a value of 250 gives 250,000,000 bytes.
				long maxFileSizeInByte = getMaxFileSize() * 1000000L;
				String transAsString = Utils.getNumberAsStringWithLeadingZeros(getTransmissionNumber(), 4);

				List<DeliveryPackageInfo> infoList = new ArrayList<>();
				// Collects the account entries of the delivery under construction. After each
				// delivery is written it is added to infoList and replaced by a new bean.
				DeliveryPackageInfo infoBean = new DeliveryPackageInfo();
				
				String deliveryFolderPath = stepWorkingDirPath + File.separator
						+ SEIUtils.generateDeliveryFileName(getYear(), getRequestNumber(), getFiNumber(), transAsString, false);
				// Remembers the previous delivery folder, because an overflowing package's zip is
				// still created there and must be copied into the next delivery.
				String lastDeliveryFolderPath = deliveryFolderPath;
				Utils.generateDir(deliveryFolderPath); 

				ArrayList<String> packageList = new ArrayList<String>();  
				
				
				//duplicate info packages filtered for update only
				List<InformationPackage> tmpList = getFilteredListIfUpdate();
				
				// Counts only the filtered packages. It drives the progress bar, and reaching it
				// with ipTotalCnt marks the last package.
				int iNumberOfPackages = tmpList.size(); //is updated for update mode
				
				/*
				 * ELAR Data
				 * set/default
				 */
				
				//Legal Entity ELAR
				String le =      getLegalEntityELAR().isPresent() && !getLegalEntityELAR().get().isEmpty()? getLegalEntityELAR().get() :
				  Optional.ofNullable(getResources().getString("legalEntity")).orElse("0003");
				
				//Country ELAR
				String country = getCountryELAR().orElse("CH");
				
				//Authority
				String authority = getAuthorityELAR().orElse("EStV");
				
				//DocType
				String docType = getDocTypeELAR().orElse("FATCA Group Request");
				
				// The fallback values here and below are only used when the matching ELAR field is
				// empty.
				String docSubType = Optional.ofNullable(getResources().getString("docSubType")).orElse("");
				String reportSubDate = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
			         String dataOwner = getDataOwnerELAR().orElse("");
				String prodFileDate = reportSubDate; //[YYYY-MM-DD]
				// Built from the basic ISO date, a dash, the operating-system user name and a
				// trailing dash.
				String deliveryID = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + System.getProperty("user.name") + "-";
				String appName = Optional.ofNullable(getResources().getString("appName")).orElse("TRSuite");
				
				//Plan Number
				String planNumber = getPlanNumberELAR().orElse("3.006.011.005.001-03.01.11324");
				
			        // Optional.orElse evaluates its argument, so a password is generated even when
			        // one is set; the set password is still the one used.
			        String password = getPassword().orElse(SEIPasswordUtils.generateSEIPassword());
				
				
				// The packages of the current delivery, used for that delivery's ELAR summary and
				// reset when the next delivery starts.
				List<InformationPackage> elarList = new ArrayList<>();

				updateMessage("Starting delivery file generation");
				boolean isFirst = true;
				// Packages are handled in list order, and each one is either added to the open
				// delivery or held back to start the next one.
				for (InformationPackage iP : tmpList) { 

					// isFirst is true for the first package of the whole export and for the first
					// package of each new delivery that still has no package in it.
					isFirst = ipTotalCnt == 0 || packageList.isEmpty();

					// A cancel ends the loop, and the cover letter and summary below are still
					// written. Packages added after the last written delivery do not end up in any
					// delivery file.
					if (isCancelled()) {
						break;
					}
					updateProgress(ipTotalCnt, iNumberOfPackages);
					
					// A dossier with an update record switches every folder and file name below to
					// the update variant, and the flag is stored on the package.
					SEIDossierType dossier = iP.getSeiXMLType().getSEIDossier();
					SEIDossierUpdateType update = dossier.getSEIDossierUpdate();
					boolean isUpdate = Objects.nonNull(update);
					iP.setUpdate(isUpdate);
					
					String dossierNumber = dossier.getSEIDossierSerialNumber();
					String updateNumber = isUpdate ? update.getSEIDossierUpdateSerialNumber() : "";
					
					String infoPackFolderPath = deliveryFolderPath 
							+ File.separator
							+ (isUpdate ?
							SEIUtils.generateInformationPackageUpdateFileName(year,
									getRequestNumber(), getFiNumber(), dossierNumber, updateNumber, false) :
							        SEIUtils.generateInformationPackageFileName(year,getRequestNumber(), getFiNumber(), dossierNumber, false));

					Utils.generateDir(infoPackFolderPath);

					String tmpSeiName = isUpdate ?
							SEIUtils.generateUpdateXMLFilename(year,getRequestNumber(), getFiNumber(), dossierNumber, updateNumber, false)
							: SEIUtils.generateXMLFilename(year,getRequestNumber(), getFiNumber(), dossierNumber, false);

					String tmpPDFName = isUpdate ?
							SEIUtils.generateUpdatePDFFileName(year,getRequestNumber(), getFiNumber(), dossierNumber, updateNumber)
							: SEIUtils.generatePDFFileName(year,getRequestNumber(), getFiNumber(), dossierNumber);

					String tmpFATCAName = isUpdate ?
							SEIUtils.generateUpdateXMLFilename(year,getRequestNumber(), getFiNumber(), dossierNumber, updateNumber, true)
							: SEIUtils.generateXMLFilename(year,getRequestNumber(), getFiNumber(), dossierNumber, true);


					// The source paths are read before lines further down repoint the package to
					// the copies in the delivery folder.
					String pdfFilePath = iP.getPdfDoc();
					String fatcaFilePath = iP.getFatcaXML();

					// Must run before the FATCA file is copied and the SEI XML is saved. Otherwise
					// the copy would miss regenerated DocRefIDs and the SEI XML would keep a stale
					// account DocRefID.
					checkAndUpdateDocRefID(iP);
					
					File pdfFile = new File(infoPackFolderPath + File.separator + tmpPDFName);
					File fatcaFile = new File(infoPackFolderPath + File.separator + tmpFATCAName);
					File seiFile = new File(infoPackFolderPath + File.separator + tmpSeiName);

					if(Objects.nonNull(pdfFilePath) && !pdfFilePath.isEmpty()) {
						Utils.copyFile2(new File(pdfFilePath).toPath(), pdfFile.toPath(),true,result.getErrors());
					}

					if(Objects.nonNull(fatcaFilePath) && !fatcaFilePath.isEmpty()) {
						Utils.copyFile2(new File(fatcaFilePath).toPath(), fatcaFile.toPath(),true,result.getErrors());
					}

					// Prefix the FI specific person IDs with the FI number
					String dossierFiNumber = iP.getSeiXMLType().getSEIDossier().getSEIDossierFINumber();
					iP.getSeiXMLType().getPerson().forEach(p -> {
						if (p.getFISpecificPersonID() != null) {
							if (!p.getFISpecificPersonID().startsWith(dossierFiNumber	+ "-")) {
								p.setFISpecificPersonID(dossierFiNumber + "-" + p.getFISpecificPersonID());
							}
						}
					});
					
					
					// Saved after the ID prefixing and the DocRefID sync, so the written SEI XML
					// carries both.
					seiHelper.saveSEIXML(infoPackFolderPath + File.separator + tmpSeiName, iP.getSeiXMLType(), result.getErrors());

					// From here on the package points at the copies inside its package folder, and
					// validation checks those copies. This changes the caller's package objects.
					iP.setSeiXML(seiFile.getPath());
					iP.setFatcaXML(fatcaFile.getPath());
					iP.setPdfDoc(pdfFile.getPath());
					controller.validateInformationPackage(iP,result.getErrors());

					String infPackZIPfile = null;
					if (isUpdate) {
						//update
						infPackZIPfile = controller.generateUpdatePackage(deliveryFolderPath, seiFile, fatcaFile, pdfFile,year,getFiNumber(),getRequestNumber(),dossierNumber,updateNumber,result.getErrors());
					} else {
						//initial
						infPackZIPfile = controller.generateInitialInformationPackage(deliveryFolderPath, seiFile, fatcaFile, pdfFile, year,getFiNumber(),getRequestNumber(),dossierNumber, result.getErrors());
					}

					//check max delivery file size here when new info package is generated
					dfSize += BaseUtils.sizeOfFolderInBytes(new File(infoPackFolderPath));
					
					// Example with a 250 MB limit: packages of 100, 100 and 100 MB give running
					// sizes of 100, 200 and 300, so the third one overflows.
					boolean overflow = dfSize > maxFileSizeInByte;
					logger.debug("Preparing package zip {} from folder {}", infPackZIPfile, infoPackFolderPath);
					if (overflow) {
						try {
							logger.debug("overflow for tip {}, account {}", infPackZIPfile, iP.getSeiXMLType().getAccount().getAccountNumber());
						} catch (Exception e) {
						}
					}

					// A package that overflows is left out of the current delivery. The exception
					// is the first package of the export or of an empty delivery, which is always
					// taken, even when it alone exceeds the limit.
					if (Objects.nonNull(infPackZIPfile) && (!overflow || isFirst)) {
						//update UI
						updateMessage("Generated: " + infPackZIPfile);

						// packageList holds the package zip names, which are passed to
						// generateDeliveryFile as the contents of the delivery.
						packageList.add(infPackZIPfile);
						// add accountHolders for info pack list
						try {
							infoBean.getAccountList().add(DeliveryPackageInfo.createAccountListEntry(
									iP.getSeiXMLType().getAccount().getAccountNumber(),
									dossierNumber));
						} catch (Exception e) {
							logger.error("Cannot add account holder for file: {}", infPackZIPfile);
						}
						
						elarList.add(iP);
						
						//count the added package
						ipCount++;
						// ipCount counts packages in the current delivery and is reset per
						// delivery; ipTotalCnt counts all packages handled in the run.
						ipTotalCnt++;
					} else if (infPackZIPfile == null && (!overflow || isFirst)) {
						// The package is still counted, so that ipTotalCnt can reach
						// iNumberOfPackages and the last delivery is still written.
						logger.error("A information package zip file was not added, but counted.");
						ipTotalCnt++;
					}

					//generate new delivery package
					if (ipCount >= getMaFileCnt() || overflow || iNumberOfPackages == ipTotalCnt /*last package*/) {
						// A delivery is closed when it reaches the count limit, when a package
						// overflowed, or after the last package. In the 100/100/100 MB example,
						// the overflow of the third package closes a delivery with the first two,
						// and the third then starts the next delivery.
						logger.debug("Generating a new delivery package");
						
						//update delivery file generation params
						ipCount = 0;
						// Resetting here lets the held-back overflow package measure its size
						// afresh in the next delivery.
						dfSize = 0;
						
						// The delivery zip is built inside the delivery folder, and the hash, copy
						// and size steps below read it from there.
						String deliveryZipFileName = 
								controller.generateDeliveryFile(deliveryFolderPath,
										password, getYear(), getFiNumber(), getRequestNumber(), transAsString, result.getErrors(), packageList, isDeliveryUpdate(), getDeliverUpdateNumber());
						
						logger.debug("delivery file generated: {}", deliveryZipFileName);
						//create sha1Hash for delivery file
						String deliveryFileSHA1Hash = SEIUtils.createSha1(deliveryFolderPath + File.separator + deliveryZipFileName);

						//copy delivery file into the folder for the upload to the ESTuefA
						Utils.copyFile(new File(deliveryFolderPath + File.separator + deliveryZipFileName).toPath(),
								uploadWorkingDir.toPath(),
								true,
								result.getErrors());

						// The bean describes this delivery in the Delivery_Information_Summary
						// workbook; its path points at the copy in the upload folder.
						infoBean.setFilename(deliveryZipFileName);
						infoBean.setPassword(password);
						infoBean.setSha1(deliveryFileSHA1Hash);
						infoBean.setPath(uploadWorkingDir + File.separator + deliveryZipFileName);
						long lFileSize = FileUtils.sizeOf(new File(deliveryFolderPath + File.separator + deliveryZipFileName));
						// This check uses the real zip size, unlike dfSize, which sums the
						// unzipped folders. Going over 200,000,000 bytes only adds an error.
						if(lFileSize > MAX_FILE_SIZE_200MB) { result.getErrors().add("File exceeds maximum file size of 200MB, current size "+(lFileSize / 1000000L) + "MB. Possible reason: large PDF documentation files."); };
						infoBean.setFileSize(BaseUtils.sizeOfFolderHumanRedale(lFileSize));

						infoList.add(infoBean);
						infoBean = new DeliveryPackageInfo();

						//Fill PDF Form
						pdfHelper.fillForm(deliveryZipFileName.replace(".zip", ""),deliveryFileSHA1Hash,password,"",
								uploadWorkingDir+File.separator+"SEISYS_FATCAInformation_"+deliveryZipFileName.replace(".zip", "")+".pdf");

						//generate ELAR Excel Sum List
						if (getWriteELAR()) {
							// Written once per delivery, and only for the packages in elarList.
							xlsmUtils.writeELARSummary(
									uploadWorkingDir.getAbsolutePath(),
                (deliveryZipFileName.replace(".zip", "")),
							elarList,
							le,
							country,
							authority,
							docType,
							docSubType,
							getTaxYear(),
							reportSubDate,
							dataOwner,
							prodFileDate,
							deliveryID,
							appName,
							planNumber,
							result.getErrors());
						}
						
						//new delivery check
						if (iNumberOfPackages != ipTotalCnt) {
							//reset elar files
							elarList = new ArrayList<>();
							//reset package list
							packageList = new ArrayList<String>();
							// This changes the service field, so the next delivery's file names
							// use the new number. In the three-package example the deliveries get
							// transmission numbers n and n+1.
							setTransmissionNumber(getTransmissionNumber()+1);
							transAsString = Utils.getNumberAsStringWithLeadingZeros(getTransmissionNumber(), 4);
							lastDeliveryFolderPath = deliveryFolderPath;
							deliveryFolderPath = stepWorkingDirPath + File.separator
									+ SEIUtils.generateDeliveryFileName(getYear(), getRequestNumber(),
											getFiNumber(), transAsString, false); // for zip
							// create directory in Temp Folder
							Utils.generateDir(deliveryFolderPath);
						}
					}

					
					//
					//handle overflow package:
				        //
				        if (Objects.nonNull(infPackZIPfile) && overflow && !isFirst) {
				          //check if folder size is actually exceeding the max file size
				          //if single folder is too big, we have to export anyway ...
				          dfSize += BaseUtils.sizeOfFolderInBytes(new File(infoPackFolderPath));
				          
                          // dfSize was reset when the previous delivery was written, so this now
                          // measures the held-back package alone. If that package alone is over
                          // the limit, it is reported but still exported.
                          overflow = dfSize > maxFileSizeInByte;
                          if (overflow) {
                            logger.error("Package: " + infoPackFolderPath + " - max file size exceeded: "
                            + (dfSize / 1000000L) + "MB, single information package exceeds max file size");
                            result.getErrors().add("Package: " + infoPackFolderPath + " - max file size exceeded: "
                            + (dfSize / 1000000L) + "MB, single information package exceeds max file size");
                          }
				          
				          //copy the information package zip from the last into the current delivery folder
				          Utils.copyFile(new File(lastDeliveryFolderPath + File.separator + infPackZIPfile).toPath(),
				                  new File(deliveryFolderPath).toPath(), true, result.getErrors());
				          
				          // The held-back package becomes the first entry of the new delivery. Its
				          // zip was copied from the previous delivery folder because it was
				          // generated there.
				          logger.debug("Handling overflow information package {}", infPackZIPfile);
				          updateMessage("Generated: " + infPackZIPfile);
				          packageList.add(infPackZIPfile);
                          // add accountHolders for info pack list
                          try {
                            infoBean.getAccountList().add(DeliveryPackageInfo.createAccountListEntry(
                                    iP.getSeiXMLType().getAccount().getAccountNumber(),
                                    dossierNumber));
                          } catch (Exception e) {
                            logger.error("Cannot add account holder for file: {}", infPackZIPfile);
                          }
				          elarList.add(iP);
				          ipCount++;
				          //new delivery paket if we have been at the last ip
				          if (iNumberOfPackages == ++ipTotalCnt) {
				            // This branch runs only when the overflow package was the last one,
				            // since the earlier close check ran before the package was counted.
				            logger.debug("Generating a new delivery package for last ip after overflow");
				            String deliveryZipFileName = 
				                    controller.generateDeliveryFile(deliveryFolderPath,
				                            password, getYear(), getFiNumber(), getRequestNumber(), transAsString, result.getErrors(), packageList, isDeliveryUpdate(), getDeliverUpdateNumber());
				            
				            logger.debug("delivery file generated: {}", deliveryZipFileName);
				            //create sha1Hash for delivery file
				            String deliveryFileSHA1Hash = SEIUtils.createSha1(deliveryFolderPath + File.separator + deliveryZipFileName);
				  
				            //copy delivery file into the folder for the upload to the ESTuefA
                          Utils.copyFile(new File(deliveryFolderPath + File.separator + deliveryZipFileName).toPath(),
                                    uploadWorkingDir.toPath(),
                                    true,
                                    result.getErrors());
				  
				            infoBean.setFilename(deliveryZipFileName);
				            infoBean.setPassword(password);
				            infoBean.setSha1(deliveryFileSHA1Hash);
				            infoBean.setPath(uploadWorkingDir + File.separator + deliveryZipFileName);
				            long lFileSize = FileUtils.sizeOf(new File(deliveryFolderPath + File.separator + deliveryZipFileName));
				            if(lFileSize > MAX_FILE_SIZE_200MB) { result.getErrors().add("File exceeds maximum file size of 200MB, current size "+(lFileSize / 1000000L) + "MB. Possible reason: large PDF documentation files."); };
				            infoBean.setFileSize(BaseUtils.sizeOfFolderHumanRedale(lFileSize));
				  
				            infoList.add(infoBean);
				            infoBean = new DeliveryPackageInfo();
				  
				            //Fill PDF Form
				            pdfHelper.fillForm(deliveryZipFileName.replace(".zip", ""),deliveryFileSHA1Hash,password,"",
				                    uploadWorkingDir+File.separator+"SEISYS_FATCAInformation_"+deliveryZipFileName.replace(".zip", "")+".pdf");
				  
				            //generate ELAR Excel Sum List
				            if (getWriteELAR()) {
				              xlsmUtils.writeELARSummary(
				                      uploadWorkingDir.getAbsolutePath(),
				                      (deliveryZipFileName.replace(".zip", "")),
				                      elarList,
				                      le,
				                      country,
				                      authority,
				                      docType,
				                      docSubType,
				                      getTaxYear(),
				                      reportSubDate,
				                      dataOwner,
				                      prodFileDate,
				                      deliveryID,
				                      appName,
				                      planNumber,
				                      result.getErrors());
				              }
				          }
				        } else if (infPackZIPfile==null && overflow) {
                            // A missing zip in an overflow case is counted in the same way, to
                            // keep the last-package check reachable.
                            logger.error("A information package zip file was not added, but counted.");
                            ipTotalCnt++;
                        }
					}
				
				// Switches back to indeterminate progress for the cover letter and summary steps
				// after the loop.
				updateProgress(-1, 100);

				// The cover letter is protected with the same run password as the deliveries. It
				// is generated only if an optional value is set.
				updateMessage("Generating: " + uploadWorkingDir + File.separator + "Cover-Letter.zip" );
				//generate cover letter if optional value is set
				controller.generateCoverLetterFile(
						uploadWorkingDir.getAbsolutePath(),
						password,
						getCoverLetter(),
						result.getErrors());

				// One summary row per written delivery, taken from infoList.
				updateMessage("Generating: " + uploadWorkingDir + File.separator + "Delivery_Information_Summary.xlsx" );
				//generate the delivery package summary Excel file
				xlsmUtils.writeDeliveryPackageSummary(uploadWorkingDir.toString() + File.separator+"Delivery_Information_Summary.xlsx", infoList);

				updateMessage("Export done: " + uploadWorkingDirPath);
				// Reports the upload folder path and name, not the working folder, as the result
				// of the export.
				result.setDeliveryFolderPath(uploadWorkingDirPath);
				result.setDeliveryFolderName(uploadWorkingDir.getName());

				//finish export
				updateProgress(100,100);
				return result;
			}
		}; 
	}


	/**
	 * updates seiXMLType data with the data from FATCA XML file
	 * 
	 * @param iP information package to update
	 * @param errors list to add errors to
	 * @return true if no new errors occurred
	 */
	public boolean updateSEI(InformationPackage iP, ArrayList<String> errors) {

		// Without a caller list, errors go into a local list. The return value still reports them,
		// but the caller cannot read them.
		if(errors == null) {
			errors = new ArrayList<String>();
		}

		// Success means no errors were added during this call; errors already in the list do not
		// count.
		int errorCnt = errors.size();

		// Needs a package with SEI XML, an SEI account, and a FATCA file that exists on disk.
		// Otherwise only a precondition error is recorded.
		if(iP != null && iP.getSeiXMLType() != null && iP.getSeiXMLType().getAccount() != null
				&& iP.getFatcaXML() != null && Files.exists(Paths.get(iP.getFatcaXML()))) {
			
			try {
				String fatcaXMLFilePath = iP.getFatcaXML();
				File fatcaFile = new File(fatcaXMLFilePath);

				// Only the first FATCA entry, its first reporting group and that group's first
				// account report are read. A file without them throws, and the exception is
				// recorded as an error.
				FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(fatcaFile);
				
				if(fatcaoecd == null) {
					errors.add("Loading FATCA XML failed: " + fatcaXMLFilePath );
					return false;
				}
				
				fatcaoecd.getFATCA().get(0).getReportingFI();
				
				// Reporting Group/Sponsor
				CorrectableAccountReportType accountReport = fatcaoecd.getFATCA()
						.get(0).getReportingGroup().get(0).getAccountReport().get(0);
				
				FatcaEditedInformationMetaDataType seiXMLType = iP.getSeiXMLType();

				//update account meta data (number + docRefID)
				seiXMLType.getAccount().setAccountNumber(accountReport.getAccountNumber().getValue());
				// The FATCA account number and DocRefID overwrite the SEI values, so after this
				// call the SEI account mirrors the FATCA file.
				seiXMLType.getAccount().setDocRefID(accountReport.getDocSpec().getDocRefId());
				
				//update account holder with meta data (for person list later)
				AccountHolderType fatcaAccountHolder = accountReport.getAccountHolder();

				if(fatcaAccountHolder.getIndividual() != null) {
					seiXMLType.getAccount().setAccountCategory(AccountCategoryType.INDIVIDUAL);
				 
				}
				// This check runs after the individual check, so a holder with an organisation
				// part ends up in the ORGANISATION category.
				if(fatcaAccountHolder.getOrganisation() != null) {

					seiXMLType.getAccount().setAccountCategory(AccountCategoryType.ORGANISATION);

					// A holder type with no SEI counterpart leaves the SEI account type unchanged
					// and is only logged, not counted as an error.
					AccountTypeType seiAccountType = toSeiAccountType(fatcaAccountHolder.getAcctHolderType());
					if(seiAccountType != null) {
						seiXMLType.getAccount().setAccountType(seiAccountType);
					} else {
						logger.warn("No SEI account type for FATCA account holder type {} (account {})",
								fatcaAccountHolder.getAcctHolderType(), seiXMLType.getAccount().getAccountNumber());
					}
				}
				
			} catch (Exception e) {
				logger.error("error in updateSEI", e);

				//add error to result
				errors.add(e.getMessage());
			}

		} else {
			errors.add("Precondition check failed, mandatory data missing");
		}

		// The log lists every error in the list, including those the caller passed in.
		if(!errors.isEmpty()) {
			logger.error("export failed: " + errors.stream().collect(Collectors.joining()));
		}
		return errorCnt == errors.size();
	}

	/**
	 * Delegates the FATCA-to-SEI account type mapping to Fatca2Utils; a null result means there is
	 * no SEI counterpart.
	 */
	private static AccountTypeType toSeiAccountType(FatcaAcctHolderTypeEnumType acctHolderType) {
		return Fatca2Utils.toSeiAccountType(acctHolderType);
	}
	
	/**
	 * updates the FATCA XML file with the data from the SEI object
	 * 
	 * @param iP information package to update
	 * @param reportingFI reporting FI to set
	 * @param replacePersons update substantial owners from the user's pairing
	 * @param persUpdaterPresenter source of the substantial owner pairs
	 * @param errors list to add errors to
	 * @return succeeded
	 */
	public boolean updateFatca(InformationPackage iP, CorrectableReportOrganisationType reportingFI, boolean replacePersons, PersUpdaterPresenter persUpdaterPresenter, ArrayList<String> errors) {

		// Errors here are handled as in updateSEI: a null list is replaced locally, and success
		// means no new errors.
		if(errors == null) {
			errors = new ArrayList<String>();
		}

		int errorCnt = errors.size();
		
		// Needs SEI XML with a dossier, an existing FATCA file and a reporting FI. The information
		// owner is read next without a null check.
		if(iP != null && iP.getSeiXMLType() != null && iP.getSeiXMLType().getSEIDossier() != null
				&& iP.getFatcaXML() != null && Files.exists(Paths.get(iP.getFatcaXML()))  // is a FATCA file available
				&& reportingFI != null ) {
		    
		    String tin = iP.getSeiXMLType().getInformationOwner().getReportingFIGIIN();
    	    // An invalid or missing GIIN does not stop the updates below. Because it adds an
    	    // error, though, the file is not saved and the method returns false.
    	    if (tin == null || tin.isEmpty() || !GIINValidator.checkGIIN(tin)) {
    	        errors.add("No valid GIIN set for reporting FI");
    	    }
			
			// Every change below is made in memory and reaches disk only through the single save
			// at the end, which runs only if no new errors were added.
			try {
				String fatcaXMLFilePath = iP.getFatcaXML();
				File fatcaFile = new File(fatcaXMLFilePath);
				
				// The FATCA file on disk is both read and overwritten, so the package must point
				// at a writable copy.
				FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(fatcaFile);
				
				if(fatcaoecd == null) {
					errors.add("Loading FATCA XML failed: " + fatcaXMLFilePath );
					return false;
				}
				
				//set message spec
				MessageSpecType msgSpec = fatcaoecd.getMessageSpec();
				// Each call gives the message a new upper-cased random UUID as its reference.
				msgSpec.setMessageRefId(UUID.randomUUID().toString().toUpperCase());
				// make an EndMonth for the given year
				XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(iP.getSeiXMLType().getSEIDossier().getSEIDossierYear() + "-12-31", new SimpleDateFormat("yyyy-MM-dd"), true);

			       	// The period is the last day of the dossier year, built from the text
			       	// "<year>-12-31". A failure adds an error and so blocks the save.
			       	if (repPeriode != null) {
		      			msgSpec.setReportingPeriod(repPeriode);
				} else {
				    errors.add("Generation of reporting period failed: " + iP.getSeiXMLType().getSEIDossier().getSEIDossierYear() + "-12-31");
				}
				// set sending GIIN (from seiXMLType info OWner)
				msgSpec.setSendingCompanyIN(iP.getSeiXMLType().getInformationOwner().getReportingFIGIIN());
				//set timestamp
				msgSpec.setTimestamp(fatca2Utils.now());
				
				// update reporting FI info
				fatcaoecd.getFATCA().get(0).setReportingFI(reportingFI);				

				// Reporting Group/Sponsor
				FatcaType.ReportingGroup reportingGroup = fatcaoecd.getFATCA().get(0).getReportingGroup().get(0);
				// A sponsor gets a new DocRefID built from the sending GIIN; a report without a
				// sponsor is left as it is.
				CorrectableReportOrganisationType sponsor = reportingGroup.getSponsor();
				if (sponsor != null) {
					sponsor.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(msgSpec.getSendingCompanyIN()));
				}
				

				// update account FATCA and SEI (docRefID)
				AccountType accountType = iP.getSeiXMLType().getAccount();
				// The account DocRefID goes from SEI to FATCA, the reverse of updateSEI. This
				// keeps the two in step when the SEI value was changed by checkAndUpdateDocRefID
				// or by the user.
				CorrectableAccountReportType accountReport = reportingGroup.getAccountReport().get(0);
				String newDocRefID = accountType.getDocRefID();
				accountReport.getDocSpec().setDocRefId(newDocRefID);

				// update account number
				accountReport.getAccountNumber().setValue(accountType.getAccountNumber());
								
				//set new persons
				List<PersonType> localPersList = iP.getSeiXMLType().getPerson();
				// The SEI account holder is picked by the helper. Without one, only an error is
				// recorded, and no names or substantial owners are touched.
				PersonType seiAcctHolder = seiPersonListHelper.getAccountHolder(localPersList);
				
				//get FATCA acc holder
				AccountHolderType factaAccountHolder = accountReport.getAccountHolder();

				if (Objects.nonNull(seiAcctHolder)) {
				    
				    // Names are only written when the SEI category matches the party type already
				    // in the FATCA file; a mismatch changes neither.
				    if(AccountCategoryType.INDIVIDUAL.equals(accountType.getAccountCategory()) &&
				            factaAccountHolder.getIndividual() != null) {
			          	String firstName = seiAcctHolder.getFirstName();
			    	  	String middleName = seiAcctHolder.getMiddleName();
			    	  	String lastName = seiAcctHolder.getLastName();
			    	
			    	  	PersonPartyType.BirthInfo birthInfo = null;
			            // Only the first name entry is overwritten. The middle names are cleared
			            // first, so the file ends with at most the one SEI middle name.
			            factaAccountHolder.getIndividual().getName().get(0).getFirstName().setValue(firstName);
			            factaAccountHolder.getIndividual().getName().get(0).getLastName().setValue(lastName);
			            factaAccountHolder.getIndividual().getName().get(0).getMiddleName().clear();
			    	  
			    	  	NamePersonType.MiddleName middleNameT = fatca2Utils.createMiddleName(middleName);
			    	  	if(middleNameT != null) {
			    	  	    factaAccountHolder.getIndividual().getName().get(0).getMiddleName().add(fatca2Utils.createMiddleName(middleName));
			    	  	}
			    	  	// - birth info
			    	  	if (Objects.nonNull(seiAcctHolder.getBirthDate()) && !seiAcctHolder.getBirthDate().isEmpty()) {
			    	  		// An unparsable birth date is only logged. Unlike other failures here
			    	  		// it adds no error, so the file is still saved with the old date.
			    	  		birthInfo = factaAccountHolder.getIndividual().getBirthInfo();
			    	  		try {
			    	  			birthInfo.setBirthDate(
			    	  					DatatypeFactory.newInstance().newXMLGregorianCalendar(seiAcctHolder.getBirthDate()));
			    	  		} catch (Exception e) {
			    	  			logger.error("Cannot parse date: " + seiAcctHolder.getBirthDate(), e);
			    	  		}
			    	  	}
				    } else
				    if(AccountCategoryType.ORGANISATION.equals(accountType.getAccountCategory()) &&
			            factaAccountHolder.getOrganisation() != null) {
				        // The organisation name replaces the first name entry of the FATCA
				        // organisation.
				        String oName = seiAcctHolder.getOrganisationName();
                        factaAccountHolder.getOrganisation().getName().get(0).setValue(oName);
			           
			            // update type
			           AccountTypeType type = accountType.getAccountType();
			           // An organisation without an SEI account type adds an error, which prevents
			           // the save.
			           if (type != null) {
			               factaAccountHolder.setAcctHolderType(Fatca2Utils.toFatcaAcctHolderType(type));
			                   } else {
			                       logger.error("No account type found for organisation account {}", accountType.getAccountNumber());
			                       errors.add("No account type found for organisation account " + accountType.getAccountNumber());
			                   }
				    }
				    
				    // The pairing path updates owners chosen by the user. The legacy path only
				    // fills birth dates by matching names.
				    if (replacePersons) {
				        replaceSubstOwner(errors, localPersList, accountReport, persUpdaterPresenter);
				    } else {
				        replaceSubstOwnerLegacy(errors, localPersList, accountReport);
				    }

				} else {
					logger.error("No FATCA account holder found for account {}", accountType.getAccountNumber());
					errors.add("FATCA: No FATCA account holder found.");
				}
				
				// The save runs only when this call added no error, so one failed step leaves the
				// FATCA file unchanged.
				if(errorCnt == errors.size()) {
					// The model is lifted to the latest FATCA version before it is written, so the
					// saved file always has that version.
					fatca2Utils.liftToLatestVersion(fatcaoecd);
					fatca2Utils.saveFatcaOECD(fatcaoecd, fatcaFile, errors);
				}
			} catch (Exception e) {
				logger.error("error in updateFatca", e);

				errors.add(e.getMessage());
			}
		} else {
			errors.add("Precondition check failed, mandatory data missing");
		}
		if(!errors.isEmpty()) {
			logger.error("export failed: " + String.join("", errors));
		}
		return errorCnt == errors.size();
	}


	/**
	 * The methods update existing substantial owner or create new.
	 * It requires a passed users input object with corresponding mapping sei/fatca
	 *
	 *
	 * @param errors list to add errors to
	 * @param localPersList SEI persons
	 * @param accountReport FATCA account report to update
	 * @param persUpdaterPresenter source of the substantial owner pairs
	 */
	private static void replaceSubstOwner(
            ArrayList<String> errors, List<PersonType> localPersList,
            CorrectableAccountReportType accountReport,
            PersUpdaterPresenter persUpdaterPresenter) {
        //get list as reference
        List<SubstantialOwnerType> subOwnerList = accountReport.getSubstantialOwner();

        // Organisation pairs are applied before individual pairs; each pair updates its matched
        // owner object in place.
        List<PersonPair> orgas = persUpdaterPresenter.getOrganisationSubstantialOwnerPairs();
        List<PersonPair> indis = persUpdaterPresenter.getIndividualSubstantialOwnerPairs();

        orgas.forEach(personPair -> {
            updateFromPair(errors, subOwnerList, personPair, false);
        });

        indis.forEach(personPair -> {
            updateFromPair(errors, subOwnerList, personPair, true);
        });
    }


    /**
     * Skips a pair with no SEI person without any error. An unmatched owner, or an owner whose
     * party type does not match isIndividual, adds an error, which makes updateFatca skip the
     * save.
     */
    private static void updateFromPair(
            ArrayList<String> errors, List<SubstantialOwnerType> subOwnerList, PersonPair personPair, boolean isIndividual) {
        if (personPair == null || personPair.getSeiPerson() == null) {
            return;
        }
        SubstantialOwnerType owner = personPair.getSubstantialOwner();
        if (owner == null) {
            logger.error("No FATCA substantial owner matched for SEI person {}",
                    personPair.getSeiPerson().getFISpecificPersonID());
            errors.add("FATCA: no substantial owner matched for SEI person "
                    + personPair.getSeiPerson().getFISpecificPersonID());
            return;
        }
        if (isIndividual && owner.getIndividual() == null) {
            errors.add("FATCA: matched substantial owner is no individual for SEI person " + personPair.getSeiPerson().getFISpecificPersonID());
            return;
        }
        if (!isIndividual && owner.getOrganisation() == null) {
            errors.add("FATCA: matched substantial owner is no organisation for SEI person " + personPair.getSeiPerson().getFISpecificPersonID());
            return;
        }
        // createFromPair changes and returns the matched owner itself, not a new object.
        SubstantialOwnerType updated = createFromPair(errors, personPair, isIndividual);
        // The owner is appended only when the report list does not already contain it, as judged
        // by contains, so owners taken from this report are not added twice.
        if (!subOwnerList.contains(updated)) {
            subOwnerList.add(updated);
        }
    }


    /**
     * Updates the matched FATCA substantial owner with the data of the SEI person
     *
     * @param errors list to add errors to
     * @param personPair SEI person and matched substantial owner
     * @param isIndividual true for individuals, false for organisations
     * @return the updated substantial owner
     */
    private static SubstantialOwnerType createFromPair(ArrayList<String> errors, PersonPair personPair, boolean isIndividual) {
        // Changes the paired owner in place and returns it. The caller must already have checked
        // that the needed individual or organisation part is not null.
        SubstantialOwnerType retVal = personPair.getSubstantialOwner();
        PersonType seiPerson = personPair.getSeiPerson();

        if (isIndividual) {
            PersonPartyType indi = retVal.getIndividual();
            indi.getName().get(0).getFirstName().setValue(seiPerson.getFirstName());
            indi.getName().get(0).getLastName().setValue(seiPerson.getLastName());
            // The middle names are cleared before at most one is added back, so repeated updates
            // do not pile up middle names.
            indi.getName().get(0).getMiddleName().clear();

            NamePersonType.MiddleName middleNameT = fatca2Utils.createMiddleName(seiPerson.getMiddleName());
            if (middleNameT != null) {
                indi.getName().get(0).getMiddleName().add(middleNameT);
            }

            // The birth date is only written when the owner already has birth info and the SEI
            // date is not empty. A conversion failure adds an error naming the person's ID.
            if (indi.getBirthInfo() != null && seiPerson.getBirthDate() != null && !seiPerson.getBirthDate().isEmpty()) {
                try {
                    indi.getBirthInfo().setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(seiPerson.getBirthDate()));
                } catch (Exception e) {
                    errors.add("Error converting birthdate: " + seiPerson.getBirthDate() + " for person " + seiPerson.getFISpecificPersonID());
                }
            }
        } else {
            OrganisationPartyType orga = retVal.getOrganisation();
            // An organisation owner only gets its first name entry replaced by the SEI
            // organisation name.
            orga.getName().get(0).setValue(seiPerson.getOrganisationName());
        }
        return retVal;
    }


    /**
     * Old replace keeping non SO (legal representatives) in the list
     *
     * @param errors list to add errors to
     * @param localPersList SEI persons
     * @param accountReport FATCA account report to update
     */
    private static void replaceSubstOwnerLegacy(ArrayList<String> errors, List<PersonType> localPersList, CorrectableAccountReportType accountReport) {
            // Every SEI person is a candidate, not just substantial owners. The first SEI person
            // whose first and last names match, ignoring case, supplies the birth date.
            List<PersonType> substantialSEIOwner = localPersList;

            // FATCA substantial owner list
            List<SubstantialOwnerType> subOwnerList = accountReport.getSubstantialOwner();


            // Only individual owners are handled; organisation owners stay unchanged. Any
            // exception, such as a null or unparsable SEI birth date or missing birth info, ends
            // the loop for the remaining owners and adds a single error.
            try {
                subOwnerList.forEach(substantialOwnerType -> {
                    //get indi and orga
                    PersonPartyType indi = substantialOwnerType.getIndividual();
                    substantialOwnerType.getOrganisation();

                    //check for individual
                    if (indi != null) {
                        //get matching SEI Owner person to get birthdate
                        Optional<PersonType> indiOpt = substantialSEIOwner.stream()
                                .filter(o -> o.getLastName() != null)
                                .filter(o -> o.getFirstName() != null)
                                .filter(o -> o.getLastName().equalsIgnoreCase(indi.getName().get(0).getLastName().getValue()) && o.getFirstName().equalsIgnoreCase(indi.getName().get(0).getFirstName().getValue())).findFirst();

                        // Owners with no matching SEI person keep their existing birth date.
                        if (indiOpt.isPresent()) {
                            logger.error("found: " + indiOpt.get().getLastName());
                            try {
                                indi.getBirthInfo().setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(indiOpt.get().getBirthDate()));
                            } catch (DatatypeConfigurationException e1) {
                                throw new RuntimeException(e1);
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
	 * Checks the docrefid and updates it in the SEI data if it differs between
	 * SEI und FATCA meta data.
	 * 
	 * WARNING: This method is not thread save since the objects are changed! 
	 *  
	 * @param iP information package to check
	 */
	private void checkAndUpdateDocRefID(InformationPackage iP) {
		// Every exception is only logged, so the export goes on with the DocRefIDs it already had.
		if (iP != null) {
			try {
			//load fatca xml and get accountholder docRef ID
			String fatcaXMLFilePath = iP.getFatcaXML();
			FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(new File(fatcaXMLFilePath));
			// The FATCA DocRefID may be null. In that case the SEI value is kept unless new IDs
			// are generated and saved.
			String fatcaDocRefID = fatca2Utils.extractFirstAccountHolderDocRefId(fatcaoecd); //could be null
			String giin = fatca2Utils.extractFirstReportingFiGIIN(fatcaoecd); //should be present
			
			// New DocRefIDs are built from the GIIN for both the reporting FI and the first
			// account report, and they are written back to the FATCA source file.
			if (genDocRefIDs) {
				try {
					String newAccountDocRefID = fatca2Utils.generateDocRefId(giin);
					
					//FATCA form docRefID:
					fatcaoecd.getFATCA().get(0).getReportingFI().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
					//change docRef of account
					fatcaoecd.getFATCA().get(0).getReportingGroup().get(0).getAccountReport().get(0).getDocSpec().setDocRefId(newAccountDocRefID);
				
					//persist changes with the latest FATCA version
					ArrayList<String> errors = new ArrayList<>();
					
					fatca2Utils.liftToLatestVersion(fatcaoecd);
					fatca2Utils.saveFatcaOECD(fatcaoecd, new File(fatcaXMLFilePath), errors);
					
					// The SEI side takes the new account ID only if the save reported no failures;
					// otherwise the earlier FATCA ID is compared below.
					if (!ExportSequenceGuard.hasFailures(errors)) {
						fatcaDocRefID = newAccountDocRefID;
					} else {
						logger.error("error updating docRefIDs: {}", String.join(", ", errors));
					}
				} catch (Exception e) {
					logger.error("error updating docRefIDs", e);
				}
			}
			
			//SEI doc ref id
			String seiDocRefID = iP.getSeiXMLType().getAccount().getDocRefID();
			
			// FATCA wins whenever it has an ID that differs from the SEI one, ignoring case. The
			// change stays in memory until the task saves the SEI XML.
			if (fatcaDocRefID != null && !fatcaDocRefID.isEmpty()) {
				if (!fatcaDocRefID.equalsIgnoreCase(seiDocRefID)) {
					//override SEI with FATCA ref
					logger.warn("DocRefID mismatch - updating SEI DocRefID: "+ seiDocRefID + " with FATCA docRefID: " + fatcaDocRefID);
	
					//update and later persited in file system
					iP.getSeiXMLType().getAccount().setDocRefID(fatcaDocRefID);
				}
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

	/**
	 * A null value becomes empty, and the task then falls back to an empty data owner.
	 */
	public void setDataOwnerELAR(String dataOwner) {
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
		// A null or empty value is ignored and the previous password is kept. Unlike
		// setCoverLetter, this setter cannot clear a password once it is set.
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
		// An empty value clears the option, so no cover-letter text is passed on.
		if (coverLetter != null && !coverLetter.isEmpty()) {
			this.coverLetter = Optional.ofNullable(coverLetter);
		} else {
			this.coverLetter = Optional.empty();
		}
	}

	public boolean isGenDocRefIDs() {
		return genDocRefIDs;
	}

	/**
	 * Read by checkAndUpdateDocRefID for each package during the export.
	 */
	public void setGenDocRefIDs(boolean genDocRefIDs) {
		this.genDocRefIDs = genDocRefIDs;
	}
}
