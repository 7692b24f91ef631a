/*
 * Exercises the SEI screens through their presenters. seiScreen builds a SeiView and returns its
 * presenter, presenterOf reaches the nested info pack, account, person and Excel presenters, and
 * excel writes a data dictionary and a data workbook from FIELDS that match each other. Long work
 * runs on the presenters' own services, started either by run or by a dialog button and awaited by
 * polling isRunning; results are then read from the service or from the package table. A Manager
 * is started before each test. The test that changes user Preferences writes the earlier values
 * back in a finally block.
 */
package ch.section11.tr.presentation.seiinfopack;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.callLater;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static ch.section11.tr.PresenterDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.sei.DeliveryPackageInfo;
import ch.section11.sei.InformationPackage;
import ch.section11.sei.SEIError;
import ch.section11.sei.SEIImportExcelService;
import ch.section11.sei.SEIImportServiceResult;
import ch.section11.sei.SeiXlsm;
import ch.section11.tr.Manager;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.presentation.sei.SeiPresenter;
import ch.section11.tr.presentation.sei.SeiView;
import ch.section11.tr.presentation.sei.poolextractor.PoolExtractorView;
import ch.section11.tr.presentation.seiexcel.SeiExcelPresenter;
import ch.section11.tr.presentation.seiperson.SeiPersonPresenter;
import ch.section11.tr.presentation.seixml.SeiXmlPresenter;
import ch.section11.tr.sei.PersonType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javafx.concurrent.Service;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import javax.xml.datatype.DatatypeFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * SEI: an Excel file read through a data dictionary becomes an information package (SEI XML, FATCA
 * XML and the merged PDF), the work item is saved and opened again, and the delivery generator
 * writes the delivery file, its credential form, the summary and the ELAR list; "Create from excel"
 * imports on Generate only; the pool report extractor writes its enclosure into the chosen folder.
 */
@ExtendWith(PresenterDriver.class)
class SeiInfoPackTest {

	/** Field ID, sheet, cell and value: one data dictionary line each, and the cell of the Excel file. */
	private static final String[][] FIELDS = {
			{ "SE02", "General", "C4", "2024" }, { "SE04", "General", "C5", "0007" }, { "SE05", "General", "C6", "0042" },
			{ "SE13", "General", "C7", "98Q96B.00000.LE.756" }, { "SE14", "General", "C8", "Bank AG" },
			{ "SE15", "General", "C9", "Bahnhofstrasse 1" }, { "SE16", "General", "C10", "Zurich" },
			{ "SE17", "General", "C11", "8001" }, { "SE18", "General", "C12", "CH" }, { "SE26", "General", "C13", "1" },
			{ "SE27", "General", "C14", "1" }, { "SE21", "General", "C15", "Yes" }, { "SE22", "General", "C16", "Yes" },
			{ "FI20", "General", "C17", "FATCA_601" }, { "SE23", "General", "B20", "Anna Muster" },
			{ "SE24", "General", "C20", "+41 44 000 00 00" }, { "SE25", "General", "D20", "anna@bank.ch" },
			{ "SA00", "Account", "A4", "ACC1" }, { "SA01", "Account", "B4", "CH93-0076-2011" },
			{ "SA09", "Account", "C4", "Individual" }, { "AC06", "Account", "D4", "1000.50" }, { "AC07", "Account", "E4", "USD" },
			{ "SA03", "Account", "F4", "FATCA201" }, { "CA02", "Account", "G4", "POOLMSG1" }, { "CA03", "Account", "H4", "POOLDOC1" },
			{ "SA04", "Account", "I4", "No" }, { "SA05", "Account", "J4", "No" }, { "SA07", "Account", "K4", "No" },
			{ "SA08", "Account", "L4", "Yes" }, { "SA22", "Account", "M4", "Preexisting Account" }, { "SA11", "Account", "N4", "No" },
			{ "SA12", "Account", "O4", "Yes" }, { "SA13", "Account", "P4", "No" }, { "SA14", "Account", "Q4", "Art. 2" },
			{ "SA15", "Account", "R4", "Yes" }, { "SA16", "Account", "S4", "SEI201" },
			{ "PE00", "Person", "A4", "P1" }, { "PE01", "Person", "B4", "C1" }, { "PE02", "Person", "C4", "SEI401" },
			{ "PE03", "Person", "D4", "SEI501;SEI504" }, { "PE04", "Person", "E4", "Individual" }, { "PE06", "Person", "F4", "John" },
			{ "PE08", "Person", "G4", "Doe" }, { "PE10", "Person", "H4", "1980-01-31" }, { "PE20", "Person", "I4", "ACC1" },
			{ "PE21", "Person", "J4", "Main St 1" }, { "PE22", "Person", "K4", "New York" }, { "PE23", "Person", "L4", "10001" },
			{ "PE24", "Person", "M4", "US" }, { "IN01", "Person", "N4", "US" }, { "IN02", "Person", "O4", "123456789" },
			{ "IN03", "Person", "P4", "US" }, { "IN18", "Person", "J4", null }, { "IN15", "Person", "K4", null },
			{ "IN24", "Person", "L4", null }, { "IN22", "Person", "M4", null },
			{ "DO00", "Documents", "A4", "D1" }, { "DO13", "Documents", "B4", "ACC1" }, { "DO15", "Documents", "C4", null } };

