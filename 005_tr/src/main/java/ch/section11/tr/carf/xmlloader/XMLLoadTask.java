/*
 * Background JavaFX Task that parses the file at filePath into a dom4j Document through
 * CarfXMLToTreeConverter. The path must be set before the task runs.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.error.ErrorBus;

import java.io.File;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class XMLLoadTask extends Task<Document> {

	private static final Logger logger = LogManager.getLogger();

	@Inject
	ErrorBus errorBus;

	/**
	 * Held as a property so the path can also be bound or observed.
	 */
	private StringProperty filePath = new SimpleStringProperty();
	
	@Override
	protected Document call() throws Exception {
		// Any parse exception propagates and moves the task to the FAILED state.
		return CarfXMLToTreeConverter.parse(new File(getFilePath()));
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
}
