/*
 * Fills the SEI credential PDF form and pulls a case number out of person IDs. fillForm locates
 * the form template next to the running code, loads it with PDFBox and sets four text fields
 * through setField. It then saves the result to the given path. The static helpers need no
 * instance and share only the logger.
 */
package ch.section11.sei;

import ch.section11.tr.sei.PersonType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Fill PDF form
 * </p>
 * 
 */
public class SeiSysHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(SeiSysHelper.class);

	/**
	 * Template file name, looked up first under ../resources/sei/ and then under sei/, both
	 * relative to the code's own directory.
	 */
	private static final String formTemplate = "SEISYS_FATCAInformationDelivery_CredentialForm_v1.3.pdf";
	public static final String DELIVERY = "DeliveryFileName";
	public static final String EXTENSION = "extension.extension";
	public static final String HASH = "HashValue";
	public static final String PASSWORD_DELIVERY = "PasswordDeliveryFile";
	public static final String PASSWORD_MEDIUM = "PasswordDataMedium";

	public static String extractCSCaseNo(List<PersonType> personTypeList) {
		if (personTypeList != null) {
			// Only the first list element is used; an empty list yields null here, so the result
			// is "N/A".
			return SeiSysHelper.extractCSCaseNo(personTypeList.stream().findFirst().orElse(null));
		}
		return "N/A";
	}

	/**
	 * Returns the text between the first dash and the last dot of the FI-specific ID, e.g.
	 * "AB-123.4" gives beginId 2 and endId 6, so substring(3, 6) is "123"; no dash, a leading dash
	 * or no dot gives "N/A".
	 */
	public static String extractCSCaseNo(PersonType personType) {
		if (personType != null) {
			String id = personType.getFISpecificPersonID();
			if (id != null) {
				final int beginId = id.indexOf("-");
				final int endId = id.lastIndexOf(".");
				if (beginId > 0 && endId > 0) {
					return id.substring(beginId + 1, endId);
				}
			}
		}
		return "N/A";
	}

	/**
	 * The default appearance is set before the value so the field is rendered with that font and
	 * color; a missing or non-text field throws here, and fillForm turns that into false.
	 */
	public void setField(final String name, final String value, final PDAcroForm acroForm) throws IOException {
		PDTextField field = (PDTextField) acroForm.getField(name);
		field.setDefaultAppearance("/Arial 12 Tf 0 g");
		field.setValue(value);
	}

	public boolean fillForm(final String deliveryZipFileName,final String deliveryFileSHA1Hash,final String deliveryPassword,final String mediumPassword, final String filledForm) {
		boolean retVal = false;
		File file = null;
		try {
			final String path = getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();

			int last = path.lastIndexOf("/");
			// Drops everything after the last slash and, on Windows, the leading slash of the URI
			// path, e.g. /C:/app/lib/x.jar gives C:/app/lib/.
			String shortPath = path.substring(File.separatorChar == '\\' ? 1 : 0, last + 1);

			LOGGER.debug("{}../resources/sei/{}", shortPath, formTemplate);
			Path internalPDF = Paths.get(shortPath + "../resources/sei/" + formTemplate);

			// Fallback location, used when the ../resources/sei/ copy does not exist.
			if (!Files.exists(internalPDF)) {
				LOGGER.debug("{}sei/{}",shortPath, formTemplate);
				internalPDF = Paths.get(shortPath + "sei/" + formTemplate);
			}
			file = internalPDF.toFile();
			final PDDocument pdfDocument = PDDocument.load(file);
			final PDAcroForm acroForm = pdfDocument.getDocumentCatalog().getAcroForm();
			// A PDF without a form is still saved unchanged and the method still returns true.
			if (acroForm != null) {
				setField(DELIVERY, deliveryZipFileName, acroForm);
				setField(HASH, deliveryFileSHA1Hash, acroForm);
				setField(PASSWORD_DELIVERY, deliveryPassword, acroForm);
				setField(PASSWORD_MEDIUM, mediumPassword,acroForm);
		}
			pdfDocument.save(filledForm);
			pdfDocument.close();

			retVal = true;
		} catch (Exception e) {
			LOGGER.error("Writing SEI document failed.",e);
		}
		return retVal;
	}


	/**
	 * Returns defVal for null or non-numeric input, e.g. ("12a", 5) gives 5, and logs the parse
	 * error.
	 */
	public static int getIntSaveWithDefault(final String intVal, final int defVal) {
		int retVal = defVal;
		try {
			retVal = Integer.parseInt(intVal);
		} catch (Exception e) {
			LOGGER.error("Cannot convert to int",e);
		}
		return retVal;
	}
}
