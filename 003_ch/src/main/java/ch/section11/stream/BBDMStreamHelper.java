/*
 * Turns a CSV export with consecutive rows per customer into CRS XML files and wraps each file in
 * a BBDM envelope; it can also read a FATCA payload back out of a BBDM file. convertToFolder
 * creates timestamped processed, failed, upload and temp folders. It has convert stream the CSV
 * into one or more CRS parts in temp, then reloads each part and hands it to writeBDDMessage,
 * which writes the envelope into upload. convert starts a new part when a size or report-count
 * limit is reached, and writes a reconciliation workbook per part from counts that writeCustomer
 * gathers. The CRS envelope writer checks the version, the message type and the payload schema
 * before opening the export file, and afterwards validates the finished file against the BBDM
 * schema. Guarded steps run through ExportSequenceGuard, and every failure is reported as text
 * added to the caller's error list.
 */
package ch.section11.stream;

import ch.section11.pdf.BBDMInfoPDFWriter;
import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.au.bddm.BulkBusinessDocumentMessage;
import ch.section11.tr.crs.Converter;
import ch.section11.tr.crs2.ConverterFromCrs3;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.ValidationIssue;
import ch.section11.tr.xml.ValidationResult;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Relies on its parent for the CRS element writers (writeOECDHeader, writeMessageSpec,
 * writeReportingFI, writeAccountReport, writeCRSOECD) and for getCrsVersion. Instances carry the
 * sender identifier name as state.
 */
public class BBDMStreamHelper extends CRS3OECDStreamHelper {

    private static final Logger logger = LoggerFactory.getLogger(BBDMStreamHelper.class);

    /**
     * Namespace URI bound to the bbdm prefix on the envelope root. Every header and body element
     * except Record_Delimiter is written in it.
     */
    public static final String bbdm = "http://ato.gov.au/bde/bbdm";

    /**
     * Message.Type.Text values. crsServiceName maps CRS 2.0 to the first and 3.0 to the second,
     * and the CRS envelope writer rejects a type that does not match the configured version.
     */
    public static final String CRS_TEXT_TYPE = "crs.0002.lodge.request";
    public static final String CRS3_TEXT_TYPE = "crs.0003.lodge.request";


    /**
     * Sender IdentifierName used as the initial field value and as the fallback in the CRS
     * envelope writer when no name is given.
     */
    public static final String DEFAULT_IDENTIFIER_NAME = "ABN";
    public static final List<String> IDENTIFIER_NAMES = Collections.unmodifiableList(Arrays.asList(new String[] {"ABN", "TAN"}));
    /**
     * Producer and product names that convertToFolder writes into SoftwareInformation of each
     * envelope it produces.
     */
    public static final String PRODUCER_NAME = "EXAMPLE PRODUCER LTD";
    public static final String PRODUCT = "TRSuite";

    /**
     * SimpleDateFormat pattern for the BIRTHDATE and CP_BIRTHDATE columns, month first, e.g.
     * 03/25/1980.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Builds the CRS 3 JAXB objects for the record mappers and reloads the intermediate CRS parts
     * in convertToFolder.
     */
    private Crs3Utils crsUtils = new Crs3Utils();
    private ObjectFactory oFac = new ObjectFactory();



    private BBDMInfoPDFWriter pdfWriter = new BBDMInfoPDFWriter();
    /**
     * Writes the per-part reconciliation workbook that convertChecked fills from the ReconData
     * counts.
     */
    private AUReconFileWriter excelWriter = new AUReconFileWriter();


    /**
     * Sender identifier name that convertToFolder puts into each envelope; starts as ABN.
     */
    private String identifierName = DEFAULT_IDENTIFIER_NAME;

    /**
     * @return the identifierName
     */
    public String getIdentifierName() {
        return identifierName;
    }

    /**
     * @param identifierName the identifierName to set
     */
    public void setIdentifierName(String identifierName) {
        this.identifierName = identifierName;
    }

    /**
     * Maps the CRS version onto the BBDM {@code Message.Type.Text}:
     * {@code crs.0002.lodge.request} (CRS XML 2.0) and
     * {@code crs.0003.lodge.request} (CRS XML 3.0). For CRS XML 2.0 a configured
     * value takes precedence.
     *
     * @return the service name for the given CRS version, or {@code null} when the
     *         version has no service
     */
    public static String crsServiceName(String crsVersion, String configured) {
        // Versions are compared ignoring case, and for 3.0 the configured value plays no part.
        // Examples: ("2.0", null) gives crs.0002.lodge.request, ("2.0", "x") gives x, and ("1.0",
        // anything) gives null.
        if ("3.0".equalsIgnoreCase(crsVersion)) {
            return CRS3_TEXT_TYPE;
        }
        if ("2.0".equalsIgnoreCase(crsVersion)) {
            return BaseUtils.isNullOrEmpty(configured) ? CRS_TEXT_TYPE : configured;
        }
        return null;
    }



    /**
     * Reads the FATCA_OECD payload out of a BBDM file.
     *
     * @param bbdmFile the BBDM file
     * @param errors collects error messages
     * @return the payload, or null if it could not be read
     */
    public FATCAOECD extractFromBBDM(File bbdmFile, List<String> errors) {
        FATCAOECD retVal = null;

        // A null list is replaced by a local one so the method can always add messages; the caller
        // then does not see them.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }

        if (Objects.nonNull(bbdmFile)) {

            try {    
                //bulkBusinessDocumentMessage
                JAXBContext jaxbContext = JaxbCache.context(BulkBusinessDocumentMessage.class);

                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

                //We know the structure of the BBDM document, but are not truly interested in the whole header.
                //However, we want to use the generated classes for FATCA_OECD 
                //--> The element at index 3 of the getContent() List is the FATCA_OECD payload

                BulkBusinessDocumentMessage tmp = (BulkBusinessDocumentMessage)jaxbUnmarshaller.unmarshal(bbdmFile);

                //This is a bit dirty
                List<Object> content = tmp.getBulkBusinessDocumentBody().getContent(); 
                // Precondition: the body's content list holds the payload as a DOM Node at index
                // 3. A shorter list or an entry of another type throws, is handled by the catch
                // below, and the method returns null.
                Node fatcaRaw = (Node) content.get(3);

                // The raw node is unmarshalled a second time with the FATCA context, which turns
                // the payload into typed objects instead of DOM.
                JAXBContext fatcaContext = JaxbCache.context(FATCAOECD.class);
                Unmarshaller fatcaUnmarshaller = fatcaContext.createUnmarshaller();
                retVal = (FATCAOECD) fatcaUnmarshaller.unmarshal(fatcaRaw);

            }
            catch(Exception e) {
                // Any failure (parse, index or cast) is logged with the path and reported as two
                // messages. The second message is the exception text, or its toString when there
                // is no text.
                logger.error("Error loading CRSOECD File: {}",bbdmFile.getAbsolutePath(),e);

                if (Objects.nonNull(errors)) {
                    errors.add("Error loading CRSOECD File: "+bbdmFile.getAbsolutePath());
                    errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
                }
            }

        } else {
            // Reached only for a null file; no exception is thrown and the result stays null.
            errors.add("No valid BBDM file found.");
        }

        return retVal;
    }

