/*
 * Runs CRSTestDateGenerator's main in a child JVM inside a temporary folder seeded with three
 * small CSV lists. It then parses the CSV the generator writes. Every row must have 34 consistent
 * columns. The single person of the first list must have one to three accounts. Company rows must
 * carry their ID prefix and holder type. Controlling person rows must be drawn from the second
 * person list.
 */
package ch.section11.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The test data generator as its main runs it. Its fixed Windows paths are plain file names
 * relative to the working directory here, so a child JVM runs it in a folder holding small input
 * lists under those names.
 */
class CRSTestDateGeneratorTest {

    /**
     * This is the header of both person lists. The second list repeats it before its twenty rows.
     */
    private static final String PERSONS = "GivenName,MiddleInitial,Surname,StreetAddress,City,State,ZipCode,Country,Birthday,NationalID\n";

    @TempDir
    Path dir;

    @Test
    void writesAccountsOfPersonsAndCompaniesWithControllingPersons() throws Exception {
        StringBuilder persons = new StringBuilder(PERSONS);
        // Twenty persons with numbered surnames form the pool of the second list. Only the surname
        // prefix is checked later, so it does not matter which person is drawn.
        for (int i = 0; i < 20; i++) {
            persons.append("Anna,B,Muster").append(i).append(",Hauptstrasse 1,Berlin,BE,10115,DE,1980-01-31,DE12345\n");
        }
        // Where backslash is not a path separator, resolve makes this whole string a single file
        // name inside dir. This first list holds exactly one person.
        Files.writeString(dir.resolve("\\\\fileserver.example\\DropBox\\FakeNameGenerator\\FakeNameList_500k.csv"),
                PERSONS + "Jan,,Meier,Weg 2,Bern,BE,3000,CH,1970-05-01,756.1234\n", StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("H:\\TMP\\FakeNameList.csv"), persons, StandardCharsets.UTF_8);
        // The company list holds four companies from four countries, with a StateFull column
        // instead of State.
        Files.writeString(dir.resolve("C:\\Users\\exampleuser\\OneDrive\\ExampleCorp\\CSV\\CompanyFakeNames_100.csv"),
                "Name,StreetAddress,City,StateFull,ZipCode,Country\nFirma GmbH,Ring 3,Wien,Wien,1010,AT\n"
                        + "Trust SA,Rue 4,Paris,Paris,75001,FR\nBank AG,Gasse 5,Bern,Bern,3000,CH\nFund Ltd,Road 6,Leeds,Yorkshire,LS1,GB\n",
                StandardCharsets.UTF_8);

        // The child uses the test's own java binary and class path, with dir as its working
        // directory. Output and errors both go to run.log, so a nonzero exit shows what the child
        // printed.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CRSTestDateGenerator.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("run.log").toFile()).start();
        // waitFor returns false if the child is still running after two minutes. Checking that
        // first guarantees exitValue below does not throw.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), "generator did not end");
        assertEquals(0, p.exitValue(), Files.readString(dir.resolve("run.log")));

        List<CSVRecord> rows;
        try (Reader in = Files.newBufferedReader(dir.resolve("H:\\TMP\\CRSTestData_500k_3.csv"))) {
            rows = CSVFormat.RFC4180.withFirstRecordAsHeader().parse(in).getRecords();
        }
        // isConsistent means the record has as many values as the header has names.
        assertTrue(rows.stream().allMatch(r -> r.size() == 34 && r.isConsistent()));
        // the person has one to three accounts, each company account its holder type
        List<CSVRecord> person = rows.stream().filter(r -> "1".equals(r.get("CUSTOMER_ID"))).collect(Collectors.toList());
        // The one person of the first list is expected under customer ID 1, with every one of its
        // rows carrying that surname.
        assertTrue(person.size() >= 1 && person.size() <= 3 && person.stream().allMatch(r -> "Meier".equals(r.get("NAME"))), person.toString());
        // Company rows are the rows that have a NAME value and are not customer 1.
        List<CSVRecord> companies = rows.stream().filter(r -> !r.get("NAME").isEmpty() && !"1".equals(r.get("CUSTOMER_ID")))
                .collect(Collectors.toList());
        assertTrue(companies.stream().allMatch(r -> r.get("CUSTOMER_ID").startsWith("50000") && r.get("ACCOUNTHOLDERTYPE").startsWith("CRS10")),
                companies.toString());
        // controlling person rows carry a type and a person of the list, no account
        rows.stream().filter(r -> !r.get("CTRLPERSONTYPE").isEmpty()).forEach(r -> assertTrue(
                r.get("ACCOUNTNUMBER").isEmpty() && r.get("CP_LASTNAME").startsWith("Muster") && r.get("CTRLPERSONTYPE").startsWith("CRS8"), r.toString()));
    }
}
