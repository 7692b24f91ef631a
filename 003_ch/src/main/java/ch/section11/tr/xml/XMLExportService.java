/*
 * Runs an XMLExporter on a JavaFX background thread to write one payload to one file. exportFile,
 * payload and exporter are read only when the task runs, so they must be set before start. A null
 * exportFile fails at the first message update.
 */
package ch.section11.tr.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLExportService<T> extends Service<ExportServiceResult> {
    private static final Logger logger = LoggerFactory.getLogger(XMLExportService.class);
    private File exportFile = null;
    private  T payload = null;
    private XMLExporter<T> exporter;


    public File getExportFile() {
        return exportFile;
    }

    public void setExportFile(File exportFile) {
        this.exportFile = exportFile;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public XMLExporter<T> getExporter() {
        return exporter;
    }

    public void setExporter(XMLExporter<T> exporter) {
        this.exporter = exporter;
    }

    @Override
    protected Task<ExportServiceResult> createTask() {
        return new Task<ExportServiceResult>() {
            @Override
            protected ExportServiceResult call() throws Exception {
                updateMessage("Exporting to file: " + exportFile.getName());
                ExportServiceResult retVal = new ExportServiceResult();
                ArrayList<String> errors = new ArrayList<>();
                // Success is exactly the exporter's return value; its messages are joined by blank
                // lines and passed on even when the export succeeded.
                boolean created = getExporter().exportPayload(payload,exportFile, errors);
                retVal.setSuccessfull(created);
                retVal.setErrorMessage(errors.stream().collect(Collectors.joining("\n\n")));
                return retVal;
            }
        };
    }


}
