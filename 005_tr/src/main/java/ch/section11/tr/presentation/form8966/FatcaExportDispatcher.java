/*
 * Writes FATCA payloads to files in one of three formats and runs those writes as JavaFX
 * background services. export picks a writer from the Request's format, collects the writer's
 * messages into a Result, and deletes a target it created itself if the writer throws.
 * ExportService runs one export; SplitExportService runs XML exports for a list of payloads into
 * one folder, and splitSummary turns their Results into display text. voidFolder reads each
 * schema-valid XML file of a folder, rebuilds it with the FATCA_3 indicator and writes it into a
 * "void" subfolder, while wrap hands two files to the stream writer's FATCA wrapper.
 */
package ch.section11.tr.presentation.form8966;

import ch.section11.stream.BBDMStreamHelper;
import ch.section11.stream.FATCAStreamWriter;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FatcaExportDispatcher
{
    static final Logger logger = LoggerFactory.getLogger( FatcaExportDispatcher.class );

    /**
     * XML is handled by the default branch of export, NIL goes to saveFatcaOECD and BBDM to
     * BBDMStreamHelper.
     */
    public enum Format { XML, NIL, BBDM }

    /**
     * Format is required non-null; target is not checked here, and export only skips its cleanup
     * when it is null.
     */
    public static final class Request
    {
        final Format format;
        final File target;
        /**
         * These values stay null unless bbdm() is called and are read only for Format.BBDM.
         */
        String bbdmType, documentId, vendor, product, productVersion, identifierValue, identifierText;

        public Request( Format format, File target )
        {
            this.format = Objects.requireNonNull( format, "format" );
            this.target = target;
        }

        /**
         * Returns this so the call can be chained onto the constructor.
         */
        public Request bbdm( String type, String documentId, String vendor, String product, String productVersion,
                             String identifierValue, String identifierText )
        {
            this.bbdmType = type;
            this.documentId = documentId;
            this.vendor = vendor;
            this.product = product;
            this.productVersion = productVersion;
            this.identifierValue = identifierValue;
            this.identifierText = identifierText;
            return this;
        }
    }

    /**
     * Outcome of one export: the writer's boolean, the target file and the messages the writer
     * added.
     */
    public static final class Result
    {
        public final boolean written;
        public final File file;
        public final List<String> messages;
        Result( boolean written, File file, List<String> messages )
        {
            this.written = written;
            this.file = file;
            // Copying before wrapping keeps later changes to the caller's list out of this Result.
            this.messages = Collections.unmodifiableList( new ArrayList<>( messages ) );
        }
        public String errorMessage()
        {
            // Messages are separated by a blank line; with no messages the result is an empty
            // string.
            return String.join( "\n\n", messages );
        }

        public boolean hasMessages()
        {
            return !messages.isEmpty();
        }
    }

    private FatcaExportDispatcher() {}

    /**
     * Precondition: request and its format are non-null; utils is used for NIL and XML only. A
     * writer that returns false instead of throwing leaves any file as it is and yields a Result
     * with written false.
     */
    public static Result export( FATCAOECD payload, Request request, Fatca2Utils utils )
    {
        File target = request.target;
        // Checked before writing so the catch block can tell whether this run created the file.
        boolean existed = Objects.nonNull( target ) && target.exists();
        ArrayList<String> errors = new ArrayList<>();
        boolean written;
        try
        {
        switch ( request.format )
        {
            case NIL:
                written = utils.saveFatcaOECD( payload, target, errors );
                break;
            case BBDM:
                // The literal "GIIN" is passed next to identifierValue and identifierText, so the
                // caller supplies only the value and its text.
                written = new BBDMStreamHelper().writeBDDMessage( request.bbdmType, target, request.documentId, request.vendor,
                                                                  request.product, request.productVersion, "GIIN", request.identifierValue,
                                                                  request.identifierText, payload, errors );
                break;
            default:
                // Covers Format.XML.
                written = utils.exportPayload( payload, target, errors );
                break;
        }
        }
        catch ( RuntimeException e )
        {
            // Remove the partial file; only a file this run created is removed.
            if ( !existed && Objects.nonNull( target ) )
                IncompleteFiles.remove( target );
            // Rethrown after cleanup so the caller, or the enclosing Task, still sees the failure;
            // only RuntimeException is caught.
            throw e;
        }
        return new Result( written, target, errors );
    }

    /**
     * Service creates a fresh Task on each start, so the same payload, request and utils are used
     * every time it is restarted.
     */
    public static final class ExportService extends Service<Result>
    {
        private final FATCAOECD payload;
        private final Request request;
        private final Fatca2Utils utils;

        public ExportService( FATCAOECD payload, Request request, Fatca2Utils utils )
        {
            this.payload = payload;
            this.request = request;
            this.utils = utils;
        }

        @Override
        protected Task<Result> createTask()
        {
            return new Task<Result>()
            {
                @Override
                protected Result call()
                {
                    // Requires request.target to be non-null, since its name is read before export
                    // runs.
                    updateMessage( "Exporting to file: " + request.target.getName() );
                    return export( payload, request, utils );
                }
            };
        }
    }

    /**
     * Exports each payload as XML into one folder, naming each file with fileNamer, and returns
     * one Result per payload handled.
     */
    public static final class SplitExportService extends Service<List<Result>>
    {
        private final List<FATCAOECD> payloads;
        private final File folder;
        private final String defaultVersion;
        private final Function<FATCAOECD,String> fileNamer;
        private final Fatca2Utils utils;

        public SplitExportService( List<FATCAOECD> payloads, File folder, String defaultVersion,
                                   Function<FATCAOECD,String> fileNamer, Fatca2Utils utils )
        {
            // Copied so that changes to the caller's list after construction do not change what
            // later runs export.
            this.payloads = new ArrayList<>( payloads );
            this.folder = folder;
            this.defaultVersion = defaultVersion;
            this.fileNamer = fileNamer;
            this.utils = utils;
        }

        @Override
        protected Task<List<Result>> createTask()
        {
            return new Task<List<Result>>()
            {
                @Override
                protected List<Result> call()
                {
                    List<Result> results = new ArrayList<>();
                    int i = 0;
                    for ( FATCAOECD payload : payloads )
                    {
                        // Cancellation is checked before each payload, so the results gathered so
                        // far are returned.
                        if ( isCancelled() ) break;
                        // The payload object itself is changed: a missing version is filled with
                        // defaultVersion before naming and export.
                        if ( payload.getVersion() == null ) payload.setVersion( defaultVersion );
                        File target = new File( folder, fileNamer.apply( payload ) );
                        updateMessage( "Exporting to file: " + target.getName() );
                        // Progress is reported before each export; for 3 payloads it goes 0/3,
                        // 1/3, 2/3, then 3/3 after the loop.
                        updateProgress( i++, payloads.size() );
                        results.add( export( payload, new Request( Format.XML, target ), utils ) );
                    }
                    // Set to full even when the loop stopped early on cancellation.
                    updateProgress( payloads.size(), payloads.size() );
                    return results;
                }
            };
        }
    }

    /** Summarizes an export service batch for display. */
    public static String splitSummary( List<Result> results )
    {
        // Example: 3 results with 2 written start the text with "2 of 3 file(s) saved.".
        long saved = results.stream().filter( r -> r.written ).count();
        StringBuilder sb = new StringBuilder();
        sb.append( saved ).append( " of " ).append( results.size() ).append( " file(s) saved." );
        // Each entry is labelled "Saved with warnings: " when written with messages, "Saved: "
        // when written without, else "Failed: ", followed by the file name and, when present, the
        // messages on the next lines; each r.file must be non-null.
        for ( Result r : results )
            sb.append( "\n\n" ).append( r.written
                            ? ( r.hasMessages() ? "Saved with warnings: " : "Saved: " )
                            : "Failed: " ).append( r.file.getName() )
                    .append( r.hasMessages() ? "\n" + r.errorMessage() : "" );
        return sb.toString();
    }

    /**
     * Voids every FATCA XML payload in an export folder.
     *
     * @param folder      folder containing previously exported XML files
     * @param utils       FATCA 2.0 utility used to read and void payloads
     * @param validateCmd validation command
     * @return validation/import messages collected during the voiding process
     */
    public static List<String> voidFolder( File folder, Fatca2Utils utils, ValidateXMLCmd validateCmd )
    {
        // Matches ".xml" case-insensitively; File.list returns null when the folder cannot be
        // listed, which the loop below treats as no files.
        String[] fileList = folder.list( (d, n) -> Objects.nonNull( n ) && n.toLowerCase().endsWith( ".xml" ) );
        Path voidFolderPath = Paths.get( folder.getAbsolutePath(), "void" );
        // A failure to create the subfolder is only logged; the loop still runs and tries to write
        // into it.
        if ( !voidFolderPath.toFile().exists() )
        {
            try { Files.createDirectory( voidFolderPath ); }
            catch ( Exception e ) { logger.error( "Failed to create folder: " + voidFolderPath, e ); }
        }
        ArrayList<String> errors = new ArrayList<>();
        for ( String xmlFile : Objects.isNull( fileList ) ? new String[0] : fileList )
        {
            File fatcaXmlFile = Paths.get( folder.getAbsolutePath(), xmlFile ).toFile();
            ArrayList<String> validation = new ArrayList<>();
            // Because the given path is not the 1.1 schema, validateXml ignores both paths and
            // tries the 2.0 schema, then 2.0.1.
            boolean cont = FatcaImportDispatcher.validateXml( fatcaXmlFile,
                    "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd",
                    "resources/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", validateCmd, validation );
            // Validation messages are kept only for files that fail; for accepted files they are
            // dropped, including any from a failed 2.0 attempt.
            if ( !cont ) errors.addAll( validation );
            if ( cont )
            {
                logger.debug( "voiding file: " + xmlFile );
                // Import and export messages share the returned list; example: report.xml is
                // written as void/VOID_report.xml.
                FATCAOECD payload = utils.generateReportfromFile( fatcaXmlFile, FatcaDocTypeIndicEnumType.FATCA_3, errors, true );
                utils.exportPayload( payload, Paths.get( voidFolderPath.toString(), "VOID_" + xmlFile ).toFile(), errors );
            }
            else logger.error( "SKIPPED! No valid FATCA 2.0 XML file: " + xmlFile );
        }
        return errors;
    }

    /**
     * Copies the writer's messages into messages when it is non-null, so callers may pass null to
     * ignore them.
     */
    public static boolean wrap( File saveFile, File toWrapFile, List<String> messages )
    {
        ArrayList<String> errors = new ArrayList<>();
        boolean written = new FATCAStreamWriter().writeFATCAWrapper( saveFile, toWrapFile, errors );
        if ( Objects.nonNull( messages ) ) messages.addAll( errors );
        return written;
    }
}
