/*
 * Loads a CARF XML file into a tree on a background thread by applying the configured
 * CarfXMLToTreeConverter to the file at the path property, and returns the resulting root item as
 * the task value. Both the converter and the path must be set before the task starts.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.error.ErrorBus;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * background task to load XML into the CARF tree.
 * 
 *
 */
public class XMLLoadTask extends Task<CarfRootTreeItem> {

    private static final Logger logger = LogManager.getLogger();


    @Inject
    ErrorBus errorBus;

    private StringProperty                          filePath  = new SimpleStringProperty();
    private ObjectProperty<CarfXMLToTreeConverter>  converter = new SimpleObjectProperty<>();

    @Override
    protected CarfRootTreeItem call() throws Exception {
        // Runs off the UI thread; an unset path or converter makes this line throw, which moves
        // the task to the FAILED state rather than returning a value.
        return getConverter().apply(new File(getFilePath()));
    }

    public String getFilePath() {
        return filePath.get();
    }

    public StringProperty filePathProperty() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath.set(filePath);
    }

    public CarfXMLToTreeConverter getConverter() {
        return converter.get();
    }

    public ObjectProperty<CarfXMLToTreeConverter> converterProperty() {
        return converter;
    }

    public void setConverter(CarfXMLToTreeConverter converter) {
        this.converter.set(converter);
    }
}
