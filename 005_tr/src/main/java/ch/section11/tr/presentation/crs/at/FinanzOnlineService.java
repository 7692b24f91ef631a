/*
 * Runs one FinanzOnline operation as a JavaFX background task and hands back a Result. The caller
 * fills a Request, passes it to setRequest and starts the service. Each run creates a
 * FinanzOnlineTask that logs in, performs the operation only when login returned OK and the task
 * is not cancelled, and then logs out. The operation can be a login test, an upload of one or more
 * payload files with a protocol file, a data box listing, or a download of selected entries. Steps
 * update the progress, and all outcomes are written to the shared Result rather than thrown.
 */
package ch.section11.tr.presentation.crs.at;

import ch.section11.bmf.BMFReturnCodes;
import ch.section11.tr.crs.at.ATCRS2Utils;
import ch.section11.tr.crs2.at.CrsNational;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbCache;

import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungResponse;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxListEntry;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxServicePort;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryResponse;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background service that logs in to FinanzOnline, runs one operation (login
 * test, upload, data box listing or entry download), logs out and reports the
 * return code.
 */
public class FinanzOnlineService extends Service<FinanzOnlineService.Result> {

    static final Logger logger = LoggerFactory.getLogger(FinanzOnlineService.class);


    /**
     * TEST_LOGIN does nothing between login and logout, so it only checks the credentials.
     */
    public enum Operation {TEST_LOGIN, UPLOAD, DATABOX, DATABOX_ENTRIES}

    /**
     * Mutable input record that is read by the task. fileList is used only by UPLOAD, erltyp and
     * fromDate only by DATABOX, and entries only by DATABOX_ENTRIES. workingDir receives the
     * upload protocol and the downloaded entry files.
     */
    public static final class Request {
        public Operation operation = Operation.TEST_LOGIN;
        public String wsUrl;
        public String tid;
        public String benid;
        public String herstellerid;
        public String pin;
        public String[] fileList = new String[0];
        public String payloadPath;
        public boolean testUpload;
        public String workingDir;
        public String erltyp = "";
        public LocalDate fromDate;
        public List<DataboxListEntry> entries = Collections.emptyList();

        /**
         * Optional pre-built client;
         * null means the task builds a default {@link FinanzOnlineClient}
         * against {@link #wsUrl}.
         */
        public FinanzOnlineClient client;
    }

    /**
     * Output of one run. rc starts as NOK, so a run in which login fails or throws reports NOK.
     * loginAnswered is true only when a login response arrived, and databox stays null unless a
     * listing succeeded.
     */
    public static final class Result {
        public int rc = BMFReturnCodes.NOK.code();
        public boolean loginAnswered;
        public String details = "";
        public List<DataboxListEntry> databox;
        public String protocolPath;
        public String protocolName;
    }

    private Request request;

    /**
     * Must be called before the service starts. createTask reads the field on each run, and a null
     * request makes the task constructor throw NullPointerException.
     */
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    protected Task<Result> createTask() {
        // Each start or restart gets a new task, with a new Result and a client built from the
        // request current at that moment.
        return new FinanzOnlineTask(request);
    }

    static final class FinanzOnlineTask extends Task<Result> {

        private final Request req;
        private final FinanzOnlineClient client;
        private final Result result = new Result();

        /**
         * Progress accounting: one step each for login and logout, plus one
         * per operation unit, set once the number of steps is known.
         */
        private long done;
        private long total;

        FinanzOnlineTask(Request request) {
            this.req = Objects.requireNonNull(request, "request");
            // A client supplied in the request is used as it is. Otherwise one is built from wsUrl
            // with the default timeouts.
            this.client = Objects.isNull(request.client)
                    ? new FinanzOnlineClient(request.wsUrl)
                    : request.client;
        }

        /**
         * Advance the progress by one step and show a status text.
         */
        private void step(String message) {
            updateMessage(message);
            // done is increased before it is reported, so the first step shows 1 of total.
            updateProgress(++done, total);
        }