	@TempDir
	Path dir;

	/**
	 * Runs before every test, so the shared Manager exists before any SeiView is built.
	 */
	@BeforeEach
	void start() throws Exception {
		// what TRSuite.start shares with every view
		PresenterDriver.start(Manager::new);
	}

	@Test
	void excelImportWorkItemAndDeliveryPackage() throws Exception {
		// One account: ACC1 with person P1, C1 and document D1, plus the General sheet values.
		File[] files = excel(1);
		File dictionary = files[0];
		File excel = files[1];

		SeiPresenter sei = seiScreen();
		SeiInfoPackPresenter info = presenterOf(sei, "infoPackView");
		// The working directory must be set before the import, which writes below it;
		// work/sei_temp/step is the folder later passed to showImportResult.
		type(info, "workingDirTF", dir.resolve("work").toString());

		// the import as handleImportExcel hands it to the service once the files are chosen
		SEIImportExcelService impService = get(info, "impService");
		// The request is built the way the handler builds it, with the chosen files passed in
		// directly. prepareFolders("step") names the step subfolder, and applyTo runs before run
		// starts the service.
		run(impService, () -> {
			SeiImportRequest request = (SeiImportRequest) call(info, "importRequest", excel, dictionary, "Dict",
					call(info, "createInformationOwner"));
			request.prepareFolders("step");
			request.applyTo(impService);
			return request.stepDir;
		});
		// getValue is read inside fx after run has seen the service stop.
		SEIImportServiceResult imported = fx(impService::getValue);
		// Exactly one account is expected from the one-account workbook; the import errors serve
		// as the failure message.
		assertEquals(1, imported.getAcctList().size(), imported.getErrors().toString());
		assertTrue(imported.getSeiErrors().isEmpty(), messages(imported.getSeiErrors()));
		assertTrue(imported.getErrors().isEmpty(), imported.getErrors().toString());
		// The two empty lists are the extra errors and SEI errors, none in this case; the folder
		// is the step directory the import created.
		call(info, "showImportResult", imported, new ArrayList<String>(), new ArrayList<SEIError>(),
				dir.resolve("work/sei_temp/step").toFile());

		// the work item is saved, the form cleared and the file opened again
		File workItem = dir.resolve("sei.trwi").toFile();
		// saveWork's Boolean result must be TRUE; a failed save makes the reload below
		// meaningless.
		assertEquals(Boolean.TRUE, fx(() -> {
			set(sei, "workFile", workItem);
			return call(sei, "saveWork");
		}));
		TableView<InformationPackage> packages = get(info, "infoPackages_TV");
		fx(() -> {
			// Clearing the form must empty the package table (checked as 0). Loading the work item
			// must bring back one package and fiNoTF "0042", the SE05 value of FIELDS.
			sei.clearForm();
			return null;
		});
		assertEquals(0, (int) fx(() -> packages.getItems().size()));
		assertTrue(fx(() -> sei.loadWork(workItem)));
		assertEquals(1, (int) fx(() -> packages.getItems().size()));
		assertEquals("0042", text(info, "fiNoTF"));

		// the delivery as generateMultipleDeliveryPackage starts it once confirmed
		SEIDeliverGeneratorService expService = get(info, "expService");
		run(expService, () -> {
			// The request comes from the form state that loadWork restored, not from the import
			// result.
			SeiDeliveryRequest request = info.deliveryRequest();
			// as for a licence listed in custIDs
			request.writeELAR = true;
			request.applyTo(expService);
			return null;
		});
		// If getValue is null, the service's exception becomes the failure message.
		assertNotNull(fx(expService::getValue), String.valueOf(fx(expService::getException)));
		assertEquals(List.of(), fx(expService::getValue).getErrors());
		// Exactly one subfolder is expected in sei_upload; the delivery files are looked up inside
		// it.
		File[] uploads = dir.resolve("work/sei_upload").toFile().listFiles();
		assertEquals(1, uploads.length);
		// 2024, 0007 and 0042 are the SE02, SE04 and SE05 values from FIELDS.
		String delivery = "631.3-2024-US-0007-0042-0001";
		assertTrue(new File(uploads[0], delivery + ".zip").isFile());
		assertTrue(new File(uploads[0], "Delivery_Information_Summary.xlsx").isFile());
		// The credential form's DeliveryFileName field must carry the delivery name.
		try (PDDocument form = PDDocument.load(new File(uploads[0], "SEISYS_FATCAInformation_" + delivery + ".pdf"))) {
			assertEquals(delivery, form.getDocumentCatalog().getAcroForm().getField("DeliveryFileName").getValueAsString());
		}
		// the ELAR list: two heading lines, then a line per file with the tax year in column TaxYear
		List<String> elar = Files.readAllLines(new File(uploads[0], "ELAR_REPORT_" + delivery + "/ELAR_REPORT_" + delivery + ".csv").toPath());
		assertEquals("TaxYear", elar.get(1).split(";")[7]);
		assertEquals("2024", elar.get(2).split(";")[7]);
	}

