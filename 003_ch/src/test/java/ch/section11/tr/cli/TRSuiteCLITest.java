/*
 * Writes a workflow file with two workflows and runs TRSuiteCLI on it in a child JVM. It checks
 * the output of each step: the Excel example converted to a work item, the work item exported to
 * valid CRS 3.0 XML and read back, and the PDF report. A second test checks exit code 1 and the
 * message for a workflow file that does not exist.
 */
package ch.section11.tr.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command line program in a child JVM, since it ends with System.exit on errors. The
 * Excel input is the example shipped beside the README (examples/), the working directory the
 * project root.
 */
class TRSuiteCLITest {

    @TempDir
    Path tmp;

    /**
     * Every call overwrites cli.log in tmp, and callers read it afterwards. The process is
     * returned only once it has ended, so exitValue is safe to call on it.
     */
    private Process cli(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), TRSuiteCLI.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(tmp.resolve("cli.log").toFile()).start();
        assertTrue(p.waitFor(3, TimeUnit.MINUTES), "CLI did not end");
        return p;
    }

    /**
     * Builds one Step element from plain string concatenation. The ConfigFile element is left out
     * when config is null, as in the steps whose source is a work item.
     */
    private static String step(String action, String srcType, Path src, String tgtType, Path tgt, String config) {
        return "<Step><Action type=\"" + action + "\"><AdditionalParams/></Action>"
                + "<Source type=\"" + srcType + "\" fullName=\"" + src + "\"/>"
                + "<Target type=\"" + tgtType + "\" fullName=\"" + tgt + "\"/>"
                + (config == null ? "" : "<ConfigFile type=\"xml\" fullName=\"" + config + "\"/>") + "</Step>";
    }

    @Test
    void workflowConvertsExcelToWorkItemXmlAndPdf() throws Exception {
        Path trwi = tmp.resolve("crs.trwi");
        Path xml = tmp.resolve("crs.xml");
        Path pdf = tmp.resolve("crs.pdf");
        Path skipped = tmp.resolve("skipped.trwi");
        // The Excel path is made absolute while the config path stays relative to the project
        // root, so a successful run shows both forms are resolved.
        Path excel = Paths.get("examples/crs-example.xlsx").toAbsolutePath();
        String config = "examples/crs-configuration.xml";
        Path wf = tmp.resolve("workflow.xml");
        // Workflow other would write skipped.trwi. Workflow crs chains three steps on the same
        // trwi, so their order matters: the work item must exist before the XML and PDF steps read
        // it.
        Files.write(wf, ("<CLI><WorkFlow workflowID=\"other\">" + step("convert", "xls", excel, "trwi", skipped, config)
                + "</WorkFlow><WorkFlow workflowID=\"crs\">" + step("convert", "xls", excel, "trwi", trwi, config)
                + step("convert", "trwi", trwi, "xml", xml, null) + step("report", "trwi", trwi, "pdf", pdf, null)
                + "</WorkFlow></CLI>").getBytes(StandardCharsets.UTF_8));

        // The ID CRS differs in case from workflowID crs.
        Process p = cli("-wf", wf.toString(), "-id", "CRS");

        String log = new String(Files.readAllBytes(tmp.resolve("cli.log")), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), log);
        // -id selects one workflow, ignoring case
        assertFalse(Files.exists(skipped), log);
        // The work item is read back with JAXB directly, independent of the CLI's own loader.
        CRS_WorkingItem item = (CRS_WorkingItem) JAXBContext.newInstance(CRS_WorkingItem.class)
                .createUnmarshaller().unmarshal(trwi.toFile());
        String msgRefId = item.getCrsoecd().getMessageSpec().getMessageRefId();
        assertFalse(msgRefId == null || msgRefId.isEmpty(), "no MessageRefID generated");

        // the XML is valid CRS 3.0 and holds the work item's message, read back through the
        // project's own import
        ArrayList<String> errors = new ArrayList<>();
        // The schema is given both as a class path resource and as a file path. Any validation
        // message is collected in errors and shown on failure.
        assertTrue(new ValidateXMLCmd().invoke(xml.toString(), "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd",
                "resources/xsd/crs3/CrsXML_v3.0.xsd", errors).isValid(), errors.toString());
        CRSOECD exported = new Crs3Utils().loadCrsOecdFile(xml.toFile(), errors, "3.0");
        assertEquals(msgRefId, exported.getMessageSpec().getMessageRefId(), errors.toString());
        // CH-ACC-0001 is the first account number of the example workbook, which ties the exported
        // XML to the Excel input.
        assertEquals("CH-ACC-0001", exported.getCrsBody().get(0).getReportingGroup().get(0)
                .getAccountReport().get(0).getAccountNumber().getValue());

        // the REPORT step prints the work item's accounts
        try (PDDocument doc = PDDocument.load(pdf.toFile())) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text.contains("CH-ACC-0001") && text.contains(msgRefId), text);
        }
    }

    @Test
    void missingWorkflowFileExitsWithOne() throws Exception {
        File missing = tmp.resolve("no-such-workflow.xml").toFile();
        // No -id is given here, because the run must stop at the missing file first.
        Process p = cli("-wf", missing.getPath());
        assertEquals(1, p.exitValue());
        assertTrue(new String(Files.readAllBytes(tmp.resolve("cli.log")), StandardCharsets.UTF_8)
                .contains("File does not exist: " + missing.getPath()));
    }
}