        @Override
        protected Result call() throws Exception {
            // total steps: login + operation units + logout
            int units = 1;
            if (req.operation == Operation.UPLOAD) {
                units = Math.max(1, req.fileList.length);
            } else if (req.operation == Operation.DATABOX_ENTRIES) {
                units = Math.max(1, req.entries.size());
            }
            this.total = units + 2L;
            // Progress is reset to zero before the first step so the bar starts empty.
            updateProgress(0, total);
            step("Logging in to FinanzOnline ...");
            String sessionId = null;
            try {
                sessionId = doLogin();
                // The operation and logout run only when login returned the OK code. After a
                // failed or unanswered login, no session is assumed and logout is skipped.
                if (result.rc == BMFReturnCodes.OK.code()) {
                    if (!isCancelled()) {
                        switch (req.operation) {
                            case UPLOAD: doSubmit(sessionId); break;
                            case DATABOX: doGetDataBox(sessionId); break;
                            case DATABOX_ENTRIES: doGetDataBoxEntry(sessionId); break;
                            default: break;
                        }
                    }
                    // Logout is still attempted after a cancel or a failed operation, as long as
                    // login succeeded.
                    step("Logging out ...");
                    doLogout(sessionId);
                }
            } finally {
                sessionId = null;
            }
            // Progress is forced to 100 %. TEST_LOGIN, for example, makes only 2 of its 3 steps.
            updateProgress(total, total);
            updateMessage("Done.");
            return result;
        }

        /**
         * Returns the session id, or null when the call throws. In that case rc stays NOK and
         * details holds the error. An answered login sets rc and details from the response even
         * when no session was established.
         */
        private String doLogin() {
            String sessionId = null;
            try {
                final LoginResponse response = client.login(req.tid, req.benid, req.herstellerid, req.pin);
                sessionId = response.getId();
                result.rc = response.getRc();
                result.loginAnswered = true;
                final boolean established = Objects.nonNull(sessionId) && !sessionId.isEmpty();
                logger.debug("doLogin: session " + (established ? "established" : "not established") + ", RC: " + result.rc + ", MSG: " + response.getMsg());
                result.details = "RC: " + result.rc + "\nMSG: " + response.getMsg();
            } catch (Exception e) {
                // The exception is caught, so call() continues, and the NOK rc then stops the
                // operation.
                logger.error("Error during web service loging: ", e);
                result.details = "Error during web service loging: \n" + e.getLocalizedMessage();
            }
            return sessionId;
        }

        /**
         * A failed logout only replaces details. rc keeps the value from the operation.
         */
        private void doLogout(String sessionId) {
            try {
                final LogoutResponse logoutResponse = client.logout(req.tid, req.benid, sessionId);
                logger.debug("doLogout: RC: " + logoutResponse.getRc() + "\nMSG: " + logoutResponse.getMsg());
            } catch (Exception e) {
                logger.error("Error during web service loging: ", e);
                result.details  = "Error during web service loging: \n" + e.getLocalizedMessage();
            }
        }

