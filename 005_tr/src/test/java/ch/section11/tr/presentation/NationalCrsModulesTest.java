/*
 * Drives the MO, CN and CW CRS screens through PresenterDriver, which types into fields, calls
 * handlers and reads fields by name, runs screen work on the FX thread with fx, and polls for
 * asynchronous results with waitFor. Each test starts from the driver set up in start(). Tests
 * that read dialogs restart it with PresenterDriver.start() and keep the DialogRecordingManager it
 * returns. MO and CN work items are built in code and marshalled with JAXB so that loadWork reads
 * them from a file, while the CW data is typed into the forms. Exports are checked against the
 * bundled schemas, and delivery packages are checked by their output files. The MO delivery tests
 * point user.home at the temporary folder and restore it in a finally block.
 */
package ch.section11.tr.presentation;

import static ch.section11.tr.PresenterDriver.KEY_PASSWORD;
import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.keyMaterial;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static ch.section11.tr.PresenterDriver.show;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.Manager;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crs.cn.AccountHolderTypeEnumType;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.AccountTreatmentType;
import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.CNCRSUtils;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MessageTypeEnumType;
import ch.section11.tr.crs.cw.CWUtils;
import ch.section11.tr.crs.mo.MOUtils;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.FatcaFilerCategoryEnumType;
import ch.section11.tr.cw.t.TINType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.OECDNameTypeEnumType;
import ch.section11.tr.model.main.CN_CRS_WorkingItem;
import ch.section11.tr.model.main.MoCrsWorkingItem;
import ch.section11.tr.presentation.cn.CncrsView;
import ch.section11.tr.presentation.cw.cwcrs.CwCrsPresenter;
import ch.section11.tr.presentation.mocrs.MoCrsView;
import ch.section11.tr.presentation.mocrsdelivery.MoCrsDeliveryView;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;

import javax.xml.bind.JAXBContext;
import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The national CRS modules as their screens run them: MO opens a work item, exports the return and
 * builds the delivery package (validated, signed, compressed, encrypted, key wrapped, zipped); CN
 * keeps its export valid after an account report (no opening FI, no Chinese name) is stored back through
 * the account form; CW takes a reporting FI and two account reports through its forms, saves and reopens
 * the work item twice (still one reporting FI) and exports valid FC XML 2.2.
 */
@ExtendWith(PresenterDriver.class)
class NationalCrsModulesTest {

	/**
	 * One name is used throughout the MO tests: it is the MessageRefId given to the message spec,
	 * the export file name, the expected upload zip name, and the two entry names inside that zip.
	 */
	private static final String MO_MESSAGE_REF_ID = "2024MO000000000001";

	/**
	 * JUnit creates a new folder for each test. It holds the work items, exports, key pairs and
	 * output folders, and it is also used as user.home in the MO delivery tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Starts the driver with a plain Manager. Tests that need recorded dialogs call
	 * PresenterDriver.start() again and use the manager it returns.
	 */
	@BeforeEach
	void start() throws Exception {
		// what TRSuite.start shares with every view
		PresenterDriver.start(Manager::new);
	}

