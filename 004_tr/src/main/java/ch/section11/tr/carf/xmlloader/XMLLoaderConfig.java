/*
 * Holds the XML loader dialog settings, which the presenter reads from and writes to JSON with
 * Jackson: the recent file paths, a country validator string and a report type. The defaults are
 * an empty list, an empty string and UNKNOWN, and they stay in place when no saved configuration
 * is parsed.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.carf.xml.stax.XMLReportType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Configuration object holding the persistent information of the XML loader dialog.
 * 
 *
 */
public class XMLLoaderConfig {

    private List<String> recentFiles = new ArrayList<>();

    private StringProperty                   countryValidator = new SimpleStringProperty("");
    private ObjectProperty<XMLReportType>    crsFileType      = new SimpleObjectProperty<>(XMLReportType.UNKNOWN);

    public String getCountryValidator() {
        return countryValidator.get();
    }

    public StringProperty countryValidatorProperty() {
        return countryValidator;
    }

    public void setCountryValidator(String countryValidator) {
        this.countryValidator.set(countryValidator);
    }

    public XMLReportType getCrsFileType() {
        return crsFileType.get();
    }

    public ObjectProperty<XMLReportType> crsFileTypeProperty() {
        return crsFileType;
    }

    public void setCrsFileType(XMLReportType crsFileType) {
        this.crsFileType.set(crsFileType);
    }

    public List<String> getRecentFiles() {
        return recentFiles;
    }

    /**
     * Stores the given list reference without copying it, so after saving, the presenter's combo
     * box items are the stored list.
     */
    public void setRecentFiles(List<String> recentFiles) {
        this.recentFiles = recentFiles;
    }
}
