package ch.section11.tr.model.main;

import ch.section11.sei.InformationPackage;
import ch.section11.tr.crypto.ProtectedStringAdapter;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.sei.InformationOwnerType;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields are bound directly, so private fields are written too. The XML elements follow propOrder,
 * not declaration order: genDocRefID is declared early but written last but one. Every new mapped
 * field must be added to propOrder, or JAXB rejects the class. The root name SEI_ROOT is what
 * WorkItemUtils.readXmlFile matches to detect this item type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	    "infoPackages",
	    "fiNumber",
	    "contactEMail",
	    "transmissionNumber",
	    "password",
	    "workingDirectory",
	    "year",
	    "requestNo",
	    "informationOwner",
	    "noOfPackages",
	    "maxFileSize",
	    "filerCategory",
	    "initSerialNo",
	    "repPeriod",
	    "generatePageNo",
	    "checkPDF",
	    "createTOC",
	    "pathToCoverLetter",
	    "legalEntity",
	    "planNumber",
	    "dataOwner",
	    "deliveryUpdate",
	    "deliveryUpdateNo",
	    "genDocRefID",
	    "elarDocType"
	    })
@XmlRootElement(name = "SEI_ROOT")
@SuppressWarnings("all")
public class SEI_WorkingItem
{

	// Each package is its own repeated SEI_INFO_PACKAGES element, with no wrapper element around
	// the list.
	@XmlElement(name = "SEI_INFO_PACKAGES")
	protected List<InformationPackage> infoPackages;

	@XmlElement(name = "FI_NUMBER")
	protected String fiNumber;

	@XmlElement(name = "CONTACT_EMAIL")
	protected String contactEMail;

	@XmlElement(name = "TRANS_NO")
	protected String transmissionNumber;

	// The XML holds the form produced by ProtectedStringAdapter. The getter and setter work with
	// the value the adapter returns when reading.
	@XmlJavaTypeAdapter(ProtectedStringAdapter.class)
	@XmlElement(name = "PASSWORD")
	protected String password;

	@XmlElement(name = "WORKING_DIR")
	protected String workingDirectory;

	@XmlElement(name = "YEAR")
	protected String year;

	@XmlElement(name = "REQUEST_NO")
	protected String requestNo;

	@XmlElement(name = "INFO_OWNER")
	protected InformationOwnerType informationOwner;

	// Kept as text and never parsed here. Callers must handle empty or non-numeric values
	// themselves.
	@XmlElement(name = "NO_PACKAGES")
	protected String noOfPackages;

	// Text like noOfPackages; any numeric check is left to the caller.
	@XmlElement(name = "MAX_FILE_SIZE")
	protected String maxFileSize;

	// The enum is written as its string value in the XML.
	@XmlElement(name = "FILER_CATEGORY")
	@XmlSchemaType(name = "string")
	protected FatcaFilerCategoryEnumType filerCategory;

	@XmlElement(name = "INITIAL_SERIAL")
	protected String initSerialNo;

	@XmlElement(name = "REP_PERIOD")
	protected String repPeriod;

	// Boolean wrappers can be null when the element is missing, which is distinct from false.
	// Check for null before unboxing.
	@XmlElement(name = "GEN_PAGE_NO")
	protected Boolean generatePageNo;

	@XmlElement(name = "CHECK_PDF")
	protected Boolean checkPDF;

	@XmlElement(name = "CREATE_TOC")
	private Boolean createTOC;

	@XmlElement(name = "PATH_TO_COVER_LETTER")
	private String pathToCoverLetter;

	// With no name given, the element is named after the field itself. Renaming this field, or the
	// ones below, changes the XML and stops existing files from reading these values.
	@XmlElement
	private Boolean genDocRefID;

	@XmlElement
	private String legalEntity;

	@XmlElement
	private String planNumber;

	@XmlElement
	private String elarDocType;

	@XmlElement
	private String dataOwner;

	// Not sent through the element-name mapping above; the XML element is literally
	// deliveryUpdate.
	@XmlElement
	protected Boolean deliveryUpdate;

	@XmlElement
	private String deliveryUpdateNo;

	/**
	 * Gets the value of the deliveryUpdate property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Boolean }
	 *
	 */
	public Boolean getDeliveryUpdate() {
		return deliveryUpdate;
	}

	/**
	 * Sets the value of the deliveryUpdate property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Boolean }
	 *
	 */
	public void setDeliveryUpdate(Boolean value) {
		this.deliveryUpdate = value;
	}

	/**
	 * @return the deliveryUpdateNo
	 */
	public String getDeliveryUpdateNo()
	{
		return deliveryUpdateNo;
	}

	/**
	 * @param deliveryUpdateNo the deliveryUpdateNo to set
	 */
	public void setDeliveryUpdateNo(String deliveryUpdateNo)
	{
		this.deliveryUpdateNo = deliveryUpdateNo;
	}

	/**
	 * @return the legalEntity
	 */
	public String getLegalEntity()
	{
		return legalEntity;
	}

	/**
	 * @param legalEntity the legalEntity to set
	 */
	public void setLegalEntity(String legalEntity)
	{
		this.legalEntity = legalEntity;
	}

	/**
	 * @return the planNumber
	 */
	public String getPlanNumber()
	{
		return planNumber;
	}

	/**
	 * @param planNumber the planNumber to set
	 */
	public void setPlanNumber(String planNumber)
	{
		this.planNumber = planNumber;
	}

	/**
	 * @return the dataOwner
	 */
	public String getDataOwner()
	{
		return dataOwner;
	}

	/**
	 * @param dataOwner the dataOwner to set
	 */
	public void setDataOwner(String dataOwner)
	{
		this.dataOwner = dataOwner;
	}