	@Test
	void excelImportTakesTheReportingPeriodFromTheYear() throws Exception {
		// No working directory or files are needed; only the request object is built and
		// inspected.
		SeiInfoPackPresenter info = presenterOf(seiScreen(), "infoPackView");
		type(info, "yearTF", "2024", "reqNoTF", "0007");
		// The files named here are never created; importRequest only builds the request and does
		// not run it.
		SeiImportRequest request = (SeiImportRequest) call(info, "importRequest", new File("data.xlsx"),
				new File("dictionary.xlsx"), "Dict", call(info, "createInformationOwner"));
		// repPeriod's year must follow yearTF, giving 2024 for "2024".
		assertEquals(2024, request.repPeriod.getYear());
	}

	@Test
	void anIndividualAccountNeedsNoAccountType() throws Exception {
		SeiXmlPresenter account = presenterOf(presenterOf(seiScreen(), "infoPackView"), "seiView");
		List<String> errors = new ArrayList<>();
		// isValid runs on the untouched form, so other messages may appear; only the account type
		// message must be absent.
		call(account, "isValid", errors);
		assertFalse(errors.contains("Account Type is not selected."), errors.toString());
	}

	@Test
	void newPersonKeepsThePersonsEntered() throws Exception {
		SeiPersonPresenter persons = presenterOf(presenterOf(seiScreen(), "infoPackView"), "personView");
		fx(() -> {
			// Two persons are set first; after handleNewPerson the count must still be 2, so the
			// persons already entered are kept.
			persons.setPersonTypeData(List.of(new PersonType(), new PersonType()));
			return call(persons, "handleNewPerson");
		});
		assertEquals(2, (int) fx(() -> persons.getPersonData().size()));
	}

	@Test
	void createFromExcelGenerateAddsThePackagesAsTicked() throws Exception {
		// excel(2) gives two accounts, hence two packages. With "Gen FATCA" unticked, each package
		// has an SEI XML file and an empty FATCA path.
		List<InformationPackage> packages = createFromExcel("generateBT");
		assertEquals(2, packages.size());
		for (InformationPackage p : packages) {
			assertTrue(new File(p.getSeiXML()).isFile(), p.getSeiXML());
			assertEquals("", p.getFatcaXML());
		}
	}

	@Test
	void createFromExcelCancelAddsNothing() throws Exception {
		// Ending the dialog with this button must leave the package table empty.
		assertEquals(List.of(), createFromExcel("cancleBT"));
	}

