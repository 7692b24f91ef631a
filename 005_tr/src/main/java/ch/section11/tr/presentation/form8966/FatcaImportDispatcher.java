/*
 * Helpers for loading FATCA reports: Result packs a source file, the imported model and a message
 * text, and of builds one from an ImportServiceResult. validateXml checks a file against the 1.1
 * schema when that path is requested, else against 2.0 and then 2.0.1. xmlService and excelService
 * build configured import services from their arguments, and importBBDM validates a BBDM file
 * against its schema before extracting the FATCA model.
 */
package ch.section11.tr.presentation.form8966;

import ch.section11.stream.BBDMStreamHelper;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLImportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class FatcaImportDispatcher
{
    private FatcaImportDispatcher() {}

    /**
     * A null error message becomes an empty string, so hasMessages is false both for null and for
     * "".
     */
    public static final class Result
    {
        public final File source;
        public final FATCAOECD report;
        public final String errorMessage;
        public Result( File source, FATCAOECD report, String errorMessage )
        {
            this.source = source;
            this.report = report;
            this.errorMessage = Objects.isNull( errorMessage ) ? "" : errorMessage;
        }
        /**
         * A null service result gives a Result with no report and no message.
         */
        static Result of( File source, ImportServiceResult<FATCAOECD> r )
        {
            return Objects.isNull( r ) ? new Result( source, null, "" )
                    : new Result( source, r.getXMLType(), r.getErrorMessage() );
        }
        public boolean hasReport()
        {
            return Objects.nonNull( report );
        }
        public boolean hasMessages()
        {
            return !errorMessage.isEmpty();
        }
    }

    /** Validates an XML document against the FATCA schemas. */
    public static boolean validateXml( File xml, String schemaJARPath, String schemaPath, ValidateXMLCmd validateCmd, ArrayList<String> errors )
    {
        // Only the exact 1.1 path, ignoring case, uses the given paths; for any other path both
        // arguments are ignored.
        if ( "/ch/section11/tr/xsd/fatcaxml1/FatcaXML_v1.1.xsd".equalsIgnoreCase( schemaJARPath ) )
            return validateCmd.invoke( xml.getAbsolutePath(), schemaJARPath, schemaPath, errors ).isValid();
        boolean valid = validateCmd.invoke( xml.getAbsolutePath(),
                "/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd", "resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", errors ).isValid();
        // The 2.0.1 schema is tried only after 2.0 fails, and messages from the failed 2.0 attempt
        // stay in errors even when 2.0.1 passes.
        if ( !valid )
            valid = validateCmd.invoke( xml.getAbsolutePath(),
                    "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", "resources/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", errors ).isValid();
        return valid;
    }

    public static XMLImportService<FATCAOECD> xmlService( File xml, int type, Fatca2Utils importer )
    {
        // The type and importer are stored unchanged on the new service.
        XMLImportService<FATCAOECD> impService = new XMLImportService<>();
        impService.setImportFile( xml );
        impService.setType( type );
        impService.setImporter( importer );
        return impService;
    }

    public static ExcelImportService<FATCAOECD> excelService( File xlsm, String password, int type, File config, String sheet, ExcelImporter<FATCAOECD> importer )
    {
        ExcelImportService<FATCAOECD> impService = new ExcelImportService<>();
        // Password and template configuration are optional; the sheet is set only together with a
        // config file.
        if ( Objects.nonNull( password ) ) impService.setPassword( password );
        impService.setImportFile( xlsm );
        impService.setType( type );
        if ( Objects.nonNull( config ) )
        {
            impService.setExcelTemplateConfigFile( config );
            impService.setExcelTemplateConfigSheet( sheet );
        }
        impService.setExcelImporter( importer );
        return impService;
    }

    /**
     * Imports a BBDM wrapper document after validating it against the bundled BBDM XSD.
     *
     * @param bbdm        selected BBDM file
     * @param validateCmd validation command
     * @param errors      collection to fill with schema validation or import messages
     * @return extracted FATCA model, or {@code null} when validation fails
     */
    public static FATCAOECD importBBDM( File bbdm, ValidateXMLCmd validateCmd, ArrayList<String> errors )
    {
        boolean valid = validateCmd.invoke( bbdm.getAbsolutePath(), "/ch/section11/tr/xsd/crs/au/bbdm.xsd", "resources/xsd/crs/au/bbdm.xsd", errors ).isValid();
        // Extraction runs only after validation succeeds; otherwise null is returned and errors
        // holds the validation messages.
        return valid ? new BBDMStreamHelper().extractFromBBDM( bbdm, errors ) : null;
    }
}