	/** A MO return of the FI "Bank of Macao" with one account report per account number. */
	private static MOAEOI moReport(String... accounts) throws Exception {
		MacaoUtils macaoUtils = new MacaoUtils();
		MOUtils moUtils = new MOUtils();
		// Sending id "AB12345", reporting period "2024" and the ref id go into the message spec;
		// the contact and the empty list fill the remaining arguments. The timestamp is then set
		// explicitly on the returned spec.
		MessageSpecType spec = macaoUtils.generateMessageTypeSpec("AB12345", "Bank of Macao", CrsMessageTypeIndicEnumType.CRS_701,
				MO_MESSAGE_REF_ID, "2024", null, "Contact 123", new ArrayList<>());
		spec.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar("2025-03-01T10:00:00"));
		MOAEOI report = new MOAEOI();
		report.setVersion(new BigDecimal("1.3"));
		report.setMessageSpec(spec);
		// Both the body and its ReportingGroup are created first, because the loop reaches the
		// account list through getCrsBody().getReportingGroup().
		report.setCrsBody(new ch.section11.tr.mo.CrsBodyType());
		report.getCrsBody().setReportingGroup(new ch.section11.tr.mo.CrsBodyType.ReportingGroup());
		// Each account number gives one new report with DocTypeIndic OECD_1 and DocRefId "MO2024-"
		// plus the number. For example, "ACC-1" gives "MO2024-ACC-1", so distinct account numbers
		// give distinct DocRefIds. Every report has a balance of 1000.00 USD, an individual holder
		// Ana Lei with TIN 123456789 issued by CH, an address in MO and residence CH.
		for (String account : accounts) {
			DocSpecType docSpec = new DocSpecType();
			docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
			docSpec.setDocRefId("MO2024-" + account);
			MonAmntType balance = new MonAmntType();
			balance.setValue(new BigDecimal("1000.00"));
			balance.setCurrCode(CurrCodeType.USD);
			report.getCrsBody().getReportingGroup().getAccountReport().add(macaoUtils.generateCorrectableAccountReportType(balance,
					account, docSpec, null, null,
					moUtils.generatePersonPartyType(null, Collections.singletonList(moUtils.generateCrsTinType("123456789", "CH")),
							"Rua 1, Macao", null, CountryCodeType.MO,
							moUtils.generateNamePersonType("Ana", null, "Lei", null, OECDNameTypeEnumType.OECD_202, null, null, null,
									null, null),
							CountryCodeType.CH),
					null, null, AcctNumberTypeEnumType.OECD_605, false, false, false, null));
		}
		return report;
	}

	@Test
	void moWorkItemExportAndDeliveryPackage() throws Exception {
		MoCrsWorkingItem item = new MoCrsWorkingItem();
		// The report is wrapped in a work item and written as .trwi XML, so the screen loads it
		// exactly as it would load a saved file.
		item.setAEOIReport(moReport("ACC-1"));
		File workItem = dir.resolve("mo.trwi").toFile();
		JAXBContext.newInstance(MoCrsWorkingItem.class).createMarshaller().marshal(item, workItem);

		// the delivery tab keeps its settings in the user's configuration folder
		String home = System.getProperty("user.home");
		// The saved value is restored in the finally block, so later tests see the real home
		// folder again.
		System.setProperty("user.home", dir.toString());
		try {
			Object mo = show(MoCrsView::new);
			// loadWork answers Boolean.TRUE when the work item was read into the screen.
			assertEquals(Boolean.TRUE, call(mo, "loadWork", workItem));
			File xml = dir.resolve(MO_MESSAGE_REF_ID + ".xml").toFile();
			call(mo, "exportReport", xml);
			// The export finishes asynchronously. The test therefore polls the details area until
			// it reports no errors, and only then reads the file.
			waitFor(() -> text(mo, "detailsArea").startsWith("No Errors during export"));
			// The schema is given both as a classpath resource and as a file path. The result must
			// be valid against MO schema 1.3.
			assertTrue(new ValidateXMLCmd().invoke(xml.getPath(), "/ch/section11/tr/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd",
					"resources/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd", new ArrayList<>()).isValid());

			// the delivery tab as handleStartArchiveClick runs it with all steps
			Object delivery = presenterOf(mo, "deliveryView");
			// keyMaterial creates a named key pair in the folder: index 0 goes to private-key
			// fields and index 1 to public-key fields. In this test the FI private and public keys
			// are the sender's, and the FSB public key is the recipient's.
			File[] fi = keyMaterial(dir.toFile(), "fi");
			File[] fsb = keyMaterial(dir.toFile(), "fsb");
			File out = Files.createDirectories(dir.resolve("out")).toFile();
			// Name/value pairs: the payload to pack, the working folders (both set to "out"), the
			// three key files, and the password of the private key.
			type(delivery, "pathToPayloadXMLTF", xml.getPath(), "transWorkingDirTF", out.getPath(), "workingDirTF", out.getPath(),
					"pathToPrivateKeyTF", fi[0].getPath(), "pathToPublicKeyTF", fi[1].getPath(), "pathToFSBPublicKeyTF",
					fsb[1].getPath(), "privKeyPWF", KEY_PASSWORD);
			// Everything happens in one FX call: the configuration is saved, version 1.3 is
			// chosen, steps 1 to 5 and step 8 are ticked (steps 6 and 7 stay unticked), and the
			// archive run is started.
			fx(() -> {
				call(delivery, "saveConfig");
				((javafx.scene.control.ComboBox<String>) get(delivery, "moVersionCB")).getSelectionModel().select("1.3");
				for (String step : new String[] { "step1_validateXML", "step2_signXML", "step3_compressXML", "step4_encryptXML",
						"step5_encryptAES", "step8_createZIP" }) {
					((CheckBox) get(delivery, step)).setSelected(true);
				}
				return call(delivery, "handleStartArchiveClick");
			});
			// Where the run places the package, derived from the message ref id.
			File zip = new File(out, "upload/" + MO_MESSAGE_REF_ID + ".zip");
			// The payload appears under out/processed when the run is finished, so the zip is
			// opened only after that.
			waitFor(() -> new File(out, "processed/" + xml.getName()).isFile());
			try (ZipFile transmission = new ZipFile(zip)) {
				// Exactly two entries are expected: the encrypted payload named after the ref id,
				// and the wrapped key under the same name plus "_Key".
				assertEquals(2, transmission.size());
				assertTrue(transmission.getEntry(MO_MESSAGE_REF_ID) != null);
				assertTrue(transmission.getEntry(MO_MESSAGE_REF_ID + "_Key") != null);
			}
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void moFsbResponseExtractedAndWrongSignerReported() throws Exception {
		// Restarts the driver with a recording manager whose dialogs are read in the assertions
		// below.
		DialogRecordingManager manager = PresenterDriver.start();
		File xml = dir.resolve(MO_MESSAGE_REF_ID + ".xml").toFile();
		ArrayList<String> errors = new ArrayList<>();
		// The two-account return is written directly by MacaoUtils, without the screen. Any export
		// errors appear in the failure message.
		assertTrue(new MacaoUtils().exportPayload(moReport("ACC-1", "ACC-2"), xml, errors), errors.toString());
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
		try {
			// the FSB packs its response for the FI with the screen's delivery steps, roles swapped
			Object delivery = show(MoCrsDeliveryView::new);
			// Roles are swapped compared with the FI upload: the FSB key pair signs, and the FI
			// public key sits in the FSB public key field as the recipient.
			File[] fi = keyMaterial(dir.toFile(), "fi");
			File[] fsb = keyMaterial(dir.toFile(), "fsb");
			File out = Files.createDirectories(dir.resolve("out")).toFile();
			type(delivery, "pathToPayloadXMLTF", xml.getPath(), "transWorkingDirTF", out.getPath(), "workingDirTF", out.getPath(),
					"pathToPrivateKeyTF", fsb[0].getPath(), "pathToPublicKeyTF", fsb[1].getPath(), "pathToFSBPublicKeyTF",
					fi[1].getPath(), "privKeyPWF", KEY_PASSWORD);
			// Unlike the upload test, step1_validateXML is not ticked here.
			select(delivery, "step2_signXML", "step3_compressXML", "step4_encryptXML", "step5_encryptAES", "step8_createZIP");
			call(delivery, "saveConfig");
			call(delivery, "handleStartArchiveClick");
			File response = new File(out, "upload/" + MO_MESSAGE_REF_ID + ".zip");
			waitFor(() -> new File(out, "processed/" + xml.getName()).isFile());

			// the FI extracts it with its private key; a certificate other than the signer's is reported
			File responseDir = Files.createDirectories(dir.resolve("response")).toFile();
			// For extraction, the response zip and output folder are given, the FI private key
			// unwraps the key, and the public key of a third pair named "other" is set as the
			// expected signer.
			type(delivery, "pathToFSBResponseTF", response.getPath(), "responseOutputDirTF", responseDir.getPath(),
					"pathToPrivateKeyTF", fi[0].getPath(), "pathToFSBPublicKeyTF", keyMaterial(dir.toFile(), "other")[1].getPath());
			// select only ticks boxes, so the packing boxes ticked above stay ticked.
			select(delivery, "step1_unzip", "step3_decryptAESKey", "step4_senderPayload", "step5_unzipPayload",
					"step6_validateSignature");
			call(delivery, "handleStartExtractFSBResponseClick");
			// With the wrong certificate the signature check fails and the transcript says "is NOT
			// valid".
			assertTrue(text(delivery, "transDetailsArea").contains("is NOT valid"), text(delivery, "transDetailsArea"));
			// The dialogs of the failed run are cleared, so the message of the next assertion
			// shows only the second run's dialogs.
			manager.dialogs.clear();
			File extracted = new File(responseDir, MO_MESSAGE_REF_ID + ".xml");
			// After a failed signature check, no payload is written to the response folder.
			assertFalse(extracted.exists());

			// Only the expected signer changes to the real FSB public key; every other field keeps
			// what was typed for the first extraction.
			type(delivery, "pathToFSBPublicKeyTF", fsb[1].getPath());
			call(delivery, "handleStartExtractFSBResponseClick");
			assertTrue(text(delivery, "transDetailsArea").startsWith("FSB response extracted"), manager.dialogs.toString());
			// The extracted payload loads back with both account reports, ACC-1 and ACC-2.
			assertEquals(2, new MacaoUtils().loadMOAEOIFile(extracted, errors).getCrsBody().getReportingGroup().getAccountReport()
					.size());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	/**
	 * Ticks the named check boxes on the FX thread. It never clears a box, so boxes ticked earlier
	 * stay ticked.
	 */
	private static void select(Object presenter, String... checkBoxes) throws Exception {
		fx(() -> {
			for (String checkBox : checkBoxes) {
				((CheckBox) get(presenter, checkBox)).setSelected(true);
			}
			return null;
		});
	}

	@Test
	void cnAccountStoredThroughTheFormStaysValid() throws Exception {
		// The CN account is built with CNCRSUtils: number "6222000000000001", 5000.00 CNY,
		// treatment P, and an individual Wei Zhang with a CN TIN and CN residence. Its DocSpec is
		// R_1 with its own DocRefId. The errors list collects generator messages and is not
		// asserted.
		CNCRSUtils cnUtils = new CNCRSUtils();
		ArrayList<String> errors = new ArrayList<>();
		ch.section11.tr.crs.cn.DocSpecType docSpec = new ch.section11.tr.crs.cn.DocSpecType();
		docSpec.setDocTypeIndic(DocTypeIndicEnumType.R_1);
		docSpec.setDocRefId("FI0000000000001-2024-0001");
		ch.section11.tr.crs.cn.MonAmntType balance = new ch.section11.tr.crs.cn.MonAmntType();
		balance.setValue(new BigDecimal("5000.00"));
		balance.setCurrCode(ch.section11.tr.crs.cn.CurrCodeType.CNY);
		AccountReportType account = cnUtils.generateAccountReportType("6222000000000001", balance, false, true,
				AccountTreatmentType.P, null,
				cnUtils.generatePersonPartyType(
						Collections.singletonList(cnUtils.generateINType("110101198005010011", ch.section11.tr.crs.cn.CountryCodeType.CN, "TIN")),
						"1 Main Street, Beijing", null, null, null,
						cnUtils.generateNamePersonType("Wei", null, "Zhang", null, null, null, null, null, null, null, null),
						ch.section11.tr.crs.cn.CountryCodeType.CN, null, null, null, null,
						Collections.singletonList(ch.section11.tr.crs.cn.CountryCodeType.CN), null, null, null, null),
				null, null, docSpec, AccountHolderTypeEnumType.CRS_102, null, errors);
		CNCRS report = new CNCRS();
		report.setVersion("1.0");
		// Header values: sender "REP01", the FI id, message type CRS_701, a message ref id and the
		// period end "2024-12-31".
		report.setMessageHeader(cnUtils.generateMessageHeader("REP01", "FI0000000000001", MessageTypeEnumType.CRS_701,
				"REFI0000000000012025P00000001", "2024-12-31", errors));
		CNCRS.ReportingGroup group = new CNCRS.ReportingGroup();
		group.getAccountReport().add(account);
		report.getReportingGroup().add(group);
		CN_CRS_WorkingItem item = new CN_CRS_WorkingItem();
		item.setCNCRSReport(report);
		File workItem = dir.resolve("cn.trwi").toFile();
		// Written as a .trwi work item, so loadWork reads it as it would a saved file.
		JAXBContext.newInstance(CN_CRS_WorkingItem.class).createMarshaller().marshal(item, workItem);

		Object cn = show(CncrsView::new);
		assertEquals(Boolean.TRUE, call(cn, "loadWork", workItem));
		// the first account is shown in the form and stored back with its button
		Object accounts = presenterOf(cn, "acctReportView");
		// The first row is selected so the form shows it, and handleAddAccountClick stores it
		// back. This round trip through the form is what the export that follows has to survive.
		fx(() -> {
			((TableView<?>) get(accounts, "accountReports")).getSelectionModel().select(0);
			return call(accounts, "handleAddAccountClick");
		});
		File xml = dir.resolve("cn.xml").toFile();
		call(cn, "exportReport", xml);
		// "rrors during" matches both "No Errors during" and "Errors during", so the wait also
		// ends when the export fails. The assertion after it then shows the text.
		waitFor(() -> text(cn, "detailsArea").contains("rrors during"));
		assertTrue(text(cn, "detailsArea").startsWith("No Errors during export"), text(cn, "detailsArea"));
	}

	@Test
	void cwWorkItemThroughTheFormsExportsValidFcXml() throws Exception {
		DialogRecordingManager manager = PresenterDriver.start();
		// the module as the suite window holds it
		CwCrsPresenter cw = show(() -> {
			manager.getCWParent();
			return get(manager, "cw");
		});
		Object repFi = presenterOf(cw, "corrOrgaView");
		Object accounts = presenterOf(cw, "acctReportView");
		fx(() -> {
			// Message header: sending FI, transmitting and receiving country CW, and the period.
			// handleMessageRefUpdateClick is called after these are filled.
			type(cw, "sendingFI_GIINTF", "123456789", "transmittingCountryCd_TF", "CW", "receivingCountryCd_TF", "CW",
					"reportingPeriodTF", "2024-12-31");
			PresenterDriver.<ComboBox<ch.section11.tr.crs3.CrsMessageTypeIndicEnumType>>get(cw, "messageTypeCombo")
					.setValue(ch.section11.tr.crs3.CrsMessageTypeIndicEnumType.CRS_701);
			call(cw, "handleMessageRefUpdateClick");
			type(repFi, "fiNameTF", "Bank of Curacao", "reportingFI_IN_TF", "123456789", "reportingFI_IN_issuedByTF", "CW",
					"reportingFIResCountryCd_TF", "CW", "addressTF", "Breedestraat 1, Willemstad", "reportingFICountryCd_TF", "CW");
			// Filer category FATCA_601 and organisation type REPORTING_FI are chosen before the FI
			// is added to its table.
			PresenterDriver.<ComboBox<FatcaFilerCategoryEnumType>>get(repFi, "filerTypeCombo").setValue(FatcaFilerCategoryEnumType.FATCA_601);
			PresenterDriver.<ComboBox<CorrectOrgaTypeEnum>>get(repFi, "orgaTypeCombo").setValue(CorrectOrgaTypeEnum.REPORTING_FI);
			call(repFi, "handleAddReportingFI");
			// opening the account tab hands the reporting FIs on
			PresenterDriver.<TabPane>get(cw, "tabPane").getSelectionModel().select(PresenterDriver.<Tab>get(cw, "acctRepTab"));
			// After the tab switch the combo lists the added FI, and index 0 selects it for the
			// first account.
			PresenterDriver.<ComboBox<?>>get(accounts, "repFICombo").getSelectionModel().select(0);
			// First account holder: number CW-ACC-1, a US address, TIN and residence, and a
			// balance of 2500 USD.
			type(accounts, "acctHoldAccountNumberTF", "CW-ACC-1", "acctHoldNameTF", "Martina", "acctHoldFirstNameTF", "Maria",
					"acctHoldAddressTF", "Main Street 5, Miami", "acctHoldCountryCodeTF", "US", "acctHoldTinTF", "123-45-6789",
					"acctHoldTinIssuedByTF", "US", "acctHoldResCountryCode", "US", "acctHoldAccountBalanceTF", "2500",
					"acctHoldAccountBalanceCurTF", "USD");
			call(accounts, "handleAddAccountClick");
			// The FI is selected again before the second account instead of relying on the
			// selection left by the first add.
			PresenterDriver.<ComboBox<?>>get(accounts, "repFICombo").getSelectionModel().select(0);
			type(accounts, "acctHoldAccountNumberTF", "CW-ACC-2", "acctHoldNameTF", "Jansen", "acctHoldFirstNameTF", "Pieter",
					"acctHoldAddressTF", "Ocean Drive 7, Miami", "acctHoldCountryCodeTF", "US", "acctHoldTinTF", "987-65-4321",
					"acctHoldTinIssuedByTF", "US", "acctHoldResCountryCode", "US", "acctHoldAccountBalanceTF", "1200",
					"acctHoldAccountBalanceCurTF", "USD");
			return call(accounts, "handleAddAccountClick");
		});
		// Both accounts must be in the table; the holder details area is shown if they are not.
		assertEquals(2, fx(() -> PresenterDriver.<TableView<?>>get(accounts, "accountReports").getItems().size()),
				text(accounts, "accountHolderDetailsArea"));

		// Save work, Open work into the cleared module, and again: the reporting FI, stored in the
		// work item's REPORTING_FIS and in the message body, comes back once each time
		File work = dir.resolve("cw.xml").toFile();
		// Two save/open rounds. Each one saves to the same file, clears the form and loads again,
		// so a second load would show any duplication of the reporting FI that the first round
		// introduced.
		for (int round = 1; round <= 2; round++) {
			fx(() -> {
				// handleSaveWork writes to this field, and loadWork is later called without a file
				// argument.
				PresenterDriver.set(cw, "workFile", work);
				call(cw, "handleSaveWork");
				cw.clearForm();
				return null;
			});
			String saved = new String(Files.readAllBytes(work.toPath()), "UTF-8");
			// With limit -1, split keeps trailing empty parts, so the number of parts minus one is
			// the number of tags even when a tag ends the text. For example, one tag gives 2
			// parts, which yields 1.
			assertEquals(1, saved.split("<REPORTING_FIS>", -1).length - 1, "round " + round + ":\n" + saved);
			assertEquals(Boolean.TRUE, call(cw, "loadWork"));
			// After the load, the FI table must hold one row and the account table two, in both
			// rounds.
			assertEquals(1, fx(() -> PresenterDriver.<TableView<?>>get(repFi, "repFIsTable").getItems().size()),
					"round " + round);
			assertEquals(2, fx(() -> PresenterDriver.<TableView<?>>get(accounts, "accountReports").getItems().size()),
					"round " + round);
		}

		File xml = dir.resolve("cw-export.xml").toFile();
		call(cw, "exportReport", xml);
		waitFor(() -> text(cw, "detailsArea").contains("rrors during"));
		assertTrue(text(cw, "detailsArea").startsWith("No Errors during export"), text(cw, "detailsArea") + manager.dialogs);
		ArrayList<String> errors = new ArrayList<>();
		// The export must validate against FC XML 2.2; schema errors are collected in errors and
		// shown on failure.
		assertTrue(new ValidateXMLCmd().invoke(xml.getPath(), "/ch/section11/tr/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd",
				"resources/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd", errors).isValid(), errors.toString());
		// Reading the export back shows that the first account report of the first message body is
		// still CW-ACC-1, so the entry order is kept.
		FATCACRS exported = new CWUtils().importPayload(xml, 128, errors);
		assertEquals("CW-ACC-1", exported.getMessageBody().get(0).getReportingGroup().getAccountReport().get(0)
				.getAccountNumber().getValue());
	}

	@Test
	void cwWorkItemKeepsItsNilReport() throws Exception {
		// Same module setup as above. A single reporting FI is entered, and then one nil report
		// for it is added on the nil report tab.
		DialogRecordingManager manager = PresenterDriver.start();
		CwCrsPresenter cw = show(() -> {
			manager.getCWParent();
			return get(manager, "cw");
		});
		Object repFi = presenterOf(cw, "corrOrgaView");
		Object nils = presenterOf(cw, "nilReportView");
		fx(() -> {
			type(repFi, "fiNameTF", "Bank of Curacao", "reportingFI_IN_TF", "123456789", "reportingFI_IN_issuedByTF", "CW",
					"reportingFIResCountryCd_TF", "CW", "addressTF", "Breedestraat 1, Willemstad", "reportingFICountryCd_TF", "CW");
			PresenterDriver.<ComboBox<FatcaFilerCategoryEnumType>>get(repFi, "filerTypeCombo").setValue(FatcaFilerCategoryEnumType.FATCA_601);
			PresenterDriver.<ComboBox<CorrectOrgaTypeEnum>>get(repFi, "orgaTypeCombo").setValue(CorrectOrgaTypeEnum.REPORTING_FI);
			call(repFi, "handleAddReportingFI");
			PresenterDriver.<TabPane>get(cw, "tabPane").getSelectionModel().select(PresenterDriver.<Tab>get(cw, "nilRepTab"));
			// Index 0 is the FI just added, as listed after the nil report tab is opened.
			PresenterDriver.<ComboBox<?>>get(nils, "repFICombo").getSelectionModel().select(0);
			return call(nils, "handleAddNilClick");
		});

		// Save work, then Open work into the cleared module: the nil report comes back
		File work = dir.resolve("cw-nil.xml").toFile();
		// Save, clear and open again: the one nil report must come back in the nilReports table.
		fx(() -> {
			PresenterDriver.set(cw, "workFile", work);
			call(cw, "handleSaveWork");
			cw.clearForm();
			return null;
		});
		assertEquals(Boolean.TRUE, call(cw, "loadWork"));
		assertEquals(1, fx(() -> PresenterDriver.<TableView<?>>get(nils, "nilReports").getItems().size()));
	}

	@Test
	void cwReportingFiKeepsTheInsOfItsInList() throws Exception {
		DialogRecordingManager manager = PresenterDriver.start();
		CwCrsPresenter cw = show(() -> {
			manager.getCWParent();
			return get(manager, "cw");
		});
		Object repFi = presenterOf(cw, "corrOrgaView");
		// The IN list belongs to a nested presenter of the reporting FI form. Here the FI's single
		// IN field is left empty and the INs go into that list.
		Object ins = presenterOf(repFi, "generalInView");
		CorrectableOrganisationPartyType added = fx(() -> {
			type(repFi, "fiNameTF", "Bank of Curacao", "reportingFIResCountryCd_TF", "CW", "addressTF", "Breedestraat 1, Willemstad",
					"reportingFICountryCd_TF", "CW");
			// Two INs are added to the list in order: 123456789 issued by CW, then 987654321
			// issued by US.
			type(ins, "tinTF", "123456789", "issuedUnitTF", "CW");
			call(ins, "handleAddtoListClick");
			type(ins, "tinTF", "987654321", "issuedUnitTF", "US");
			call(ins, "handleAddtoListClick");
			// closing the IN list popover locks the IN field with its placeholder
			call(repFi, "setButtonStyleClass", get(repFi, "showGeneralTinBut"), ins);
			call(repFi, "handleAddReportingFI");
			return PresenterDriver.<TableView<CorrectableOrganisationPartyType>>get(repFi, "repFIsTable").getItems().get(0);
		});
		// The stored FI must carry both INs in the order they were listed.
		assertEquals(Arrays.asList("123456789", "987654321"),
				added.getTIN().stream().map(TINType::getValue).collect(Collectors.toList()));
	}

	@Test
	void cwReportingFiWithSeveralInsKeepsThemOnUpdate() throws Exception {
		CWUtils cwUtils = new CWUtils();
		// The party is built directly with two TINs (CW, then US) and filer category FATCA_601,
		// without the form.
		CorrectableOrganisationPartyType party = cwUtils.createCorrectableOrganisationPartyType("Bank of Curacao",
				ch.section11.tr.fatcaxml2.CountryCodeType.CW,
				Arrays.asList(cwUtils.createTINType("123456789", ch.section11.tr.fatcaxml2.CountryCodeType.CW),
						cwUtils.createTINType("987654321", ch.section11.tr.fatcaxml2.CountryCodeType.US)),
				"Breedestraat 1, Willemstad", null, ch.section11.tr.fatcaxml2.CountryCodeType.CW, null, null, null,
				FatcaFilerCategoryEnumType.FATCA_601, null);
		// Only the reporting FI view is shown here, without the CW module around it.
		Object repFi = show(ch.section11.tr.presentation.cwrepfi.CwRepFiView::new);
		fx(() -> {
			// The table is filled with the party, its row is selected, and handleAddReportingFI is
			// called. The assertion then reads the passed-in party, so it sees whatever this call
			// leaves in that object.
			call(repFi, "setPeportingFIs", Collections.singletonList(party));
			PresenterDriver.<TableView<?>>get(repFi, "repFIsTable").getSelectionModel().select(0);
			return call(repFi, "handleAddReportingFI");
		});
		assertEquals(Arrays.asList("123456789", "987654321"),
				party.getTIN().stream().map(TINType::getValue).collect(Collectors.toList()));
	}

	@Test
	void cwAccountReportKeepsTheOwnersOfItsOwnerList() throws Exception {
		DialogRecordingManager manager = PresenterDriver.start();
		CwCrsPresenter cw = show(() -> {
			manager.getCWParent();
			return get(manager, "cw");
		});
		Object repFi = presenterOf(cw, "corrOrgaView");
		Object accounts = presenterOf(cw, "acctReportView");
		Object owners = presenterOf(accounts, "accountHolderSubstOwnerView");
		CorrectableAccountReportType report = fx(() -> {
			type(repFi, "fiNameTF", "Bank of Curacao", "reportingFI_IN_TF", "123456789", "reportingFI_IN_issuedByTF", "CW",
					"reportingFIResCountryCd_TF", "CW", "addressTF", "Breedestraat 1, Willemstad", "reportingFICountryCd_TF", "CW");
			PresenterDriver.<ComboBox<FatcaFilerCategoryEnumType>>get(repFi, "filerTypeCombo").setValue(FatcaFilerCategoryEnumType.FATCA_601);
			PresenterDriver.<ComboBox<CorrectOrgaTypeEnum>>get(repFi, "orgaTypeCombo").setValue(CorrectOrgaTypeEnum.REPORTING_FI);
			call(repFi, "handleAddReportingFI");
			PresenterDriver.<TabPane>get(cw, "tabPane").getSelectionModel().select(PresenterDriver.<Tab>get(cw, "acctRepTab"));
			PresenterDriver.<ComboBox<?>>get(accounts, "repFICombo").getSelectionModel().select(0);
			// "Not a Natural Person" makes the holder an organisation. Its own TIN 987654321
			// differs from the owner's TIN, so the final assertion can tell the two apart.
			PresenterDriver.<ComboBox<String>>get(accounts, "acctHoldInfoCombo").setValue("Not a Natural Person");
			type(accounts, "acctHoldAccountNumberTF", "CW-ACC-1", "acctHoldNameTF", "Jansen Holding", "acctHoldAddressTF",
					"Main Street 5, Miami", "acctHoldCountryCodeTF", "US", "acctHoldTinTF", "987654321", "acctHoldTinIssuedByTF", "US",
					"acctHoldResCountryCode", "US", "acctHoldAccountBalanceTF", "2500", "acctHoldAccountBalanceCurTF", "USD");
			// The substantial owner is added through the owner form before the account is stored,
			// so the account takes the owner list as it stands at that point.
			type(owners, "nameTF", "Jansen", "firstNameTF", "Pieter", "addressTF", "Ocean Drive 7, Miami", "addressCountryCodeTF", "US",
					"tinTF", "123456789");
			call(owners, "handleAddSubstantialOwnerClick");
			call(accounts, "handleAddAccountClick");
			return PresenterDriver.<TableView<CorrectableAccountReportType>>get(accounts, "accountReports").getItems().get(0);
		});
		// Exactly one owner must be stored, and its individual TIN is the one typed into the owner
		// form.
		assertEquals(1, report.getSubstantialOwner().size(), manager.dialogs.toString());
		assertEquals("123456789", report.getSubstantialOwner().get(0).getIndividual().getTIN().get(0).getValue());
	}
}