	/**
	 * SEI "Create from excel" with the Excel file of two persons (accounts), "Gen SEI" ticked and
	 * "Gen FATCA" not, ended with the dialog's button; returns the info pack's packages once the
	 * import is done.
	 */
	private List<InformationPackage> createFromExcel(String button) throws Exception {
		File[] files = excel(2);
		// the data dictionary as last chosen in the info pack's Excel import (put back afterwards)
		Preferences prefs = Preferences.userNodeForPackage(SeiInfoPackPresenter.class);
		Map<String, String> stored = new HashMap<>();
		// xlsmFileName is recorded as well, so any value the run writes is put back too.
		for (String key : new String[] { "excelConfigFileName", "sei_isCustomConfig", "xlsmFileName" }) {
			// null records that a key was absent, so the finally block removes it rather than
			// storing a value.
			stored.put(key, prefs.get(key, null));
		}
		try {
			prefs.put("excelConfigFileName", files[0].getPath());
			prefs.putBoolean("sei_isCustomConfig", true);
			SeiPresenter sei = seiScreen();
			SeiInfoPackPresenter info = presenterOf(sei, "infoPackView");
			type(info, "workingDirTF", dir.resolve("work").toString());
			// The handler is started with callLater; the test then waits for the window titled
			// Information Package Creator before it touches excelView.
			callLater(sei, "handleCreateFromExcelPopOver");
			waitForWindow("Information Package Creator");
			SeiExcelPresenter creator = presenterOf(sei, "excelView");
			type(creator, "excelFileTF", files[1].getPath());
			fx(() -> {
				((CheckBox) get(creator, "genSEI")).setSelected(true);
				((CheckBox) get(creator, "genFATCA")).setSelected(false);
				((Button) get(creator, button)).fire();
				return null;
			});
			SEIImportExcelService impService = get(info, "impService");
			// If the button starts no import, isRunning is already false and the table is read at
			// once.
			waitFor(() -> !impService.isRunning());
			TableView<InformationPackage> packages = get(info, "infoPackages_TV");
			// A copy of the table items is returned, so later changes to the table do not change
			// the test's list.
			return fx(() -> new ArrayList<>(packages.getItems()));
		} finally {
			// Restores each recorded key as it was before the test, removing the ones that were
			// absent.
			stored.forEach((key, value) -> {
				if (value == null) {
					prefs.remove(key);
				} else {
					prefs.put(key, value);
				}
			});
		}
	}

	private static SeiPresenter seiScreen() throws Exception {
		// Each call builds a new SeiView, so every test gets its own presenters.
		return fx(() -> {
			SeiView view = new SeiView();
			view.getView();
			return (SeiPresenter) view.getPresenter();
		});
	}

	/**
	 * The data dictionary of FIELDS and an Excel file with that many accounts ACC1, ACC2, ..., each
	 * with its person and PDF document.
	 */
	private File[] excel(int accounts) throws Exception {
		// One single-page PDF, shared by every document row.
		File pdf = dir.resolve("doc.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(pdf);
		}
		File dictionary = dir.resolve("dictionary.xlsx").toFile();
		File excel = dir.resolve("data.xlsx").toFile();
		try (Workbook dict = new XSSFWorkbook(); Workbook data = new XSSFWorkbook()) {
			int row = 3;
			for (String[] f : FIELDS) {
				CellReference ref = new CellReference(f[2]);
				put(dict, "Dict", "C" + row, f[0]);
				put(dict, "Dict", "G" + row, "YES");
				put(dict, "Dict", "H" + row, f[1]);
				put(dict, "Dict", "I" + row, CellReference.convertNumToColString(ref.getCol()));
				put(dict, "Dict", "J" + row++, String.valueOf(ref.getRow() + 1));
				// General values are written once; the others are written once per account, going
				// down from the listed cell. Null values get only a dictionary row. IDs matching
				// (ACC|P|C|D)1 are renumbered, so at i = 1 "ACC1" in A4 becomes "ACC2" in A5,
				// while values like "SEI501;SEI504" or "1" stay as they are.
				for (int i = 0; f[3] != null && i < ("General".equals(f[1]) ? 1 : accounts); i++) {
					put(data, f[1], new CellReference(ref.getRow() + i, ref.getCol()).formatAsString(),
							f[3].matches("(ACC|P|C|D)1") ? f[3].replace("1", String.valueOf(i + 1)) : f[3]);
				}
			}
			for (int i = 0; i < accounts; i++) {
				// The PDF path fills Documents column C for each account, the cell the dictionary
				// maps DO15 to; its FIELDS value is null for that reason.
				put(data, "Documents", "C" + (4 + i), pdf.getPath());
			}
			write(dict, dictionary);
			write(data, excel);
		}
		// Callers rely on this order: index 0 is the dictionary, index 1 the data workbook.
		return new File[] { dictionary, excel };
	}

