/*
 * Runs an Excel import as a JavaFX background service and hands the outcome back as an
 * ImportServiceResult. The caller sets the file, type code, importer, password and template config
 * before starting the service. The task reads these through the getters only when call() runs on
 * the worker thread. It then passes them to the importer's importExcel together with an error
 * list, and packs the returned object, the importer's document type and the joined errors into the
 * result.
 */
package ch.section11.tr.xlsm;

import ch.section11.tr.xml.ImportServiceResult;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelImportService<T> extends Service<ImportServiceResult<T>>{

    private static final Logger logger = LoggerFactory.getLogger(ExcelImportService.class);

    public static final int FATCA_2_REPORT = 1;
    public static final int CRS_REPORT = 4;

    public static final int HK_CRS_REPORT = 8;

    public static final int MO_CRS_REPORT = 16;

    public static final int FATCA_2_NIL_REPORT = 32;

    public static final int FATCA_CRS_2 = 64;

    public static final int CN_CRS_REPORT = 128;

    public static final int SEI = 256;

    private File importFile = null;

    /**
     * Defaults to 0 when setType is never called; the value is handed to importExcel as the
     * importer code.
     */
    private IntegerProperty type = new SimpleIntegerProperty(0);

    private ExcelImporter<T> excelImporter;

    /**
     * Held as a property so that getPassword can use getValueSafe: an unset or null password
     * reaches the importer as an empty string, not null.
     */
    private StringProperty password = new SimpleStringProperty();

    private File excelTemplateConfigFile = null;

    private String excelTemplateConfigSheet = null;

    public File getExcelTemplateConfigFile(){
        return excelTemplateConfigFile;
    }

    public void setExcelTemplateConfigFile(final File excelTemplateConfigFile){
        this.excelTemplateConfigFile = excelTemplateConfigFile;
    }

    public String getExcelTemplateConfigSheet(){
        return excelTemplateConfigSheet;
    }

    public void setExcelTemplateConfigSheet(final String excelTemplateConfigSheet){
        this.excelTemplateConfigSheet = excelTemplateConfigSheet;
    }

    public String getPassword(){
        return password.getValueSafe();
    }

    public void setPassword(final String password){
        this.password.setValue(password);
    }

    public ExcelImporter<T> getExcelImporter(){
        return excelImporter;
    }

    public void setExcelImporter(final ExcelImporter<T> excelImporter){
        this.excelImporter = excelImporter;
    }

    public File getImportFile(){
        return importFile;
    }

    public void setImportFile(final File importFile){
        this.importFile = importFile;
    }

    public int getType(){
        return type.get();
    }

    public void setType(final int iType){
        type.set(iType);
    }

    @Override
    protected Task<ImportServiceResult<T>> createTask(){
        return new Task<ImportServiceResult<T>>() {
            @Override
            protected ImportServiceResult<T> call() throws Exception{
                // The import file must be set before the service starts; a null file throws here,
                // and the service ends in its failed state without calling the importer.
                updateMessage("Loading file: " + importFile.getName());
                ImportServiceResult<T> result = new ImportServiceResult<>();

                ArrayList<String> errors = new ArrayList<>();
                // All settings are read at this moment, so setters called after start but before
                // the task runs still take effect.
                T imp = getExcelImporter().importExcel( getImportFile(), getType(), errors, getPassword(), getExcelTemplateConfigFile(), getExcelTemplateConfigSheet() );
                // The document type is queried only after importExcel has returned.
                result.setDocumentType(getExcelImporter().getDocumentType());
                result.setXMLType(imp);

                // Errors are separated by a blank line; an empty list gives an empty message, e.g.
                // ["a","b"] becomes "a\n\nb".
                result.setErrorMessage(errors.stream().collect(Collectors.joining("\n\n")));

                return result;
            }
        };
    }
}