        /**
         * Converts each payload file and uploads it in order, writes one protocol line per
         * answered upload, and reports the rc of the last file that received an answer. The result
         * also holds the protocol path, even when nothing was uploaded.
         */
        private void doSubmit(String sessionId) {
            final String[] fileList = Objects.isNull(req.fileList) ? new String[0] : req.fileList;
            final File outdir = new File(Objects.isNull(req.workingDir) ? "" : req.workingDir);
            // The protocol name is prefixed with the current UTC date string from Utils, so each
            // run writes a new file.
            final String fileName = Utils.getUTCDateString() + "_SendingProtocol.txt";
            final String protocolPath = outdir.toPath().resolve(fileName).toString();
            // An empty list is only noted in details. The loop then does nothing, and rc stays
            // NOK.
            if (fileList.length == 0 ) {
                result.details += "\nFolder or File: " + req.payloadPath + " is empty or does not exists. Upload failed";
            }
            int retVal = BMFReturnCodes.NOK.code();
            // openProtocol may return null. A null resource is allowed in try-with-resources, and
            // the writes below check for it.
            try (PrintWriter pwriter = openProtocol(protocolPath)) {
                // Cancellation is checked before each file, so a cancel stops after the current
                // upload, and the files done so far stay reported.
                for (int i = 0; i < fileList.length && !isCancelled(); i++ ) {
                    final String xmlFilePath = fileList[i];
                    final File xmlFile = new File(xmlFilePath);
                    step("Uploading file " + (i + 1) + " of " + fileList.length + ": "
                            + xmlFile.getName());
                    try {
                        // The payload file is read into the national CRS model, then marshalled
                        // again to formatted UTF-8 XML, which is the text that is sent.
                        final CrsNational crsNational = new ATCRS2Utils().importPayload(xmlFile, 0, new ArrayList<>());
                        final JAXBContext context = JaxbCache.context(CrsNational.class);
                        final Marshaller m = context.createMarshaller();
                        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
                        final StringWriter writer = new StringWriter();
                        m.marshal(crsNational, writer);
                        final String xml = writer.toString();
                        logger.debug("doSubmit: uploading " + xmlFile.getName() + " (" + xml.length() + " characters)");
                        // A new upload port, and a new WSDL download, are made for every file.
                        final BankdatenUebermittlungResponse bankResponse = client.upload(req.tid, req.benid, sessionId, req.testUpload, xml);
                        // Each answered file overwrites retVal, so only the rc of the last
                        // answered upload reaches the Result.
                        retVal= bankResponse.getRc();
                        logger.debug("doSubmit: RC: " + retVal + "\nMSG: " + bankResponse.getMsg());
                        if (Objects.nonNull(pwriter)) {
                            try {
                                pwriter.println(
                                        "doSubmit: RC: " + retVal + " -+-+-+- MSG: " + bankResponse.getMsg() + " -+-+-+- MSG-Ref-ID: " +
                                        ((Objects.nonNull(crsNational.getCRSOECD()) && Objects.nonNull(crsNational.getCRSOECD().getMessageSpec())) ? crsNational.getCRSOECD().getMessageSpec().getMessageRefId() : "N/A"));
                            } catch (Exception e) {
                                logger.error("Error writing protocol.", e);
                           }
                        }
                        result.details += ("\nRC: " + retVal + "\nMSG: " + bankResponse.getMsg());
                    }
                    catch (Exception e) {
                        logger.error("Error during web service call: ", e);
                        // An error for one file replaces details and leaves retVal unchanged, and
                        // the loop goes on with the next file.
                        result.details  = "Error during web service call: \n" + e.getLocalizedMessage();
                    }
                }
            }
            result.rc = retVal;
            result.protocolPath = protocolPath;
            result.protocolName = fileName;
        }

        /**
         * Returns null when the file cannot be opened, so the upload goes on without a protocol.
         */
        private static PrintWriter openProtocol(String path) {
            try {
                return new PrintWriter(new FileWriter(path));
            } catch (IOException e1) {
                logger.error("Cannot generate protocol file: " + path);
            }
            return null;
        }