	@Test
	void poolReportExtractorWritesEnclosureIntoChosenFolder() throws Exception {
		// A minimal pool report built with the JAXB types, saved as pool.xml in dir, the folder
		// the extractor is pointed at below.
		FATCAOECD pool = new FATCAOECD();
		pool.setVersion("2.0");
		MessageSpecType spec = new MessageSpecType();
		spec.setMessageRefId("POOLMSG1");
		spec.setReportingPeriod(DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-12-31"));
		pool.setMessageSpec(spec);
		FatcaType fatca = new FatcaType();
		CorrectableReportOrganisationType fi = new CorrectableReportOrganisationType();
		NameOrganisationType name = new NameOrganisationType();
		name.setValue("Bank AG");
		fi.getName().add(name);
		fatca.setReportingFI(fi);
		CorrectablePoolReportType report = new CorrectablePoolReportType();
		DocSpecType docSpec = new DocSpecType();
		docSpec.setDocRefId("POOLDOC1");
		docSpec.setDocTypeIndic(FatcaDocTypeIndicEnumType.FATCA_1);
		report.setDocSpec(docSpec);
		report.setAccountCount(BigInteger.valueOf(3));
		// Takes the enum's first constant, whichever it is; the test does not check this value.
		report.setAccountPoolReportType(FatcaAcctPoolReportTypeEnumType.values()[0]);
		MonAmntType balance = new MonAmntType();
		balance.setValue(new BigDecimal("12.5"));
		balance.setCurrCode(CurrCodeType.USD);
		report.setPoolBalance(balance);
		FatcaType.ReportingGroup group = new FatcaType.ReportingGroup();
		group.getPoolReport().add(report);
		fatca.getReportingGroup().add(group);
		pool.getFATCA().add(fatca);
		new Fatca2Utils().saveFatcaOECD(pool, dir.resolve("pool.xml").toFile(), new ArrayList<>());

		fx(() -> {
			PoolExtractorView view = new PoolExtractorView();
			view.getView();
			Object extractor = view.getPresenter();
			((TextField) get(extractor, "poolReportFolderTF")).setText(dir.toString());
			((TextField) get(extractor, "excelFileTF")).setText("enclosure");
			// The name is typed without an extension; the test expects the result as
			// enclosure.xlsx in the same folder as the pool reports.
			return call(extractor, "handleGenerateClick");
		});

		try (Workbook enclosure = WorkbookFactory.create(dir.resolve("enclosure.xlsx").toFile())) {
			// Row 1, the second row, is the first data row; cells 1, 15 and 16 are expected to
			// hold the FI name, MessageRefId and DocRefId of the saved report.
			Row row = enclosure.getSheet("Pooled reporting").getRow(1);
			assertEquals("Bank AG", row.getCell(1).getStringCellValue());
			assertEquals("POOLMSG1", row.getCell(15).getStringCellValue());
			assertEquals("POOLDOC1", row.getCell(16).getStringCellValue());
		}
	}

	@Test
	void deliverySummaryKeepsAPackageWithoutAccounts() throws Exception {
		// Both packages have only a file name and no accounts; the second appearing in row 3 shows
		// the first one was neither dropped nor spread over extra rows.
		DeliveryPackageInfo first = new DeliveryPackageInfo();
		first.setFilename("first.zip");
		DeliveryPackageInfo second = new DeliveryPackageInfo();
		second.setFilename("second.zip");
		File summary = dir.resolve("summary.xlsx").toFile();
		assertTrue(new SeiXlsm().writeDeliveryPackageSummary(summary.getPath(), List.of(first, second)));

		try (Workbook wb = WorkbookFactory.create(summary)) {
			Sheet sheet = wb.getSheet("DeliveryInfo");
			// Row and cell indices are zero-based: rows 2 and 3 in the third column.
			assertEquals("first.zip", sheet.getRow(2).getCell(2).getStringCellValue());
			assertEquals("second.zip", sheet.getRow(3).getCell(2).getStringCellValue());
		}
	}

	private static void put(Workbook wb, String sheet, String cell, String value) {
		// Existing sheets and rows are reused, because several cells share a row and creating the
		// row again would replace it and lose the cells already written.
		Sheet s = wb.getSheet(sheet) == null ? wb.createSheet(sheet) : wb.getSheet(sheet);
		CellReference ref = new CellReference(cell);
		Row row = s.getRow(ref.getRow()) == null ? s.createRow(ref.getRow()) : s.getRow(ref.getRow());
		row.createCell(ref.getCol()).setCellValue(value);
	}

	private static void write(Workbook wb, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
	}

	private static String messages(List<SEIError> errors) {
		StringBuilder text = new StringBuilder();
		// One line per error, used as an assertion message.
		errors.forEach(e -> text.append(e.getMesssageForGUI()).append('\n'));
		return text.toString();
	}

	/** Prepares and starts the service on the FX thread and waits until it is done. */
	private static void run(Service<?> service, Callable<?> prepare) throws Exception {
		fx(() -> {
			// JavaFX Service.start works only in the READY state, so reset lets a service that has
			// already run be started again.
			service.reset();
			prepare.call();
			service.start();
			return null;
		});
		// Polls outside fx until the service stops; its value and exception are then read by the
		// caller.
		waitFor(() -> !service.isRunning());
	}
}
