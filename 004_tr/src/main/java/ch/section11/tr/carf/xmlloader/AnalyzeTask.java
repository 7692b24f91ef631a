/*
 * Classifies an XML file on a background thread: for a non-empty path to an existing, readable
 * file it returns the report type and sending country from XML2TreeConverterFactory, otherwise
 * UNKNOWN with no country. Set the path before starting the task.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.carf.xml.stax.XML2TreeConverterFactory;
import ch.section11.tr.carf.xml.stax.XMLReportType;

import java.io.File;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

/**
 * Task to determine if and what kind of CRS report is passed
 * 
 *
 */
public class AnalyzeTask extends Task<AnalyzeTaskResult> {

    private StringProperty filePath = new SimpleStringProperty();

    public String getFilePath() {
        return filePath.get();
    }

    public StringProperty filePathProperty() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath.set(filePath);
    }

    @Override
    protected AnalyzeTaskResult call() throws Exception {
        if ((getFilePath() != null) && (!getFilePath().isEmpty())) {
            File xmlFile = new File(getFilePath());
            if (xmlFile.exists() && xmlFile.canRead()) {
                return XML2TreeConverterFactory.determineTypeAndSendingCountry(xmlFile);
            }
        }
        // An exception thrown by the factory call fails the task instead of reaching this result.
        return new AnalyzeTaskResult(XMLReportType.UNKNOWN, null);
    }
}
