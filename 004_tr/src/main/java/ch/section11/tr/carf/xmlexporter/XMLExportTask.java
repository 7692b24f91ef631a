/*
 * Runs one XML report export off the JavaFX thread and returns whether the written file passed XSD
 * validation. Callers set the file path, the root tree item and the report type before starting
 * the task. call() checks those settings, dispatches on the report type, converts the tree to an
 * XML string with an OECD country-code converter, writes it as UTF-8 and validates the file
 * against the CARF schema. Only the CARF type produces a file; every other type returns false.
 */
package ch.section11.tr.carf.xmlexporter;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xml.TreeToXMLConverterFactory;
import ch.section11.tr.carf.xml.stax.XMLReportType;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.xsd.SupportedXSD;
import ch.section11.tr.xsd.XSDValidationResult;
import ch.section11.tr.xsd.XSDValidator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XMLExportTask extends Task<Boolean> {

	private final static Logger logger = LogManager.getLogger();

	@Inject
	ErrorBus errorBus;

	private StringProperty filePath = new SimpleStringProperty();
	/**
	 * Root of the tree that gets converted to XML; it must be non-null before the task runs.
	 */
	private ObjectProperty<CarfRootTreeItem> crsRoot = new SimpleObjectProperty<>();

	private BooleanProperty nilReport = new SimpleBooleanProperty(false);
	private BooleanProperty generateDocumentation = new SimpleBooleanProperty(false);
	private BooleanProperty splitByReportingFI = new SimpleBooleanProperty(false);
	private BooleanProperty splitByTaxResidence = new SimpleBooleanProperty(false);
	/**
	 * Chooses the export branch in call(); null and UNKNOWN are rejected before dispatch.
	 */
	private ObjectProperty<XMLReportType> reportType = new SimpleObjectProperty<>();

	public String getFilePath() {
		return filePath.get();
	}

	public StringProperty filePathProperty() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath.set(filePath);
	}

	public CarfRootTreeItem getCrsRoot() {
		return crsRoot.get();
	}

	public ObjectProperty<CarfRootTreeItem> crsRootProperty() {
		return crsRoot;
	}

	public void setCrsRoot(CarfRootTreeItem crsRoot) {
		this.crsRoot.set(crsRoot);
	}

	/**
	 * Returns FALSE, without throwing, when a precondition fails or the type is not CARF. Any
	 * exception thrown during conversion or validation puts the task in the FAILED state instead
	 * of returning a value.
	 */
	@Override
	protected Boolean call() throws Exception {

		Boolean retVal = Boolean.FALSE;

		// The check must come first, because switching on a null report type would throw a
		// NullPointerException.
		if (preConditionCheckIsOk()) {

			switch (getReportType()) {
				case CARF:
					retVal = exportCARF();
					break;
				default:
					break;
			}

		}

		return retVal;

	}

	/**
	 * Runs every check rather than stopping at the first, so each missing setting gets its own log
	 * line.
	 */
	private boolean preConditionCheckIsOk() {
		boolean retVal = true;
		if (StringUtils.isBlank(getFilePath())) {
			logger.error("No file path set for XML export");
			retVal = false;
		}
		if (getReportType() == null || getReportType().equals(XMLReportType.UNKNOWN)) {
			logger.error("No valid XML type set");
			retVal = false;
		}
		if (getCrsRoot() == null) {
			logger.error("No valid root element set");
			retVal = false;
		}
		return retVal;
	}

	private Boolean exportCARF() {
		// The converter is built for OECD country codes and turns the whole tree into one XML
		// string in memory.
		Function<CarfRootTreeItem, String> xmlConverter = TreeToXMLConverterFactory.createTreeToXMLConverter(CountryCodeType.OECD);
		return writeToFile(getFilePath(), xmlConverter.apply(getCrsRoot()), SupportedXSD.CARF);
	}

	/**
	 * Writes the file and then re-reads it from disk for validation. An IOException is logged and
	 * gives false, while a file that is written but invalid also gives false.
	 */
	private boolean writeToFile(String filePath, String xmlPayload, SupportedXSD xsd) {
		boolean retVal = false;
		try {
			// With no open options, Files.write creates the file or truncates an existing one.
			Files.write(Paths.get(filePath), xmlPayload.getBytes(StandardCharsets.UTF_8));
			XSDValidationResult validationResult = XSDValidator.validate(getFilePath(), xsd);
			retVal = validationResult.isValid();
		} catch (IOException e) {
			logger.error("Writing XML file " + filePath + " failed", e);
		}
		return retVal;
	}

	public boolean isGenerateDocumentation() {
		return generateDocumentation.get();
	}

	public BooleanProperty generateDocumentationProperty() {
		return generateDocumentation;
	}

	public void setGenerateDocumentation(boolean generateDocumentation) {
		this.generateDocumentation.set(generateDocumentation);
	}

	public boolean isSplitByReportingFI() {
		return splitByReportingFI.get();
	}

	public BooleanProperty splitByReportingFIProperty() {
		return splitByReportingFI;
	}

	public void setSplitByReportingFI(boolean splitByReportingFI) {
		this.splitByReportingFI.set(splitByReportingFI);
	}

	public boolean isSplitByTaxResidence() {
		return splitByTaxResidence.get();
	}

	public BooleanProperty splitByTaxResidenceProperty() {
		return splitByTaxResidence;
	}

	public void setSplitByTaxResidence(boolean splitByTaxResidence) {
		this.splitByTaxResidence.set(splitByTaxResidence);
	}

	public XMLReportType getReportType() {
		return reportType.get();
	}

	public ObjectProperty<XMLReportType> reportTypeProperty() {
		return reportType;
	}

	public void setReportType(XMLReportType reportType) {
		this.reportType.set(reportType);
	}

	public boolean isNilReport() {
		return nilReport.get();
	}

	public BooleanProperty nilReportProperty() {
		return nilReport;
	}

	public void setNilReport(boolean nilReport) {
		this.nilReport.set(nilReport);
	}

}