	/**
	 * @return the pathToCoverLetter
	 */
	public String getPathToCoverLetter()
	{
		return pathToCoverLetter;
	}

	/**
	 * @param pathToCoverLetter the pathToCoverLetter to set
	 */
	public void setPathToCoverLetter(String pathToCoverLetter)
	{
		this.pathToCoverLetter = pathToCoverLetter;
	}

	/**
	 * @return the generatePageNo
	 */
	public Boolean getGeneratePageNo()
	{
		return generatePageNo;
	}

	/**
	 * @param generatePageNo the generatePageNo to set
	 */
	public void setGeneratePageNo(Boolean generatePageNo)
	{
		this.generatePageNo = generatePageNo;
	}

	/**
	 * @return the checkPDF
	 */
	public Boolean getCheckPDF()
	{
		return checkPDF;
	}

	/**
	 * @param checkPDF the checkPDF to set
	 */
	public void setCheckPDF(Boolean checkPDF)
	{
		this.checkPDF = checkPDF;
	}

	/**
	 * @return the initSerialNo
	 */
	public String getInitSerialNo()
	{
		return initSerialNo;
	}

	/**
	 * @param initSerialNo the initSerialNo to set
	 */
	public void setInitSerialNo(String initSerialNo)
	{
		this.initSerialNo = initSerialNo;
	}

	/**
	 * @return the repPeriod
	 */
	public String getRepPeriod()
	{
		return repPeriod;
	}

	/**
	 * @param repPeriod the repPeriod to set
	 */
	public void setRepPeriod(String repPeriod)
	{
		this.repPeriod = repPeriod;
	}

	/**
	 * @return the noOfPackages
	 */
	public String getNoOfPackages()
	{
		return noOfPackages;
	}

	/**
	 * @param noOfPackages the noOfPackages to set
	 */
	public void setNoOfPackages(String noOfPackages)
	{
		this.noOfPackages = noOfPackages;
	}

	/**
	 * @return the maxFileSize
	 */
	public String getMaxFileSize()
	{
		return maxFileSize;
	}

	/**
	 * @param maxFileSize the maxFileSize to set
	 */
	public void setMaxFileSize(String maxFileSize)
	{
		this.maxFileSize = maxFileSize;
	}

	/**
	 * @return the filerCategory
	 */
	public FatcaFilerCategoryEnumType getFilerCategory()
	{
		return filerCategory;
	}

	/**
	 * @param filerCategory the filerCategory to set
	 */
	public void setFilerCategory(FatcaFilerCategoryEnumType filerCategory)
	{
		this.filerCategory = filerCategory;
	}

	/**
	 * @return the informationOwner
	 */
	public InformationOwnerType getInformationOwner()
	{
		return informationOwner;
	}

	/**
	 * @param informationOwner the informationOwner to set
	 */
	public void setInformationOwner(InformationOwnerType informationOwner)
	{
		this.informationOwner = informationOwner;
	}

	/**
	 * @return the year
	 */
	public String getYear()
	{
		return year;
	}

	/**
	 * @param year the year to set
	 */
	public void setYear(String year)
	{
		this.year = year;
	}

	/**
	 * @return the fiNumber
	 */
	public String getFiNumber()
	{
		return fiNumber;
	}

	/**
	 * @param fiNumber the fiNumber to set
	 */
	public void setFiNumber(String fiNumber)
	{
		this.fiNumber = fiNumber;
	}

	/**
	 * @return the contactEMail
	 */
	public String getContactEMail()
	{
		return contactEMail;
	}

	/**
	 * @param contactEMail the contactEMail to set
	 */
	public void setContactEMail(String contactEMail)
	{
		this.contactEMail = contactEMail;
	}

	/**
	 * @return the transmissionNumber
	 */
	public String getTransmissionNumber()
	{
		return transmissionNumber;
	}

	/**
	 * @param transmissionNumber the transmissionNumber to set
	 */
	public void setTransmissionNumber(String transmissionNumber)
	{
		this.transmissionNumber = transmissionNumber;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @return the workingDirectory
	 */
	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	/**
	 * @param workingDirectory the workingDirectory to set
	 */
	public void setWorkingDirectory(String workingDirectory)
	{
		this.workingDirectory = workingDirectory;
	}

	/**
	 * @return the infoPackages
	 */
	public List<InformationPackage> getInfoPackages()
	{
		return infoPackages;
	}

	/**
	 * @param items the infoPackages to set
	 */
	public void setInfoPackages(List<InformationPackage> items)
	{
		this.infoPackages = items;
	}

	/**
	 * @return the requestNo
	 */
	public String getRequestNo()
	{
		return requestNo;
	}

	/**
	 * @param requestNo the requestNo to set
	 */
	public void setRequestNo(String requestNo)
	{
		this.requestNo = requestNo;
	}

	/**
	 * @return the createTOC
	 */
	public Boolean getCreateTOC()
	{
		return createTOC;
	}

	/**
	 * @param createTOC the createTOC to set
	 */
	public void setCreateTOC(Boolean createTOC)
	{
		this.createTOC = createTOC;
	}

	/**
	 * @return the genDocRefID
	 */
	public Boolean getGenDocRefID()
	{
		return genDocRefID;
	}

	/**
	 * @param genDocRefID the genDocRefID to set
	 */
	public void setGenDocRefID(Boolean genDocRefID)
	{
		this.genDocRefID = genDocRefID;
	}

	public String getElarDocType()
	{
		return elarDocType;
	}

	public void setElarDocType(String elarDocType)
	{
		this.elarDocType = elarDocType;
	}

}