    /**
     * Given a sourcePath and a destinationFolderPath
     * Will create the necessary subfolders and write a BBDM file for each converted OECD file
     */
    public boolean convertToFolder(String csvSourcePath,
                                   String outputFolder,
                                   MessageSpecType msgSpec, 
                                   CorrectableOrganisationPartyType reportingFI,
                                   String reportingYear, 
                                   String sendingIN, 
                                   int maxFileSize, 
                                   int maxAcctHoldersInFile, 
                                   String productVersion,
                                   OECDDocTypeIndicEnumType docType,
                                   ArrayList<String> errors) {

        boolean retVal = true;

        // All four working folders sit under one UTC timestamp folder, so each run gets its own
        // tree below outputFolder.
        String utc = Utils.getUTCDateString();

        Utils.generateDir(outputFolder+File.separator+utc);

        String processedDirPath = outputFolder+File.separator+utc+File.separator+"processed";
        String failedDirPath = outputFolder+File.separator+utc+File.separator+"failed";

        String uploadDirPath = outputFolder+File.separator+utc+File.separator+"upload";
        String tempDirPath = outputFolder+File.separator+utc+File.separator+"temp";

        Utils.generateDir(processedDirPath);
        Utils.generateDir(failedDirPath);
        File uploadDir = Utils.generateDir(uploadDirPath);
        File tempDir = Utils.generateDir(tempDirPath);

        //We produce a temp file with a CRS file name as defined by OECD
        String exportFileNamePath = tempDirPath+File.separator+sendingIN+"_"+reportingYear+"_OECD.xml";


        // convert writes the first part to exportFileNamePath and later parts beside it with _2,
        // _3 and so on, all in the temp folder. A false result skips the whole BBDM step.
        retVal = convert(csvSourcePath,
                exportFileNamePath,
                msgSpec, 
                reportingFI,
                reportingYear,
                sendingIN,
                maxFileSize,
                maxAcctHoldersInFile,
                docType,
                errors);

        if (retVal) {

            //Now we read the temp dir and convert each file we encounter into a BBDM file
            String[] fileList = tempDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (Objects.nonNull(name)) {
                        // Case-insensitive match on any name that contains oec and ends in .xml.
                        // This takes in every CRS part but not the .xlsx workbooks that convert
                        // writes beside them.
                        return name.toLowerCase().matches(".*oec.*\\.xml$");
                    }
                    return false;
                }
                

            });

            // Each CRS part gets its own envelope. A failed write sets the run result to false,
            // but the loop still handles the remaining parts.
            for (String oecdXmlFile : fileList) {

                String oecdXmlFileFullPath = tempDirPath+File.separator+oecdXmlFile;
                // Only names containing _OECD_ are renamed, e.g. 12345_2024_OECD_2.xml becomes
                // 12345_2024_BBDM_2.xml.
                File xmlOutFile = new File(uploadDir+File.separator+oecdXmlFile.replace("_OECD_", "_BBDM_"));                

                String identifierName = getIdentifierName();
                String identifierValue = sendingIN;
                // A fresh Message.Identifier per envelope: AU, the year, AU, the sending IN, then
                // an uppercase random UUID.
                String identifierText = "AU"+reportingYear+"AU"+sendingIN+UUID.randomUUID().toString().toUpperCase();

                // Error count before loading, so the check below can tell whether loading this
                // file added any messages.
                int errcnt = errors.size();

                /**
                 * The MessageSpec.MessageRefID set by the convert process above
                 * is used as DocumentID of the BBDM file.
                 */
                CRSOECD payload = null;
                // loadCrsOecdFile gets 16 as its second argument for CRS version 1.0 and 512 for
                // any other version.
                if ("1.0".equalsIgnoreCase(getCrsVersion())) {
                    payload = crsUtils.loadCrsOecdFile(new File(oecdXmlFileFullPath), 16, errors);
                } else {
                    payload = crsUtils.loadCrsOecdFile(new File(oecdXmlFileFullPath), 512, errors);
                }                

                // Loading messages add a summary line but do not by themselves skip the file; only
                // a null payload does that.
                if (errcnt < errors.size()) {
                    logger.error("Error reading OECD XML: {}", oecdXmlFileFullPath);
                    errors.add("Errors reading OECD XML: " + oecdXmlFileFullPath);
                }

                if (Objects.isNull(payload)) {
                    errors.add("File skipped, it could not be loaded: "+oecdXmlFileFullPath);
                } else {

                    //Next, lookup the reference ID
                    String documentID = null;
                    // A missing MessageRefId adds an error, and the null DocumentID still goes on
                    // to writeBDDMessage, whose checkValue step decides about it.
                    if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())
                            && Crs3Utils.nonNullNonEmpty(payload.getMessageSpec().getMessageRefId())) {
                        documentID = payload.getMessageSpec().getMessageRefId();
                    } else {
                        logger.error("No Message ReferenceID set in file: {}", oecdXmlFileFullPath);
                        errors.add("No Message ReferenceID set in file: " + oecdXmlFileFullPath);
                    }

                    // The type comes from crsServiceName with the 2.0 default: 2.0 gives crs.0002,
                    // 3.0 gives crs.0003, and any other version gives null. The CRS writer then
                    // reports a null type as an unsupported version.
                    if (!writeBDDMessage(crsServiceName(getCrsVersion(), CRS_TEXT_TYPE),
                                            xmlOutFile, 
                                            documentID, 
                                            PRODUCER_NAME, 
                                            PRODUCT,
                                            productVersion, 
                                            identifierName, 
                                            identifierValue, 
                                            identifierText,                                             
                                            payload, 
                                            errors)) {
                        retVal = false;
                    }                

                }

            }

        }

        return retVal;
    }


    public boolean convert(String csvSourcePath,
                           String xmlOutFile,
                           MessageSpecType msgSpec, 
                           CorrectableOrganisationPartyType reportingFI,
                           String reportingYear, 
                           String sendingIN, 
                           int maxFileSizeInMB, 
                           int maxAcctHoldersInFile,
                           OECDDocTypeIndicEnumType docType,
                           ArrayList<String> errors) {

        // Runs convertChecked inside ExportSequenceGuard.call, handing the guard the message spec
        // and the reporting FI; convertChecked does the actual work.
        return ExportSequenceGuard.call(new Object[] { msgSpec, reportingFI }, java.util.Collections.emptySet(),
                        errors, Boolean.FALSE,
                        () -> convertChecked(csvSourcePath, xmlOutFile, msgSpec, reportingFI, reportingYear, sendingIN,
                                maxFileSizeInMB, maxAcctHoldersInFile, docType, errors));
    }

    private boolean convertChecked(String csvSourcePath,
                                   String xmlOutFile,
                                   MessageSpecType msgSpec,
                                   CorrectableOrganisationPartyType reportingFI,
                                   String reportingYear,
                                   String sendingIN,
                                   int maxFileSizeInMB,
                                   int maxAcctHoldersInFile,
                                   OECDDocTypeIndicEnumType docType,
                                   ArrayList<String> errors) {

        boolean retVal = true;
        
        // Input checks run in order and stop at the first failure, each adding one message. No
        // output file exists at this point.
        if (!java.nio.file.Files.exists(java.nio.file.Paths.get(csvSourcePath))) {
                errors.add("File does not exist: "+csvSourcePath);
                return false;
        }
        
        
        if (Objects.isNull(msgSpec)) {
            errors.add("Message spec missing.");
            return false;
        }
        if (Objects.isNull(reportingFI)) {
            errors.add("Reporting FI is missing.");
            return false;
        }
        if (Objects.isNull(reportingYear) || reportingYear.isEmpty()) {
            errors.add("Reporting Year is missing.");
            return false;
        }
        if (Objects.isNull(sendingIN) || sendingIN.isEmpty()) {
            errors.add("Sending IN is missing.");
            return false;
        }

        int fileCnt = 1;

        // Limits of zero or less mean unlimited. For example, 5 MB gives 5 × 1024 × 1024 = 5242880
        // bytes, and maxAcctHoldersInFile 0 gives Integer.MAX_VALUE reports.
        int maxFileSizeInByte = maxFileSizeInMB > 0 ? (maxFileSizeInMB * 1024 * 1024) : Integer.MAX_VALUE;
        int maxRecordCnt = maxAcctHoldersInFile > 0 ? maxAcctHoldersInFile : Integer.MAX_VALUE;

        OutputStream out = null;
        InputStream inputStream = null;
        XMLStreamWriter writer = null;
        // Path of the part currently open; finally removes it when the run fails.
        String currentOutFile = null;
        XMLOutputFactory factory = XMLOutputFactory2.newInstance();


        // The escaping factory is installed before any writer is created, so every part uses the
        // same escaping.
        new CRSEscapingWriterFactory().installOn(factory);


        try {

            out = new FileOutputStream(xmlOutFile);
            currentOutFile = xmlOutFile;
            // The DataOutputStream counts the bytes handed to it, and dos.size() is the byte count
            // used for the split test.
            DataOutputStream dos = new DataOutputStream(out);
            writer =
                    new PrettyPrintXMLStreamWriter(factory.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);
            writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");


            writeOECDHeader(writer);

            // The warning carries the part number, starting with File 1. msgSpec is the caller's
            // object and is changed in place.
            msgSpec.setWarning("File " + fileCnt);

            writeMessageSpec(writer, msgSpec);

            writer.writeStartElement(getCRSNameSpace(), "CrsBody");

            writeReportingFI(writer, reportingFI, false);

            // Open elements are now the CRS root, CrsBody and ReportingGroup. The three
            // writeEndElement calls at the end of each part close exactly these.
            writer.writeStartElement(getCRSNameSpace(), "ReportingGroup");


            inputStream = Files.newInputStream(Paths.get(csvSourcePath));
            // BOMInputStream strips a leading byte-order mark so the first header name is read as
            // written.
            Reader reader = new InputStreamReader(new BOMInputStream(inputStream),
                    StandardCharsets.UTF_8);

            // The first CSV row is the header, and columns are looked up by name from it.
            Iterable<CSVRecord> records = CSVFormat.RFC4180.withFirstRecordAsHeader().parse(reader);

            int cnt = 0;

            long start = System.currentTimeMillis();
            long last = start;

            HashMap<ReconKey,ReconData> stats = new HashMap<ReconKey,ReconData>();


            // Grouping state: records of one customer must be consecutive, because a group ends as
            // soon as CUSTOMER_ID differs from the previous row.
            String previousCustomerID = "";

            boolean isFirst = true;



            List<CSVRecord> customerList = new ArrayList<CSVRecord>();

            int writtenAccountHolder = 0;

            for (CSVRecord record : records) {

                String customer_id = record.get(CSVHeader_v2.CUSTOMER_ID);



                // The first record always opens a group. After that, an equal id (ignoring case)
                // extends the group, and any other id, null included, closes it.
                if (Objects.nonNull(customer_id) && customer_id.equalsIgnoreCase(previousCustomerID)
                        || isFirst) {


                    isFirst = false;

                    customerList.add(record);


                } else {

                    // The customerList list is filled with all records
                    // Now, write the file, if the file size is larger than the allowed value, we
                    // should create a new file and write everything to that one
                    writtenAccountHolder = writeCustomer(customerList, writer, reportingYear, sendingIN, stats, docType);

                    // cnt counts account reports in the current part, not customers. One
                    // organisation row can add two reports when controlling persons are present.
                    cnt += writtenAccountHolder;


                    // The test runs only after a whole customer is written, so a part can pass
                    // either limit by that customer's reports. Example with a limit of 100: at cnt
                    // 98, a customer adding 3 reports brings cnt to 101 and closes the part.
                    if (dos.size() >= maxFileSizeInByte || cnt >= maxRecordCnt) {


                        // Closes ReportingGroup, CrsBody and the CRS root, in that order.
                        writer.writeEndElement();
                        writer.writeEndElement();
                        writer.writeEndElement();
                        writer.writeEndDocument();

                        writer.flush();
                        writer.close();


                        dos.close();
                        out.close();
                        // Clearing out and currentOutFile stops finally from closing or deleting a
                        // part that is already complete.
                        out = null;
                        currentOutFile = null;



                        // Workbook for the closed part: the trailing .xml is cut and _n.xlsx
                        // added, so out.xml with part 1 gives out_1.xlsx. stats then starts empty
                        // for the next part.
                        this.excelWriter.writeReconFile(new File(xmlOutFile.replaceAll("\\.xml$","").concat("_" + fileCnt + ".xlsx")),
                                toCrs1MsgSpec(msgSpec),
                                stats.values());
                        stats = new HashMap<ReconKey,ReconData>();


                        // next fileCnt
                        fileCnt++;

                        // write next part of file
                        out = new FileOutputStream(xmlOutFile.replace(".xml", "_" + fileCnt + ".xml"));
                        // Later parts replace .xml in the path, e.g. 12345_2024_OECD.xml for part
                        // 2 becomes 12345_2024_OECD_2.xml. The first part keeps the unsuffixed
                        // name.
                        currentOutFile = xmlOutFile.replace(".xml", "_" + fileCnt + ".xml");
                        dos = new DataOutputStream(out);
                        writer = new PrettyPrintXMLStreamWriter(
                                factory.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);

                        writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");

                        writeOECDHeader(writer);
                        msgSpec.setWarning("File " + fileCnt);

                        // Each later part gets its own MessageRefId, built like the DocRefIds; the
                        // first part keeps the one the caller set.
                        msgSpec.setMessageRefId(
                                "AU" + reportingYear + "AU" + sendingIN + UUID.randomUUID().toString().toUpperCase());

                        writeMessageSpec(writer, msgSpec);
                        writer.writeStartElement(getCRSNameSpace(), "CrsBody");



                        // From the second part on, the reporting FI's DocTypeIndic is OECD_0
                        // whatever the first part used. This changes the caller's reportingFI
                        // object.
                        reportingFI.getDocSpec().setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_0);

                        writeReportingFI(writer, reportingFI, false);

                        writer.writeStartElement(getCRSNameSpace(), "ReportingGroup");

                        // The count restarts for the new part.
                        cnt = 0;

                    }


                    // set our list
                    customerList = new ArrayList<CSVRecord>();
                    // The record that ended the previous group opens the next one.
                    customerList.add(record);

                    logger.debug(customer_id);

                }

                previousCustomerID = customer_id;

            }

            // The loop never closes the last group, so it is written here. An empty CSV gives an
            // empty list, which writes nothing and counts nothing.
            int lastCnt = writeCustomer(customerList, writer, reportingYear, sendingIN, stats, docType);
                         
            // The workbook for the final part is written only when this last group produced at
            // least one report.
            if (lastCnt > 0) {
            this.excelWriter.writeReconFile(new File(xmlOutFile.replaceAll("\\.xml$","").concat("_" + fileCnt + ".xlsx")),
                        toCrs1MsgSpec(msgSpec),
                        stats.values());
            }

            // Closes the open elements of the final part.
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndDocument();

            writer.flush();
            writer.close();


            dos.close();

        } catch (Exception e) {
            // Any failure ends the whole conversion, including the IllegalArgumentException from a
            // bad amount and the XMLStreamException from checkIdentifiers. Parts already closed
            // stay on disk.
            logger.error("Error writing file: {}", xmlOutFile, e);
            errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
            retVal = false;
            return retVal;
        } finally {
            if (Objects.nonNull(writer)) {
                try { writer.close(); } catch(Exception ex) {logger.debug("ignored error closing XML writer",ex);} 
            }

            if (Objects.nonNull(out)) {
                try { out.close();} catch(Exception ex) {logger.error("ignored error closing file!",ex);}
            }

            if (Objects.nonNull(inputStream)) {
                try { inputStream.close();} catch(Exception ex) {logger.error("ignored error closing file!",ex);}
            }
            // Only the part that was open at the failure is removed, and only when its stream had
            // been created.
            if (!retVal && Objects.nonNull(out) && Objects.nonNull(currentOutFile)) {
                IncompleteFiles.remove(currentOutFile);
            }
        }


        return retVal;

    }

    /*
     * We should really not produce invalid xml anyway. And an OECD0 message without a
     * DocRefID (for ex after some string.replace not working) would be a 
     * pretty bad scenario. CC & reldoc are pure 
     * business logic anyway.
     */
    private static void checkIdentifiers(CorrectableAccountReportType report) throws XMLStreamException {
        // ExportSequenceGuard.checkIdentifiers fills found with its messages. They are joined with
        // spaces into the exception, which unwinds through writeCustomer and aborts
        // convertChecked.
        java.util.ArrayList<String> found = new java.util.ArrayList<>();
        if (!ExportSequenceGuard.checkIdentifiers(report, null, found)) {
                throw new XMLStreamException(String.join(" ", found));
        }
    }

    /**
     * Maps one customer's records to account reports, writes them, and returns the number of
     * reports written. Rows are buffered and written only after all of them have been read,
     * because controlling-person rows must be attached to the organisations first. Reconciliation
     * counts for the group go into stats before writing.
     */
    private int writeCustomer(List<CSVRecord> customerList,
                              XMLStreamWriter writer,
                              String reportingYear,
                              String sendingIN,
                              HashMap<ReconKey,ReconData> stats,
                              OECDDocTypeIndicEnumType docType)
            throws XMLStreamException {

        int recordsWritten = 0;

        // A local factory shadows the field of the same name; both create the same JAXB types.
        ObjectFactory oFac = new ObjectFactory();
        List<CorrectableAccountReportType> indiAccountList = new ArrayList<>();
        List<CorrectableAccountReportType> orgaAccountList = new ArrayList<>();

        List<ControllingPersonType> cpList = new ArrayList<>();

        // Residence countries of all account holders in the group, without duplicates, used to
        // choose the reconciliation key.
        HashSet<CountryCodeType> ccSet = new HashSet<>();

        for (CSVRecord record : customerList) {

            CorrectableAccountReportType correctableAccountReportType = null;


            // Rows without an account holder type, an account number or a controlling person type
            // come back INVALID and are ignored by the default branch.
            CSVRecordTypeEnum type = getRecordType(record);

            PersonPartyType individual = null;
            OrganisationPartyType organisation = null;
            CrsAcctHolderTypeEnumType accountholdertypeType = null;
            List<PaymentType> paymentList = null;

            // The correction reference is optional and is read only when the row has a value in
            // that column.
            String correctedDocRefId = null;
            //DocumentSpec properties (DocRefId and CorrDocRefID)
            if (record.isSet(CSVHeader_v2.COR_DOCREFID.name())) {
                correctedDocRefId = record.get(CSVHeader_v2.COR_DOCREFID);
            }

            String accountnumber = record.get(CSVHeader_v2.ACCOUNTNUMBER);
            String accounttype = record.get(CSVHeader_v2.ACCOUNTTYPE);
            String closed = record.get(CSVHeader_v2.CLOSED);
            String dormant = record.get(CSVHeader_v2.DORMANT);
            String undocumented = record.get(CSVHeader_v2.UNDOCUMENTED);


            // An empty or missing account type gives null instead of calling fromValue, so blank
            // cells mean no type.
            AcctNumberTypeEnumType accountNumberType =
                    !java.util.Objects.isNull(accounttype) && !accounttype.trim().isEmpty()
                            ? AcctNumberTypeEnumType.fromValue(accounttype.trim()) : null;

            // Flags accept 1, or true in any case; any other value, empty included, is false.
            Boolean isClosed = "1".equals(closed) || "true".equalsIgnoreCase(closed);
            Boolean isDormant = "1".equals(dormant) || "true".equalsIgnoreCase(dormant);
            Boolean isUndocumented = "1".equals(undocumented) || "true".equalsIgnoreCase(undocumented);

            MonAmntType accountBalance = null;

            // common properties
            DocSpecType docSpec = oFac.createDocSpecType();
            docSpec.setDocTypeIndic(docType);
            // Each report gets a new DocRefId from AU, the year, AU, the sending IN and an
            // uppercase UUID; 2024 and 12345 give AU2024AU12345 followed by the UUID.
            docSpec.setDocRefId(
                    "AU" + reportingYear + "AU" + sendingIN + UUID.randomUUID().toString().toUpperCase());
            // Only a non-empty COR_DOCREFID becomes CorrDocRefId.
            if (!Crs3Utils.isNullOrEmpty(correctedDocRefId)) {
                docSpec.setCorrDocRefId(correctedDocRefId);
            }




            switch (type) {

                case INDIVIDUAL:
                    // A missing or unparsable balance throws here and aborts the whole conversion.
                    accountBalance = createAccountBalance(record);
                    // list of payments
                    paymentList = createPaymentList(record);

                    individual = createIndividual(record);

                    if (Objects.nonNull(individual)) {
                        ccSet.addAll(individual.getResCountryCode());
                    }


                    correctableAccountReportType =
                            this.crsUtils.generateCorrectableAccountReportType(accountBalance, accountnumber,
                                    docSpec,
                                    null
                                    , paymentList, individual, null, null, accountNumberType, isClosed, isDormant,
                                    isUndocumented, null, null, null, null, null);

                    // Runs on each report before it is buffered; a failed check throws and aborts
                    // the conversion.
                    checkIdentifiers(correctableAccountReportType);

                    if (Objects.nonNull(correctableAccountReportType)) {
                        indiAccountList.add(correctableAccountReportType);
                    }

                    break;


                case ORGANISATION:

                    accountBalance = createAccountBalance(record);
                    // list of payments
                    paymentList = createPaymentList(record);                    

                    // An unknown account holder type value becomes null instead of failing.
                    accountholdertypeType = EnumCodes.fromValueOrNull(CrsAcctHolderTypeEnumType.class, record.get(CSVHeader_v2.ACCOUNTHOLDERTYPE));

                    organisation = createOrganisation(record);

                    if (Objects.nonNull(organisation)) {
                        ccSet.addAll(organisation.getResCountryCode());
                    }

                    correctableAccountReportType =
                            this.crsUtils.generateCorrectableAccountReportType(accountBalance, accountnumber,
                                    docSpec,
                                    null
                                    , paymentList, null, organisation, accountholdertypeType, accountNumberType, isClosed,
                                    isDormant, isUndocumented, null, null, null, null, null);


                    checkIdentifiers(correctableAccountReportType);

                    if (Objects.nonNull(correctableAccountReportType)) {
                        orgaAccountList.add(correctableAccountReportType);
                    }

                    break;


                case CONTROLLING_PERSON:


                    // createControllingPerson returns null when the first name, last name or tax
                    // residence is empty, and such rows add nothing.
                    ControllingPersonType cpType = createControllingPerson(record);

                    if (Objects.nonNull(cpType)) {

                        cpList.add(cpType);

                    }

                    break;

                default:

                    break;


            }


        }

        // Collect the reconciliation statistics per residence country

        if (Objects.nonNull(stats)) {
            // Key choice: exactly one residence country gives that country, none gives no entry,
            // and several give MULTI. The customer is counted once for the whole group, not once
            // per row.
            ReconKey statsKey = ReconKey.MULTI;
            try {
                if (ccSet.size() == 1) {
                    statsKey = ReconKey.of(ccSet.iterator().next().name());
                } else if (ccSet.isEmpty()) {
                    statsKey = null;
                }
                if (Objects.nonNull(statsKey)) {
                    ReconData statsValue = stats.get(statsKey);
                    if (Objects.isNull(statsValue)) {
                        statsValue = new ReconData();
                        statsValue.setCountryCode(statsKey);
                        stats.put(statsKey, statsValue);
                    }
                    statsValue.incrementNoOfCustomers();
                }
            } catch (Exception e) {
                // Statistics errors are only logged, so they do not stop the XML from being
                // written.
                logger.error("Error collecting customer statistics",e);
            }

            try {
            for (ControllingPersonType cp : cpList) {
                if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
                    
                    
                    // The same key rule applies to each controlling person, using that person's
                    // own residence countries; each person adds one CP relation.
                    statsKey = ReconKey.MULTI;
                    if (cp.getIndividual().getResCountryCode().size() == 1) {
                        statsKey = ReconKey.of(cp.getIndividual().getResCountryCode().get(0).name());
                    } else if (cp.getIndividual().getResCountryCode().isEmpty()) {
                        statsKey = null;
                    }

                    if (Objects.nonNull(statsKey)) {
                        ReconData statsValue = stats.get(statsKey);
                        if (Objects.isNull(statsValue)) {
                            statsValue = new ReconData();
                            statsValue.setCountryCode(statsKey);
                            stats.put(statsKey, statsValue);
                        }
                        statsValue.incrementNoOfCPRelations();
                    }    
                }
                
            }
            } catch (Exception e) {
                logger.error("Error collecting CP statistics",e);
            }
            
        }






        // for each record, we write indiReportTables, the list of cp is now complete
        for (CorrectableAccountReportType indiReport : indiAccountList) {

            // write the report
            writeAccountReport(writer, indiReport, stats, true,false);
            // recordsWritten counts reports, and convertChecked adds it to its per-part count.
            recordsWritten++;
        }// end for indi list


        // for each orga, add the cp list and write it
        for (CorrectableAccountReportType orgaReport : orgaAccountList) {

          //SET APPROVED CP for the NFE
            if (isPassiveNfeWithControllingPersons(orgaReport, cpList)) {
                // Only passive NFE organisations (CRS_101) get the group's controlling persons on
                // their first report.
                orgaReport.getControllingPerson().addAll(cpList);
            }

           

           
            writeAccountReport(writer, orgaReport, stats, true,false);
            recordsWritten++;

        }// end for orga list

        //An unfortunate side-effect of CRS structures is that we need to produce records for controlling persons of passive NFEs when we also have passive NFE records
        //However, there might not be a record in the CSV list that we pparse.
        //So we keep the list with CP customers and also produce records for a NFE Passive with that list if we have
        //passive NFE orgas.

        if (!cpList.isEmpty()) {
            // When controlling persons exist, each organisation not already CRS_101 gets a second
            // report with a new OECD_1 DocSpec and DocRefId, holder type CRS_101, and the persons
            // attached. The first report is already streamed, so changing the same object here
            // only shapes the second copy.
            for (CorrectableAccountReportType orgaReport : orgaAccountList) {


                if (!(Objects.nonNull(orgaReport.getAccountHolder()) && CrsAcctHolderTypeEnumType.CRS_101.equals(orgaReport.getAccountHolder().getAcctHolderType())) ) {

                    DocSpecType docSpec = oFac.createDocSpecType();
                    docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
                    docSpec.setDocRefId(
                            "AU" + reportingYear + "AU" + sendingIN + UUID.randomUUID().toString().toUpperCase());
                    orgaReport.setDocSpec(docSpec);
                    orgaReport.getAccountHolder().setAcctHolderType(CrsAcctHolderTypeEnumType.CRS_101);                        
                    orgaReport.getControllingPerson().addAll(cpList);
                    

                    // write the report
                    writeAccountReport(writer, orgaReport, stats, false,false);
                    // Each of these extra reports also counts toward the part's report limit.
                    recordsWritten++;

                }
            }
        }


        return recordsWritten;

    }

    static boolean isPassiveNfeWithControllingPersons(CorrectableAccountReportType orgaReport,
                                                      List<ControllingPersonType> cpList) {
        // True only for a non-null report whose account holder is CRS_101 and a non-empty
        // controlling person list; any null input gives false.
        return java.util.Objects.nonNull(orgaReport) && java.util.Objects.nonNull(cpList) && !cpList.isEmpty()
                && java.util.Objects.nonNull(orgaReport.getAccountHolder())
                && CrsAcctHolderTypeEnumType.CRS_101.equals(orgaReport.getAccountHolder().getAcctHolderType());
    }



    private OrganisationPartyType createOrganisation(CSVRecord record) {

        OrganisationPartyType organisation = null;

        if (Objects.nonNull(record)) {

            ch.section11.tr.crs3.AddressFixType fixAddress = null;

            // The address country and the residence list both come from the row. TAXRESIDENCE may
            // hold several codes, which getCountryCodeList parses.
            String countrycode = record.get(CSVHeader_v2.COUNTRYCODE);
            String freeaddress = record.get(CSVHeader_v2.FREEADDRESS);

            CountryCodeType addressCountryCd = CountryCodeType.fromValue(countrycode);

            String taxresidence = record.get(CSVHeader_v2.TAXRESIDENCE);

            ArrayList<CountryCodeType> residenceCdList = new ArrayList<>();

            Collection<? extends CountryCodeType> resCds = crsUtils.getCountryCodeList(taxresidence);
            residenceCdList.addAll(resCds);

            String name = record.get(CSVHeader_v2.NAME);


            String tinList = record.get(CSVHeader_v2.IN); // treat INList as tinList
            List<OrganisationINType> inList = new ArrayList<OrganisationINType>();
            // IN values are comma separated and trimmed, so "A1, B2" gives two identifiers. An
            // empty cell still yields one identifier with an empty value.
            String[] splitList = tinList.split(",");
            int i = 0;

            // loop through all identifications
            for (String string : splitList) {
                OrganisationINType otinT = oFac.createOrganisationINType();
                otinT.setValue(string.trim());
                inList.add(otinT);
                i++;
            }

            OECDLegalAddressTypeEnumType addrType = null;


            // No fixed address and no legal address type are set, so the address is the free-text
            // one only.
            organisation = crsUtils.generateOrganisationPartyType(residenceCdList, name, null, inList, addressCountryCd,
                    fixAddress, freeaddress, addrType);

        }

        return organisation;


    }


    private PersonPartyType createIndividual(CSVRecord record) {

        PersonPartyType individual = null;

        if (Objects.nonNull(record)) {

            ch.section11.tr.crs3.AddressFixType fixAddress = null;

            String countrycode = record.get(CSVHeader_v2.COUNTRYCODE);
            String freeaddress = record.get(CSVHeader_v2.FREEADDRESS);

            CountryCodeType addressCountryCd = CountryCodeType.fromValue(countrycode);

            String taxresidence = record.get(CSVHeader_v2.TAXRESIDENCE);

            ArrayList<CountryCodeType> residenceCdList = new ArrayList<>();

            Collection<? extends CountryCodeType> resCds = crsUtils.getCountryCodeList(taxresidence);
            residenceCdList.addAll(resCds);

            String firstname = record.get(CSVHeader_v2.FIRSTNAME);
            String middlename = record.get(CSVHeader_v2.MIDDLENAME);
            String lastname = record.get(CSVHeader_v2.NAME);
            String birthdate = record.get(CSVHeader_v2.BIRTHDATE);

            // BIRTHDATE is parsed with the month-first DATE_FORMAT pattern.
            XMLGregorianCalendar birthDateType =
                    XMLUtils.convertToYear(birthdate, new SimpleDateFormat(DATE_FORMAT),true);


            PersonPartyType.BirthInfo birthInfo = crsUtils.generateBirthInfo(birthDateType, null, null, null, null);

            ArrayList<TINType> tinList = new ArrayList<>();
            String tinValueList = record.get(CSVHeader_v2.IN);
            // TINs are split and trimmed the same way as the organisation IN list.
            String[] splitList = tinValueList.split(",");
            String[] issuedbySplit = {};

            int i = 0;
            for (String string : splitList) {
                TINType tinT = oFac.createTINType();

                tinT.setValue(string.trim());

                tinList.add(tinT);
                i++;
            }

            OECDLegalAddressTypeEnumType addrType = null;

            // The last name comes from the NAME column, and the middle name goes in its own slot.
            NamePersonType nameType = crsUtils.generateNamePersonType(firstname, null, lastname, null, null, null,
                    null, middlename, null, null);

            individual = crsUtils.generatePersonPartyType(birthInfo, tinList, freeaddress, fixAddress, addressCountryCd,
                    nameType, residenceCdList, null, addrType);


        }

        return individual;

    }


    private ControllingPersonType createControllingPerson(CSVRecord record) {

        ControllingPersonType cpType = null;

        if (Objects.nonNull(record)) {

            String ctrlpersontype = record.get(CSVHeader_v2.CTRLPERSONTYPE);

            String cp_taxresidence = record.get(CSVHeader_v2.CP_TAXRESIDENCE);
            String cp_firstname = record.get(CSVHeader_v2.CP_FIRSTNAME);
            String cp_middlename = record.get(CSVHeader_v2.CP_MIDDLENAME);
            String cp_lastname = record.get(CSVHeader_v2.CP_LASTNAME);
            String cp_birthdate = record.get(CSVHeader_v2.CP_BIRTHDATE);
            String cp_countrycode = record.get(CSVHeader_v2.CP_COUNTRYCODE);
            String cp_freeaddress = record.get(CSVHeader_v2.CP_FREEADDRESS);

            // A controlling person needs a first name, a last name and a tax residence; otherwise
            // null is returned and the row is dropped.
            if (BaseUtils.nonNullNonEmpty(cp_firstname) && BaseUtils.nonNullNonEmpty(cp_lastname)
                    && BaseUtils.nonNullNonEmpty(cp_taxresidence)) {

                // create cp as PersonPartyType
                cpType = oFac.createControllingPersonType();

                XMLGregorianCalendar cp_xmlBirthdata =
                        XMLUtils.convertToYear(cp_birthdate, new SimpleDateFormat(DATE_FORMAT),true);


                PersonPartyType.BirthInfo cp_birthInfo =
                        crsUtils.generateBirthInfo(cp_xmlBirthdata, null, null, null, null);

                ArrayList<TINType> cp_tinList = new ArrayList<>();
                String tinValueList = record.get(CSVHeader_v2.CP_TIN);
                // CP_TIN is split on commas and trimmed like the account holder IN.
                String[] splitList = tinValueList.split(",");
                String[] issuedbySplit = {};

                int i = 0;
                for (String string : splitList) {
                    TINType tinT = oFac.createTINType();

                    tinT.setValue(string.trim());
                    cp_tinList.add(tinT);
                    i++;
                }

                NamePersonType cp_nameType = crsUtils.generateNamePersonType(cp_firstname, null, cp_lastname, null, null,
                        null, null, cp_middlename, null, null);

                ch.section11.tr.crs3.AddressFixType cp_fixAddress = null;

                CountryCodeType cp_addressCountryCd = CountryCodeType.fromValue(cp_countrycode);

                ArrayList<CountryCodeType> cp_residenceCdList = new ArrayList<>();

                Collection<? extends CountryCodeType> cp_resCds = crsUtils.getCountryCodeList(cp_taxresidence);
                cp_residenceCdList.addAll(cp_resCds);

                OECDLegalAddressTypeEnumType addrType = null;

                PersonPartyType cpIndi = crsUtils.generatePersonPartyType(cp_birthInfo, cp_tinList, cp_freeaddress,
                        cp_fixAddress, cp_addressCountryCd, cp_nameType, cp_residenceCdList, null, addrType);

                cpType.setIndividual(cpIndi);

                // If there's no controlling person type, or an unsupported value, simply omit the
                // CtrlgPersonType element. 
                CrsCtrlgPersonTypeEnumType cpPersonType =
                        EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class, ctrlpersontype);
                if (cpPersonType != null)
                    cpType.getCtrlgPersonType().add(cpPersonType);



            }
        }
        return cpType;
    }


    private List<PaymentType> createPaymentList(CSVRecord record) {

        List<PaymentType> paymentList = new ArrayList<>();


        if (Objects.nonNull(record)) {

            String currencycode = record.get(CSVHeader_v2.CURRENCYCODE);
            // One currency from CURRENCYCODE applies to all payments of the row and to the
            // balance.
            CurrCodeType currency = CurrCodeType.fromValue(currencycode);

            // Each column maps to one payment type: dividends CRS_501, interest CRS_502, gross
            // proceeds CRS_503, other CRS_504. Empty columns add nothing, so the list can be
            // empty.
            addPayment(paymentList, record, CSVHeader_v2.DIVIDEND, CrsPaymentTypeEnumType.CRS_501, currency);
            addPayment(paymentList, record, CSVHeader_v2.INTEREST, CrsPaymentTypeEnumType.CRS_502, currency);
            addPayment(paymentList, record, CSVHeader_v2.GROSSPROCEEDS, CrsPaymentTypeEnumType.CRS_503, currency);
            addPayment(paymentList, record, CSVHeader_v2.OTHERPAYMENT, CrsPaymentTypeEnumType.CRS_504, currency);

        }

        return paymentList;

    }

    private void addPayment(List<PaymentType> paymentList, CSVRecord record, CSVHeader_v2 column,
                            CrsPaymentTypeEnumType type, CurrCodeType currency) {
        // A column missing from the header or the row is skipped. A present but empty value gives
        // null below and is skipped too, while an unparsable value throws.
        if (!record.isSet(column.name())) {
            return;
        }
        BigDecimal amount = csvAmount(record, column, false);
        if (Objects.nonNull(amount)) {
            paymentList.add(crsUtils.generatePaymentType(type, amount, currency));
        }
    }


    private ch.section11.tr.crs3.AddressFixType createFixAddress(CSVRecord record) {

        ch.section11.tr.crs3.AddressFixType fixAddress = null;

        if (Objects.nonNull(record)) {



        }

        return fixAddress;
    }

    private MonAmntType createAccountBalance(CSVRecord record) {

        MonAmntType accountBalance = null;

        if (Objects.nonNull(record)) {

            record.get(CSVHeader_v2.ACCOUNTBALANCE);
            String currencycode = record.get(CSVHeader_v2.CURRENCYCODE);

            accountBalance = oFac.createMonAmntType();
            accountBalance.setCurrCode(CurrCodeType.fromValue(currencycode));
            // The balance is mandatory: csvAmount throws on an empty or unparsable value.
            accountBalance.setValue(csvAmount(record, CSVHeader_v2.ACCOUNTBALANCE, true));

        }

        return accountBalance;
    }

    // Parses a monetary CSV value with BigDecimal. An empty value yields null unless the
    // column is mandatory; an empty mandatory or unparsable value aborts the conversion.
    static BigDecimal csvAmount(CSVRecord record, CSVHeader_v2 column, boolean mandatory) {
        String value = record.get(column);
        if (Objects.isNull(value) || value.trim().isEmpty()) {
            if (!mandatory) {
                return null;
            }
            logger.error("CSV record {}: {} is empty", record.getRecordNumber(), column);
            throw new IllegalArgumentException(csvValueMessage(record, column, "is empty"));
        }
        try {
            // The value is trimmed before parsing, so " 1234.50 " gives 1234.50. "1,234.50" fails,
            // because BigDecimal accepts no grouping separator.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            // Do not log the value.
            logger.error("CSV record {}: {} is not a valid amount (value not logged)", record.getRecordNumber(), column);
            // The IllegalArgumentException carries csvValueMessage, which omits the value, and
            // unwinds through writeCustomer to convertChecked.
            throw new IllegalArgumentException(csvValueMessage(record, column, "is not a valid amount"));
        }
    }

    // The value itself is never part of the message.
    private static String csvValueMessage(CSVRecord record, CSVHeader_v2 column, String problem) {
        // CUSTOMER_ID is added only when the header maps it and the row has it. A blank balance in
        // record 7 of customer C1 reads: ACCOUNTBALANCE is empty in CSV record 7 (CUSTOMER_ID C1)
        // - the conversion was aborted.
        String customer = record.isMapped(CSVHeader_v2.CUSTOMER_ID.name())
                && record.isSet(CSVHeader_v2.CUSTOMER_ID.name())
                ? record.get(CSVHeader_v2.CUSTOMER_ID) : "";
        return column.name() + " " + problem + " in CSV record " + record.getRecordNumber()
                + (customer.isEmpty() ? "" : " (CUSTOMER_ID " + customer + ")")
                + " - the conversion was aborted.";
    }

    private CSVRecordTypeEnum getRecordType(CSVRecord record) {

        CSVRecordTypeEnum retVal = CSVRecordTypeEnum.INVALID;
        
        if  (Objects.nonNull(record)) {
            // Order matters. A row with both an account holder type and an account number is an
            // organisation, and a controlling person row must leave both empty.
            if (record.isSet(CSVHeader_v2.ACCOUNTHOLDERTYPE.name()) && !record.get(CSVHeader_v2.ACCOUNTHOLDERTYPE).isEmpty()) {
                retVal = CSVRecordTypeEnum.ORGANISATION;
            } else if (record.isSet(CSVHeader_v2.ACCOUNTNUMBER.name()) && !record.get(CSVHeader_v2.ACCOUNTNUMBER).isEmpty()) {
                retVal = CSVRecordTypeEnum.INDIVIDUAL;
            } else if (record.isSet(CSVHeader_v2.CTRLPERSONTYPE.name()) && !record.get(CSVHeader_v2.CTRLPERSONTYPE).isEmpty()) {
                retVal = CSVRecordTypeEnum.CONTROLLING_PERSON;
            }
        }

        return retVal;

    }

    /**
     * Writes a BBDM file with a FATCA_OECD payload.
     * 
     * @param xmlOutFile
     * @param documentID truncated to 50 characters if longer
     * @param producerName
     * @param productName
     * @param productVersion
     * @param identifierName
     * @param identifierValue
     * @param identifierText
     * @param payload
     * @param errors
     * @return true if the file was written and is valid
     */
    public boolean writeBDDMessage(String typeText, 
                                   File xmlOutFile, 
                                   String documentID, 
                                   String producerName, 
                                   String productName,
                                   String productVersion, 
                                   String identifierName, 
                                   String identifierValue, 
                                   String identifierText,
                                   FATCAOECD payload, 
                                   ArrayList<String> errors) {

        // check both identifiers before the guarded write
        if (!ExportSequenceGuard.checkValue(documentID, "DocumentID", errors)
                | !ExportSequenceGuard.checkValue(identifierValue, "Sender identifier", errors)) {
            // Reached when either check failed. The non-short-circuit | makes both checks run, so
            // both problems are reported at once.
            return false;
        }

        // The actual write runs inside ExportSequenceGuard.run, with the payload handed to the
        // guard.
        return ExportSequenceGuard.run(payload, errors,
                () -> writeBDDMessageChecked(typeText, xmlOutFile, documentID, producerName, productName,
                        productVersion, identifierName, identifierValue, identifierText, payload, errors));

    }

    private boolean writeBDDMessageChecked(String typeText,
                                           File xmlOutFile,
                                           String documentID,
                                           String producerName,
                                           String productName,
                                           String productVersion,
                                           String identifierName,
                                           String identifierValue,
                                           String identifierText,
                                           FATCAOECD payload,
                                           ArrayList<String> errors) {
        // opened becomes true only once the FileOutputStream exists, so writeFailed removes a file
        // only when this call opened it.
        boolean opened = false;
        try (OutputStream out = new FileOutputStream(xmlOutFile)) {
            opened = true;
            DataOutputStream dos = new DataOutputStream(out);
            XMLOutputFactory factory = XMLOutputFactory2.newInstance();

            new CRSEscapingWriterFactory().installOn(factory);
            XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);
            writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");

            // The root is written with the bbdm: prefix as part of its name, and the namespace is
            // declared right after. Later elements given the bbdm URI use that prefix.
            writer.writeStartElement("bbdm:BulkBusinessDocumentMessage");
            writer.writeNamespace("bbdm", bbdm);

            writer.writeStartElement(bbdm, "BulkBusinessDocumentHeader");

            writeElement(writer, bbdm, "Message.Type.Text", typeText);

            // UTC Datetime
            String now = utils.now().toXMLFormat();
            // The generation timestamp is taken at write time, in XML date-time format.
            writeElement(writer, bbdm, "Message.Timestamp.Generation.Datetime", now);

            writePartyInformationElement(writer, bbdm, "Sender", identifierName, identifierValue, identifierText);

            writeSoftwareInformationElement(writer, bbdm, producerName, productName, productVersion);

            // End BulkBusinessDocumentHeader
            writer.writeEndElement();


            writer.writeStartElement(bbdm, "BulkBusinessDocumentBody");

            // Record_Delimiter has no namespace and carries the attributes that describe the
            // single payload document.
            writer.writeStartElement("Record_Delimiter");

            writer.writeAttribute("RelatedDocumentID", "");
            writer.writeAttribute("DocumentType", "BASE");
            writer.writeAttribute("DocumentName", "FATCA");

            // DocumentID is cut to its first 50 characters. AU2024AU plus an 11-digit ABN plus a
            // 36-character UUID is 55 characters and loses the last five.
            if (Objects.nonNull(documentID) && documentID.length() > 50) {
                writer.writeAttribute("DocumentID", documentID.substring(0, 50));
            } else {
                writer.writeAttribute("DocumentID", documentID);
            }


            // End Record_Delimiter
            writer.writeEndElement();

            // Write the FATCAPayload here
            new BaseCRSStreamHelper().writeFATCAOECD(writer, payload);

            // End BulkBusinessDocumentBody
            writer.writeEndElement();

            // End BulkBusinessDocumentMessage
            writer.writeEndElement();

            writer.writeEndDocument();

            writer.flush();
            writer.close();

        } catch (Exception e) {
            // Any failure while writing removes the partly written file and returns false.
            return writeFailed(xmlOutFile, opened, e, errors);
        }

        // Check the file just written against the BBDM schema - errors only, the file is kept.
        return validateBbdm(xmlOutFile, errors);

    }


    /**
     * Writes a BBDM file with a CRS_OECD payload. The message type must match the
     * configured CRS version.
     */
    public boolean writeBDDMessage(String typeText, 
                                   File xmlOutFile, 
                                   String documentID, 
                                   String producerName, 
                                   String productName,
                                   String productVersion, 
                                   String identifierName, 
                                   String identifierValue, 
                                   String identifierText,
                                   CRSOECD payload, 
                                   ArrayList<String> errors) {

        // reject a payload holding values that are not allowed before anything is written
        if (!Crs3Utils.checkNoNationalCtrlgPersonType(payload, errors)) {
            // The payload content checks run first, then the identifier checks, so no file is
            // touched when any of them fails.
            return false;
        }

        // A further content check; the text passed in names the target in its messages.
        if (!ch.section11.tr.crs3.Crs3Utils.checkUruguayOnlyValues(payload, errors, "an Australian BBDM file")) {
            return false;
        }

        // check both identifiers before the guarded write
        if (!ExportSequenceGuard.checkValue(documentID, "DocumentID", errors)
                | !ExportSequenceGuard.checkValue(identifierValue, "Sender identifier", errors)) {
            // Reached when either check failed; the | makes both checks run and report.
            return false;
        }

        // As in the FATCA variant, the write runs inside ExportSequenceGuard.run.
        return ExportSequenceGuard.run(payload, errors,
                () -> writeBDDMessageChecked(typeText, xmlOutFile, documentID, producerName, productName,
                        productVersion, identifierName, identifierValue, identifierText, payload, errors));

    }

    private boolean writeBDDMessageChecked(String typeText,
                                           File xmlOutFile,
                                           String documentID,
                                           String producerName,
                                           String productName,
                                           String productVersion,
                                           String identifierName,
                                           String identifierValue,
                                           String identifierText,
                                           CRSOECD payload,
                                           ArrayList<String> errors) {

        // One service per CRS XML version. Reject an inconsistent pair and
        // an unregistered version before anything is written.
        String service = crsServiceName(getCrsVersion(), null);

        // A null service means the configured version is neither 2.0 nor 3.0.
        if (Objects.isNull(service)) {
            errors.add("CRS XML "+getCrsVersion()+" cannot be lodged with the ATO: the BDE "
                    +"service registry lists only "+CRS_TEXT_TYPE+" (CRS XML 2.0) and "
                    +CRS3_TEXT_TYPE+" (CRS XML 3.0, from 1 January 2027). Select CRS version "
                    +"2.0 or 3.0 in the CRS configuration. No BBDM file was written.");
            return false;
        }

        // An empty type defaults to the version's service, and a given type must equal it; CRS 3.0
        // with crs.0002.lodge.request is rejected.
        String type = BaseUtils.isNullOrEmpty(typeText) ? service : typeText;

        if (!service.equals(type)) {
            errors.add("The BBDM message type "+type+" does not match CRS XML "+getCrsVersion()
                    +" (ATO BDE service registry: "+CRS_TEXT_TYPE+" = CRS XML 2.0, "
                    +CRS3_TEXT_TYPE+" = CRS XML 3.0). No BBDM file was written.");
            return false;
        }

        // the BBDM schema validates only the envelope - the payload must pass the CRS schema here
        if (!validateCrsPayload(xmlOutFile, payload, errors)) {
            // The payload passes the CRS schema before the export file is opened, so an invalid
            // payload causes no export write.
            return false;
        }

        // Falls back to ABN when no identifier name is given.
        String senderIdName = BaseUtils.isNullOrEmpty(identifierName) ? DEFAULT_IDENTIFIER_NAME : identifierName;

        boolean opened = false;
        try (OutputStream out = new FileOutputStream(xmlOutFile)) {
            opened = true;
            DataOutputStream dos = new DataOutputStream(out);
            // The same writer as in the schema check, so the payload in the envelope is written
            // the way it was validated, without any schemaLocation.
            XMLStreamWriter writer = bbdmPayloadWriter(dos);
            writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");

            writer.writeStartElement("bbdm:BulkBusinessDocumentMessage");
            writer.writeNamespace("bbdm", bbdm);

            writer.writeStartElement(bbdm, "BulkBusinessDocumentHeader");

            writeElement(writer, bbdm, "Message.Type.Text", type);

            // UTC Datetime
            String now = utils.now().toXMLFormat();
            writeElement(writer, bbdm, "Message.Timestamp.Generation.Datetime", now);

            writePartyInformationElement(writer, bbdm, "Sender", senderIdName, identifierValue, identifierText);

            writeSoftwareInformationElement(writer, bbdm, producerName, productName, productVersion);

            // End BulkBusinessDocumentHeader
            writer.writeEndElement();


            writer.writeStartElement(bbdm, "BulkBusinessDocumentBody");

            writer.writeStartElement("Record_Delimiter");

            writer.writeAttribute("RelatedDocumentID", "");
            writer.writeAttribute("DocumentType", "BASE");
            // DocumentName is CRS here and FATCA in the FATCA variant.
            writer.writeAttribute("DocumentName", "CRS");

            if (Objects.nonNull(documentID) && documentID.length() > 50) {
                writer.writeAttribute("DocumentID", documentID.substring(0, 50));
            } else {
                writer.writeAttribute("DocumentID", documentID);
            }


            // End Record_Delimiter
            writer.writeEndElement();

            // Write the CRSOECD here
            writeCRSOECD(writer, payload, false);

            // End BulkBusinessDocumentBody
            writer.writeEndElement();

            // End BulkBusinessDocumentMessage
            writer.writeEndElement();

            writer.writeEndDocument();

            writer.flush();
            writer.close();

        } catch (Exception e) {
            return writeFailed(xmlOutFile, opened, e, errors);
        }

        // The finished envelope is validated against the BBDM schema. Failures are reported, and
        // the file stays.
        return validateBbdm(xmlOutFile, errors);

    }

    /** Common failure outcome of the BBDM writers: logs and reports the error, removes the
     *  incomplete file if it was opened, and returns false. */
    private static boolean writeFailed(File xmlOutFile, boolean opened, Exception e, ArrayList<String> errors) {
        logger.error("Error writing file: {}", xmlOutFile, e);
        errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
        // The removal happens only when this call created the output stream.
        if (opened) {
            IncompleteFiles.remove(xmlOutFile);
        }
        return false;
    }

    /** Checks the written BBDM against the BBDM XML schema. Errors are collected -
     *  the file is kept. */
    private static boolean validateBbdm(File xmlOutFile, ArrayList<String> errors) {
        // The schema is passed both as a classpath resource path and as a relative file path.
        // Messages go to errors, and only the isValid result is returned.
        return new ValidateXMLCmd().invoke(xmlOutFile.getAbsolutePath(),
                "/ch/section11/tr/xsd/crs/au/bbdm.xsd",
                "resources/xsd/crs/au/bbdm.xsd",
                errors).isValid();
    }

    /** Validates the CRS payload of a to-be-written BBDM message against the CRS XML schema of
     *  its version, before the envelope is written. The payload is written to a temporary check
     *  file of its own (never the export file), which is deleted afterwards. */
    private boolean validateCrsPayload(File xmlOutFile, CRSOECD payload, ArrayList<String> errors) {

        // Any version other than 3.0 uses the 2.0 schema. The only caller reaches this after
        // crsServiceName has limited the version to 2.0 or 3.0.
        boolean v3 = "3.0".equalsIgnoreCase(getCrsVersion());

        // The check file sits next to the export file, so x.xml gives x.xml.crs-payload.tmp, and
        // the export file itself is never written with a bare payload.
        File check = new File(xmlOutFile.getAbsoluteFile().getParentFile(),
                xmlOutFile.getName() + ".crs-payload.tmp");

        // ExportSequenceGuard.pause is held for the whole check and released by
        // try-with-resources.
        try (ExportSequenceGuard.Pause p = ExportSequenceGuard.pause()) {
            try (OutputStream out = new FileOutputStream(check)) {
                XMLStreamWriter writer = bbdmPayloadWriter(out);
                writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
                writeCRSOECD(writer, payload, false);
                writer.writeEndDocument();
                writer.flush();
                writer.close();
            }
            // Validation messages go to a throwaway list, and only a failure copies them into
            // errors below.
            ValidationResult result = new ValidateXMLCmd().invoke(check.getAbsolutePath(),
                    v3 ? "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd"
                            : "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd",
                    v3 ? "resources/xsd/crs3/CrsXML_v3.0.xsd" : "resources/xsd/crs2/CrsXML_v2.0.xsd",
                    new ArrayList<>());

            if (result.isValid()) {
                return true;
            }

            // every issue points at the CRS content - no caller ever knows the temp file name
            String label = xmlOutFile.getName() + " (CRS payload)";
            // Warnings, errors and fatal errors are all relabelled so they name the export file
            // instead of the temporary file.
            for (List<ValidationIssue> issues : Arrays.asList(result.getWarnings(),
                    result.getError(), result.getFatalError())) {
                issues.forEach(i -> i.setFileName(label));
            }
            errors.add("The CRS content does not conform to the CRS XML " + getCrsVersion()
                    + " schema. No BBDM file was written: " + xmlOutFile.getAbsolutePath()
                    + " (line numbers refer to the CRS content without the BBDM envelope)");
            errors.addAll(result.getErrorList());
            return false;

        } catch (Exception e) {
            logger.error("Error writing file: {}", xmlOutFile, e);
            errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
            return false;
        } finally {
            try {
                // The check file is deleted on every path (valid, invalid or exception); a failed
                // delete is only logged.
                Files.deleteIfExists(check.toPath());
            } catch (IOException e) {
                logger.warn("Could not delete the temporary check file {}", check, e);
            }
        }

    }

    // Payload writer for the BBDM file: pretty-printed, without a schemaLocation attribute
    // on the CRS payload.
    private XMLStreamWriter bbdmPayloadWriter(OutputStream out) throws XMLStreamException {

        // Builds a new factory on each call with the escaping factory installed, wrapped so
        // schemaLocation is dropped and output is indented by two.
        XMLOutputFactory factory = XMLOutputFactory2.newInstance();
        new CRSEscapingWriterFactory().installOn(factory);

        return new NoSchemaLocationWriter(factory.createXMLStreamWriter(out, StandardCharsets.UTF_8.name()));

    }

    /** Pretty-printing writer that drops xsi:schemaLocation attributes. */
    static final class NoSchemaLocationWriter extends PrettyPrintXMLStreamWriter {

        private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

        NoSchemaLocationWriter(XMLStreamWriter writer) {
            super(writer, 2);
        }

        @Override
        public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
            // Only xsi:schemaLocation is dropped; all other attributes, other xsi ones included,
            // pass through. Both namespaced overloads apply the same test.
            if (XSI.equals(namespaceURI) && "schemaLocation".equals(localName)) {
                return;
            }

            super.writeAttribute(namespaceURI, localName, value);
        }

        @Override
        public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
            if (XSI.equals(namespaceURI) && "schemaLocation".equals(localName)) {
                return;
            }

            super.writeAttribute(prefix, namespaceURI, localName, value);
        }


    }

    private void writeSoftwareInformationElement(XMLStreamWriter writer,
                                                 String nameSpace,
                                                 String producerName,
                                                 String productName,
                                                 String productVersion)
            throws XMLStreamException {

        // Producer, product and version are written in this fixed order under SoftwareInformation.
        writer.writeStartElement(nameSpace, "SoftwareInformation");

        writeElement(writer, nameSpace, "OrganisationNameDetails.OrganisationalName.Text", producerName);
        writeElement(writer, nameSpace, "SoftwareInformation.ProductName.Text", productName);
        writeElement(writer, nameSpace, "SoftwareInformation.ProductVersion.Text", productVersion);

        // End SoftwareInformation
        writer.writeEndElement();

    }

    private void writePartyInformationElement(XMLStreamWriter writer,
                                              String nameSpace,
                                              String elementName,
                                              String identifierName,
                                              String identifierValue,
                                              String identifierText)
            throws XMLStreamException {

        // The element name is passed in (Sender at both call sites). Identifier name, identifier
        // value and message identifier follow in that order.
        writer.writeStartElement(nameSpace, elementName);

        writeElement(writer, nameSpace, "IdentificationDetails.IdentifierName.Text", identifierName);
        writeElement(writer, nameSpace, "IdentificationDetails.IdentifierValue.Text", identifierValue);
        writeElement(writer, nameSpace, "Message.Identifier.Text", identifierText);

        // End Sender
        writer.writeEndElement();

    }

    /**
     * Converts the CRS 3 message spec to the CRS 2 type, then to the CRS type that the
     * reconciliation workbook writer takes; null stays null.
     */
    private ch.section11.tr.crs.MessageSpecType toCrs1MsgSpec(MessageSpecType ms3) {
        if (ms3 == null) return null;
        ch.section11.tr.crs2.MessageSpecType ms2 =
                new ConverterFromCrs3<MessageSpecType, ch.section11.tr.crs2.MessageSpecType>()
                        .apply(ms3, new ch.section11.tr.crs2.ObjectFactory().createMessageSpecType());
        return new Converter<ch.section11.tr.crs2.MessageSpecType, ch.section11.tr.crs.MessageSpecType>()
                .apply(ms2, new ch.section11.tr.crs.ObjectFactory().createMessageSpecType());
    }


}
