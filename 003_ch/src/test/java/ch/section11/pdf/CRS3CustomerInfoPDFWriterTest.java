/*
 * Builds a small CRS report in memory with Crs3Utils and ObjectFactory: a message spec, one
 * reporting FI, and one reporting group with two individual account reports. It prints the report
 * with CRS3CustomerInfoPDFWriter and reads the PDF back with PDFBox. The page count must equal the
 * account count, and the second page must carry the second holder's surname and account number
 * together with the FI name.
 */
package ch.section11.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageTypeEnumType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.ObjectFactory;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The customer information PDF of a CRS report has one page per account report, showing the
 * reporting FI, the account holder and the account.
 */
class CRS3CustomerInfoPDFWriterTest {

    /**
     * JUnit creates this folder for each test and deletes it afterwards, and the PDF is written
     * into it.
     */
    @TempDir
    Path dir;

    @Test
    void printsOnePagePerAccount() throws Exception {
        Crs3Utils utils = new Crs3Utils();
        ObjectFactory oFac = new ObjectFactory();
        // The same error list is shared by message spec creation and by the writer. Its contents
        // become the failure message of the print assertion.
        ArrayList<String> errors = new ArrayList<>();
        CRSOECD crs = oFac.createCRSOECD();
        crs.setMessageSpec(utils.generateMessageTypeSpec("CHE-123.456.789", CountryCodeType.CH, CountryCodeType.DE,
                "2024-12-31", "CH2024DE-0001", null, MessageTypeEnumType.CRS, CrsMessageTypeIndicEnumType.CRS_701,
                null, null, errors));
        CrsBodyType body = oFac.createCrsBodyType();
        body.setReportingFI(utils.createCorrectableReportOrganisationType("Bank Zürich AG", List.of(CountryCodeType.CH),
                new ArrayList<>(), "Bahnhofstrasse 1, 8001 Zürich", null, CountryCodeType.CH, "FI-1", null, null,
                OECDDocTypeIndicEnumType.OECD_1, null, null));
        CrsBodyType.ReportingGroup group = oFac.createCrsBodyTypeReportingGroup();
        // Each row holds account number, given name and last name. The account number also makes
        // each DocRefId unique.
        for (String[] holder : new String[][] { { "CH-0001", "Anna", "Müller" }, { "CH-0002", "Jörg", "Weiß" } }) {
            MonAmntType balance = oFac.createMonAmntType();
            // Both accounts get the same balance and address, so only the holder name and account
            // number tell the two pages apart.
            balance.setValue(new BigDecimal("1250.75"));
            balance.setCurrCode(CurrCodeType.CHF);
            DocSpecType docSpec = oFac.createDocSpecType();
            docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
            docSpec.setDocRefId("DOC-" + holder[0]);
            CorrectableAccountReportType account = utils.generateCorrectableAccountReportType(balance, holder[0], docSpec,
                    null, null,
                    utils.generatePersonPartyType(null, null, "Hauptstrasse 2, Berlin", null, CountryCodeType.DE,
                            utils.generateNamePersonType(holder[1], null, holder[2], null, null, null, null, null, null, null),
                            List.of(CountryCodeType.DE), null, null),
                    null, null, null, false, false, false, null, null, null, null, null);
            group.getAccountReport().add(account);
        }
        body.getReportingGroup().add(group);
        crs.getCrsBody().add(body);

        File pdf = dir.resolve("customers.pdf").toFile();
        // printSingleDocument returns success as a boolean and adds its messages to errors.
        assertTrue(new CRS3CustomerInfoPDFWriter().printSingleDocument(crs, pdf, errors), errors.toString());

        try (PDDocument doc = PDDocument.load(pdf)) {
            // Two account reports must give exactly two pages, so no extra cover or summary page
            // may appear.
            assertEquals(2, doc.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            // Limiting extraction to page 2 checks that the second account has its own page and
            // that the FI name is repeated on it.
            stripper.setStartPage(2);
            stripper.setEndPage(2);
            String page2 = stripper.getText(doc);
            assertTrue(page2.contains("Weiß") && page2.contains("CH-0002") && page2.contains("Bank Zürich AG"), page2);
        }
    }
}
