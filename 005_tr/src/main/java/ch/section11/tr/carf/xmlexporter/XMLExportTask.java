package ch.section11.tr.carf.xmlexporter;

import ch.section11.tr.carf.xml.stax.XMLReportType;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.xsd.SupportedXSD;
import ch.section11.tr.xsd.XSDValidationResult;
import ch.section11.tr.xsd.XSDValidator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The task result is TRUE only when a schema-valid file was moved onto the target.
 */
public class XMLExportTask extends Task<Boolean> {

	private static final Logger logger = LogManager.getLogger();

	@Inject
	ErrorBus errorBus;

	private StringProperty filePath = new SimpleStringProperty();
	private StringProperty xmlPayload = new SimpleStringProperty();
	private ObjectProperty<XMLReportType> reportType = new SimpleObjectProperty<>();

	// filled by writeValidated, read by the caller on failure
	private final List<String> validationErrors = Collections.synchronizedList(new ArrayList<>());

	public String getFilePath() {
		return filePath.get();
	}

	public StringProperty filePathProperty() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath.set(filePath);
	}

	public String getXmlPayload() {
		return xmlPayload.get();
	}

	public StringProperty xmlPayloadProperty() {
		return xmlPayload;
	}

	public void setXmlPayload(String xmlPayload) {
		this.xmlPayload.set(xmlPayload);
	}

	/** Validation and write problems of the last export (empty when it succeeded) */
	public List<String> getValidationErrors() {
		// The caller gets a copy, so the next export's clear() cannot change it.
		return new ArrayList<>(validationErrors);
	}

	@Override
	protected Boolean call() throws Exception {
		Boolean retVal = Boolean.FALSE;
		// All three preconditions are checked so that each missing input is logged. The switch
		// below relies on reportType being non-null.
		if (preConditionCheckIsOk()) {
			switch (getReportType()) {
			case CARF:
				retVal = writeValidated(getFilePath(), getXmlPayload(), SupportedXSD.CARF);
				break;
			default:
				break;
			}
		}
		return retVal;
	}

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
		if (StringUtils.isBlank(getXmlPayload())) {
			logger.error("No XML payload set");
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Validates the XML payload against the XSD <b>before</b> writing to the
	 * final filename. The payload goes to a temporary file which is only moved
	 * onto {@code filePath} once it passed the XSD - so no invalid export file
	 * replaces the target. A previous version of the export remains untouched
	 * when validation fails.
	 *
	 * @param targetPath final path of the XML file
	 * @param payload    XML content
	 * @param schema     schema to validate against
	 * @return {@code true} when the file was written valid, {@code false} otherwise
	 *         (problems are in {@link #getValidationErrors()})
	 */
	public boolean writeValidated(final String targetPath, final String payload, final SupportedXSD schema) {
		// Errors are reset per export, so they describe only this run.
		validationErrors.clear();
		// The absolute path guarantees that getParent is non-null even for a bare file name.
		Path target = new File(targetPath).getAbsoluteFile().toPath();
		Path temp = null;
		try {
			Path dir = target.getParent();
			// The temp file is created in the target's directory so that the move below is a
			// same-filesystem rename. Its name starts with the target's file name.
			temp = Files.createTempFile(dir, target.getFileName().toString(), ".tmp");
			Files.write(temp, payload.getBytes(StandardCharsets.UTF_8));

			// The bytes actually written are validated, not the in-memory string.
			XSDValidationResult validationResult = XSDValidator.validate(temp.toString(), schema);
			if (!validationResult.isValid()) {
				validationErrors.addAll(validationResult.getErrorList());
				logger.error("CARF XML export " + targetPath + " is not schema valid - no file written");
				return false;
			}

			// atomic replace of the final file - a previous version stays
			// intact until the new one is in place; fall back to a plain move
			// where atomic moves aren't supported
			try {
				Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException atomicNotSupported) {
				// Any IOException from the atomic attempt triggers this plain move. If this move
				// also fails, it is reported through the outer catch.
				Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
			}
			// Setting temp to null marks the file as moved, so finally skips deletion.
			temp = null;
			return true;
		} catch (IOException e) {
			logger.error("Writing XML file " + targetPath + " failed", e);
			validationErrors.add("Writing file failed: " + e.getMessage());
			return false;
		} finally {
			// After a validation or write failure the temp file is removed. If removal fails, a
			// warning is the only result.
			if (temp != null) {
				try {
					Files.deleteIfExists(temp);
				} catch (IOException e) {
					logger.warn("Cannot delete temporary export file " + temp, e);
				}
			}
		}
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

}