        /**
         * Lists the data box for the session, optionally limited by erltyp and by a seven-day
         * delivery window. It stores a copy of the entries in the Result, and sets rc to NOK on
         * any exception.
         */
        private void doGetDataBox(String sessionId) {
            step("Loading databox ...");
            try {
                final DataboxServicePort portDatabox = client.databoxPort();
                final GetDataboxRequest databoxRequest = new GetDataboxRequest();
                databoxRequest.setTid(req.tid);
                databoxRequest.setBenid(req.benid);
                databoxRequest.setId(sessionId);
                // A null erltyp is sent as an empty string.
                databoxRequest.setErltyp(Objects.isNull(req.erltyp) ? "" : req.erltyp);
                final DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
                final LocalDate date = req.fromDate;
                if (Objects.nonNull(date)) {
                    // The date is sent at midnight, with milliseconds and time zone left
                    // undefined, so no zone is attached to the bound.
                    final XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(date.getYear(),
                            date.getMonthValue(), date.getDayOfMonth(), 0,
                            0, 0, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
                    databoxRequest.setTsZustVon(now);
                    // For a start day D, the window runs from D to D + 6. With no fromDate,
                    // neither bound is sent.
                    final LocalDate bis = date.plusDays(6); // 7 days, start day included
                    final XMLGregorianCalendar toDate = datatypeFactory.newXMLGregorianCalendar(bis.getYear(),
                            bis.getMonthValue(), bis.getDayOfMonth(), 0,
                            0, 0, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
                    databoxRequest.setTsZustBis(toDate);
                }
                final GetDataboxResponse databoxResponse = client.getDatabox(portDatabox, databoxRequest);
                result.rc = databoxResponse.getRc();
                logger.debug("doGetDataBox: RC: " + result.rc + "\nMSG: " + databoxResponse.getMsg());
                // The response list is copied, so later changes to the response do not reach the
                // Result.
                result.databox = new ArrayList<>(databoxResponse.getResult());
                result.details  = "RC: " + result.rc + "\nMSG: " + databoxResponse.getMsg();
            }
            catch (Exception e) {
                result.rc = BMFReturnCodes.NOK.code();
                logger.error("Error during web service call: ", e);
                result.details  = "Error during web service call: \n" + e.getLocalizedMessage();
            }
        }

        /**
         * Downloads each selected entry into workingDir, one step per entry. rc and details show
         * the last entry handled, and a failed entry sets rc to NOK without stopping the others.
         */
        private void doGetDataBoxEntry(String sessionId) {
            final List<DataboxListEntry> entryList = Objects.isNull(req.entries) ? Collections.emptyList() : req.entries;
            try {
                // A single data box port is built once and shared by all entry downloads. If
                // building it fails, the outer catch reports NOK.
                final DataboxServicePort portDatabox = client.databoxPort();
                int n = 0;
                for (DataboxListEntry entry: entryList) {
                    // A cancel ends the loop before the next entry, and call() then continues with
                    // logout.
                    if (isCancelled()) return;
                    step("Downloading entry " + (++n) + " of " + entryList.size());
                    try {
                        if (Objects.nonNull(entry)) {
                            final GetDataboxEntryRequest entryRequest = new GetDataboxEntryRequest();
                            entryRequest.setApplkey(entry.getApplkey());
                            entryRequest.setBenid(req.benid);
                            entryRequest.setId(sessionId);
                            entryRequest.setTid(req.tid);
                            final GetDataboxEntryResponse entryResponse = client.getDataboxEntry(portDatabox, entryRequest);
                            result.rc = entryResponse.getRc();
                            // The result of the web service call is base64 encoded.
                            // Here we decode it and write it to the destination file.
                            final String base64Result = entryResponse.getResult();
                            // The MIME decoder accepts base64 text that is split across lines,
                            // which the basic decoder would reject.
                            final byte[] content = Base64.getMimeDecoder().decode(base64Result);
                            final File entryFile = new File(req.workingDir + File.separator + entry.getFilebez());
                            // The target must normalise to a path strictly inside the working
                            // directory. A name such as "../x", or one that resolves to the
                            // directory itself, is rejected before anything is written.
                            final Path base = new File(req.workingDir + File.separator).toPath().toAbsolutePath().normalize();
                            final Path path = Paths.get(entryFile.toURI()).normalize();
                            if (!path.startsWith(base) || path.equals(base)) {
                                throw new IOException("Invalid file name for databox entry: " + entry.getFilebez());
                            }
                            // An existing file with the same name is overwritten.
                            Files.write(path, content);
                            result.details = "RC: " + result.rc + "\nMSG: " + entryResponse.getMsg();
                        } else {
                            result.details="No entry selected";
                        }
                    } catch (Exception e) {
                        // The error is recorded and the loop goes on with the next entry. rc stays
                        // NOK unless a later entry succeeds.
                        result.rc = BMFReturnCodes.NOK.code();
                        logger.error("Error during web service call: ", e);
                        result.details  = "Error during web service call: \n" + e.getLocalizedMessage();
                    }
                }
            } catch (Exception e) {
                result.rc = BMFReturnCodes.NOK.code();
                logger.error("Error during web service call: ", e);
                result.details  = "Error during web service call: \n" + e.getLocalizedMessage();
            }
        }
    }
}
