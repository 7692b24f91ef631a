/*
 * Sends the account reports of a CRS XML file to a Splunk index. On connect, the presenter loads
 * the chosen file and logs in with the host, port and credentials from the form. It then counts
 * events already indexed under the file's message reference ID. Only when that count is zero does
 * it open a TCP input and stream one XML event per account report. makeEvent builds each event
 * through the injected stream helper, and the file chooser fills the path field and remembers its
 * folder.
 */
package ch.section11.tr.presentation.datascience;

import ch.section11.stream.CRSEscapingWriterFactory;
import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import com.splunk.Args;
import com.splunk.Event;
import com.splunk.InputKind;
import com.splunk.ResultsReaderXml;
import com.splunk.SSLSecurityProtocol;
import com.splunk.Service;
import com.splunk.ServiceArgs;
import com.splunk.TcpInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSciencePresenter extends AbstractPresenter implements Initializable { 
    final static Logger logger = LoggerFactory.getLogger(DataSciencePresenter.class);
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    
    /**
     * Writes the MessageSpec, ReportingFI and AccountReport parts of each event in makeEvent.
     */
    @Inject
    CRSOECDStreamHelper streamer;
    
    /**
     * Parses and checks the selected file; on failure it returns null and fills the error list
     * that is shown in detailsArea.
     */
    @Inject
    protected CrsUtils crsUtils;
    
    @FXML
    private Labeled fileLB;
    
    @FXML
    private Labeled filePathLB;

    @FXML
    private Labeled fileSavedLB;

    @FXML
    private TextArea detailsArea;
    
    @FXML
    private TextField splunkUser_TF;
    
    @FXML
    private TextField splunkHost_TF;
    
    @FXML
    private TextField splunkPort_TF;
    
    @FXML
    private PasswordField splunkPW_TF;
    
    /**
     * Path of the CRS file to index, set by the file chooser or typed in.
     */
    @FXML
    private TextField crsFile_TF;
    
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    public void clearForm() {
      
    }

    public void initConfig() {
        
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        addListener();
    }
    
    private void addListener() {
    	
    }
    	
    @FXML
    private void handleSplunkConnect() {
    	String xmlFilePath = crsFile_TF.getText();
        
        File xmlFile = new File(xmlFilePath);
        // A path that does not exist shows a notification and nothing is sent.
        if (Files.exists(xmlFile.toPath())) {
        	List<String> errors = new ArrayList<String>();
        	
        	// When loading fails, the collected messages are shown and no connection to Splunk is
        	// made.
        	CRSOECD crsOECD = crsUtils.loadCrsOecdFile(xmlFile, 16, errors);
            if (Objects.isNull(crsOECD)) {
                 detailsArea.setText(errors.toString());
                 return;
            }
            
            // Set globally before connect so the login and all later requests use TLS 1.2.
            Service.setSslSecurityProtocol(SSLSecurityProtocol.TLSv1_2);
            // Index and TCP port of the data input; the index name must match the literal in the
            // query of alreadArchived, or earlier uploads go undetected.
            String testIndex = "section11_test";
            String inputPort = "9011";
            OutputStream ostream = null;
	        Writer writerOut = null;
            
            ServiceArgs loginArgs = new ServiceArgs();
            loginArgs.setUsername(splunkUser_TF.getText());
            loginArgs.setPassword(splunkPW_TF.getText());
            loginArgs.setHost(splunkHost_TF.getText());
            // The port field must hold a decimal integer, or parseInt throws NumberFormatException
            // before any connection is made.
            loginArgs.setPort(Integer.parseInt(splunkPort_TF.getText()));
            
            // Create a Service instance and log in with the argument map
            Service splunkService = Service.connect(loginArgs);
            
            MessageSpecType msgSpec = crsOECD.getMessageSpec();
            
            // A non-zero count means this message reference was indexed before, and the whole file
            // is then skipped.
            int cnt = alreadArchived(splunkService, msgSpec.getMessageRefId());
            if (cnt > 0) {
            	manager.showNotification("The file is already indexed", "Found : " + cnt + " records for message reference ID: " + msgSpec.getMessageRefId(), false);
            }else {
				// Reuses the TCP input on port 9011 if it exists; otherwise the first run creates
				// it, bound to the test index.
				TcpInput tcpInput = (TcpInput)splunkService.getInputs().get(inputPort);
				if(tcpInput == null) {
					Args inputArgs = new Args();
					inputArgs.put("index", testIndex);
					tcpInput = (TcpInput)splunkService.getInputs().create(inputPort, InputKind.Tcp, inputArgs);
				}
				
				try {
					// Try-with-resources closes the socket even when writing fails. Write errors
					// are logged and shown to the user.
					try (Socket stream = tcpInput.attach()) {
						ostream = stream.getOutputStream();			        
						writerOut = new OutputStreamWriter(ostream, "UTF-8");
						
						List<CrsBodyType> crsBodyList = crsOECD.getCrsBody();
						// Flattens body, reporting group and account report into one event per
						// account report, each carrying its own copy of MessageSpec and the
						// ReportingFI; for example, two bodies with three reports each send six
						// events.
						for (CrsBodyType crsBodyType : crsBodyList) {
							CorrectableOrganisationPartyType reportingFI = crsBodyType.getReportingFI();
							
							List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
							for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
								
								List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
								
								for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
									
									String lastEvent = makeEvent(msgSpec, reportingFI, correctableAccountReportType);
									writerOut.write(lastEvent);
								}
							}
						}
						
						// Flush before close so buffered characters reach the socket; closing the
						// writer also closes the socket's output stream.
						writerOut.flush();
						writerOut.close();
					}
				} catch (IOException | XMLStreamException e) {
					logger.error("Error indexing data.", e);
					// Events written before the failure stay in the index, so a retry of the same
					// file is then stopped by the duplicate check.
					manager.showNotification("Error indexing data", "The file may be only partially indexed for message reference ID: " + msgSpec.getMessageRefId() + " (" + e.getMessage() + ")", false);
				}
            }
            
        }else {
        	manager.showNotification("No XML file selected", "Please select a valid XML file", false);
        }
        
    }
    
    /**
     * Runs a blocking one-shot search that counts events in the test index whose MessageRefId
     * field equals the given ID, and returns that count; on any search or parse error it logs and
     * returns 0.
     */
    private int alreadArchived(Service service, String messageReferenceID) {
    	int retVal = 0;
    	Args oneshotSearchArgs = new Args();
        // quote the reference ID so it cannot alter the search
        String quotedRefId = String.valueOf(messageReferenceID).replace("\\", "\\\\").replace("\"", "\\\"");
        String searchQuery = "search index=\"section11_test\" \"CRS_EVENT.crs:MessageSpec.crs:MessageRefId\"=\"" + quotedRefId + "\" | stats count";
        InputStream resultsStream = service.oneshotSearch(searchQuery, oneshotSearchArgs);
        try {
			ResultsReaderXml resultsReader = new ResultsReaderXml(resultsStream);
			// stats count yields a single row; if several rows came back, the last one would set
			// the result.
			for (Event event : resultsReader) {
			    retVal = Integer.parseInt(event.get("count"));
			    
			}
			resultsReader.close();
		} catch (Exception e) {
			logger.error("Splunk search error.", e);
		}
    	
    	return retVal;
    }
    
    /**
     * Serializes one account report as a standalone CRS_EVENT XML document, with the OECD
     * namespace prefixes declared on the root, pretty-printed with a two-space indent and with
     * text escaped by CRSEscapingWriterFactory.
     */
    private String makeEvent(MessageSpecType msgSpec, CorrectableOrganisationPartyType reportingFI,
			CorrectableAccountReportType correctableAccountReportType) throws UnsupportedEncodingException, XMLStreamException {
		XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
		factory2.setProperty(XMLOutputFactory2.P_TEXT_ESCAPER, new CRSEscapingWriterFactory());
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(out, "UTF-8"), 2);
		writer.writeStartElement("CRS_EVENT");
		writer.writeNamespace("stf", "urn:oecd:ties:stf:v4");
		writer.writeNamespace("ftc", "urn:oecd:ties:fatca:v1");
		writer.writeNamespace("cfc", "urn:oecd:ties:commontypesfatcacrs:v1");
		writer.writeNamespace("crs", "urn:oecd:ties:crs:v1");
		writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("version", "1.0");
		
		streamer.writeMessageSpec(writer, msgSpec);
		writer.writeStartElement("crs:CrsBody");
		streamer.writeReportingFI(writer, reportingFI, true);
		
		writer.writeStartElement("crs:ReportingGroup");
		// The account report is wrapped in its own ReportingGroup, mirroring the nesting of the
		// source file.
		streamer.writeAccountReport(writer, correctableAccountReportType, null, false, true);
		// Closes ReportingGroup, CrsBody and CRS_EVENT in that order; dropping one would leave the
		// event unbalanced.
		writer.writeEndElement();
		writer.writeEndElement();
		writer.writeEndElement();
		try {
			writer.flush();
			writer.close();
			out.close();
		} catch (IOException e) {
			logger.error("error closing stream", e);
		}
		
		// Decoded with the same UTF-8 charset the writer encoded with.
		return out.toString("UTF-8");
	}
	    
    
    
    /**
     * Opens at the folder saved under payloadFolder and stores the chosen file's parent there for
     * next time; cancelling leaves the field unchanged.
     */
    @FXML
    private void handleCRSFileChooserClick() {
    	initFC("Select OECD CRS XML File", Utils.getLastUsedFolderAsFile("payloadFolder"), null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File xml = fC.showOpenDialog(manager.getStage());
        if (xml != null) {
            crsFile_TF.setText(xml.getAbsolutePath());
            Utils.setPreferences("payloadFolder", xml.getParent());
        }
	}


}
