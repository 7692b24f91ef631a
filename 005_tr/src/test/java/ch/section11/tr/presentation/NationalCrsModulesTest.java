package ch.section11.tr.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.Manager;
import ch.section11.tr.crs.cn.AccountHolderTypeEnumType;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.AccountTreatmentType;
import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.CNCRSUtils;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MessageTypeEnumType;
import ch.section11.tr.crs.mo.MOUtils;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.model.main.CN_CRS_WorkingItem;
import ch.section11.tr.model.main.MoCrsWorkingItem;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.OECDNameTypeEnumType;
import ch.section11.tr.presentation.cn.CncrsView;
import ch.section11.tr.presentation.mocrs.MoCrsView;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.FXMLView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXBContext;
import javax.xml.datatype.DatatypeFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The national CRS modules as their screens run them: MO opens a work item, exports the return and
 * builds the delivery package (validated, signed, compressed, encrypted, key wrapped, zipped); CN
 * keeps its export valid after an account report (no opening FI, no Chinese name) is stored back through
 * the account form.
 */
class NationalCrsModulesTest {

	private static final String MO_MESSAGE_REF_ID = "2024MO000000000001";

	@TempDir
	Path dir;

	@BeforeAll
	static void startFx() throws Exception {
		CompletableFuture<Void> started = new CompletableFuture<>();
		try {
			Platform.startup(() -> started.complete(null));
		} catch (IllegalStateException alreadyRunning) {
			started.complete(null);
		}
		Platform.setImplicitExit(false);
		started.get(30, TimeUnit.SECONDS);
		// what TRSuite.start shares with every view
		onFx(() -> {
			Manager manager = new Manager();
			manager.setStage(new Stage());
			manager.loadLicense();
			Map<Object, Object> properties = new HashMap<>();
			properties.put("manager", manager);
			properties.put("errorBus", ErrorBus.getErrorBus());
			properties.put("hostServices", new Application() {
				@Override
				public void start(Stage primaryStage) {
				}
			}.getHostServices());
			Injector.forgetAll();
			Injector.setConfigurationSource(properties::get);
			return null;
		});
	}

	@AfterAll
	static void resetInjector() throws Exception {
		onFx(() -> {
			Injector.forgetAll();
			Injector.setConfigurationSource(k -> null);
			return null;
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		onFx(() -> {
			for (Window w : new ArrayList<>(Window.getWindows())) {
				if (w instanceof Stage && w.isShowing()) {
					((Stage) w).close();
				}
			}
			return null;
		});
	}

	@Test
	void moWorkItemExportAndDeliveryPackage() throws Exception {
		MacaoUtils macaoUtils = new MacaoUtils();
		MOUtils moUtils = new MOUtils();
		ArrayList<String> errors = new ArrayList<>();
		MessageSpecType spec = macaoUtils.generateMessageTypeSpec("AB12345", "Bank of Macao", CrsMessageTypeIndicEnumType.CRS_701,
				MO_MESSAGE_REF_ID, "2024", null, "Contact 123", errors);
		DocSpecType docSpec = new DocSpecType();
		docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
		docSpec.setDocRefId("MO2024-0001");
		MonAmntType balance = new MonAmntType();
		balance.setValue(new BigDecimal("1000.00"));
		balance.setCurrCode(CurrCodeType.USD);
		MOAEOI report = new MOAEOI();
		report.setVersion(new BigDecimal("1.3"));
		report.setMessageSpec(spec);
		report.setCrsBody(new ch.section11.tr.mo.CrsBodyType());
		report.getCrsBody().setReportingGroup(new ch.section11.tr.mo.CrsBodyType.ReportingGroup());
		report.getCrsBody().getReportingGroup().getAccountReport().add(macaoUtils.generateCorrectableAccountReportType(balance,
				"ACC-1", docSpec, null, null,
				moUtils.generatePersonPartyType(null, Collections.singletonList(moUtils.generateCrsTinType("123456789", "CH")),
						"Rua 1, Macao", null, CountryCodeType.MO,
						moUtils.generateNamePersonType("Ana", null, "Lei", null, OECDNameTypeEnumType.OECD_202, null, null, null,
								null, null),
						CountryCodeType.CH),
				null, null, AcctNumberTypeEnumType.OECD_605, false, false, false, null));
		MoCrsWorkingItem item = new MoCrsWorkingItem();
		item.setAEOIReport(report);
		File workItem = dir.resolve("mo.trwi").toFile();
		JAXBContext.newInstance(MoCrsWorkingItem.class).createMarshaller().marshal(item, workItem);

		// the delivery tab keeps its settings in the user's configuration folder
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
		try {
			Object mo = show(MoCrsView::new);
			assertEquals(Boolean.TRUE, onFx(() -> call(mo, "loadWork", workItem)));
			File xml = dir.resolve(MO_MESSAGE_REF_ID + ".xml").toFile();
			onFx(() -> call(mo, "exportReport", xml));
			waitFor(() -> text(mo, "detailsArea").startsWith("No Errors during export"));
			assertTrue(new ValidateXMLCmd().invoke(xml.getPath(), "/ch/section11/tr/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd",
					"resources/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd", new ArrayList<>()).isValid());

			// the delivery tab as handleStartArchiveClick runs it with all steps
			Object delivery = onFx(() -> ((FXMLView) get(mo, "deliveryView")).getPresenter());
			File[] fi = keyMaterial("fi");
			File[] fsb = keyMaterial("fsb");
			File out = Files.createDirectories(dir.resolve("out")).toFile();
			onFx(() -> {
				setText(delivery, "pathToPayloadXMLTF", xml.getPath());
				setText(delivery, "transWorkingDirTF", out.getPath());
				setText(delivery, "workingDirTF", out.getPath());
				setText(delivery, "pathToPrivateKeyTF", fi[0].getPath());
				setText(delivery, "pathToPublicKeyTF", fi[1].getPath());
				setText(delivery, "pathToFSBPublicKeyTF", fsb[1].getPath());
				setText(delivery, "privKeyPWF", "secret");
				call(delivery, "saveConfig");
				((javafx.scene.control.ComboBox<String>) get(delivery, "moVersionCB")).getSelectionModel().select("1.3");
				for (String step : new String[] { "step1_validateXML", "step2_signXML", "step3_compressXML", "step4_encryptXML",
						"step5_encryptAES", "step8_createZIP" }) {
					((CheckBox) get(delivery, step)).setSelected(true);
				}
				return call(delivery, "handleStartArchiveClick");
			});
			File zip = new File(out, "upload/" + MO_MESSAGE_REF_ID + ".zip");
			waitFor(() -> new File(out, "processed/" + xml.getName()).isFile());
			try (ZipFile transmission = new ZipFile(zip)) {
				assertEquals(2, transmission.size());
				assertTrue(transmission.getEntry(MO_MESSAGE_REF_ID) != null);
				assertTrue(transmission.getEntry(MO_MESSAGE_REF_ID + "_Key") != null);
			}
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void cnAccountStoredThroughTheFormStaysValid() throws Exception {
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
		report.setMessageHeader(cnUtils.generateMessageHeader("REP01", "FI0000000000001", MessageTypeEnumType.CRS_701,
				"REFI0000000000012025P00000001", "2024-12-31", errors));
		CNCRS.ReportingGroup group = new CNCRS.ReportingGroup();
		group.getAccountReport().add(account);
		report.getReportingGroup().add(group);
		CN_CRS_WorkingItem item = new CN_CRS_WorkingItem();
		item.setCNCRSReport(report);
		File workItem = dir.resolve("cn.trwi").toFile();
		JAXBContext.newInstance(CN_CRS_WorkingItem.class).createMarshaller().marshal(item, workItem);

		Object cn = show(CncrsView::new);
		assertEquals(Boolean.TRUE, onFx(() -> call(cn, "loadWork", workItem)));
		// the first account is shown in the form and stored back with its button
		Object accounts = onFx(() -> ((FXMLView) get(cn, "acctReportView")).getPresenter());
		onFx(() -> {
			((TableView<?>) get(accounts, "accountReports")).getSelectionModel().select(0);
			return call(accounts, "handleAddAccountClick");
		});
		File xml = dir.resolve("cn.xml").toFile();
		onFx(() -> call(cn, "exportReport", xml));
		waitFor(() -> text(cn, "detailsArea").contains("rrors during"));
		assertTrue(text(cn, "detailsArea").startsWith("No Errors during export"), text(cn, "detailsArea"));
	}

	/** Opens the view in a window of its own, as the suite shows a module, and returns its presenter. */
	private static Object show(Callable<FXMLView> view) throws Exception {
		return onFx(() -> {
			FXMLView v = view.call();
			Stage stage = new Stage();
			stage.setScene(new Scene(v.getView()));
			stage.show();
			return v.getPresenter();
		});
	}

	/** A key pair with a self-signed certificate: the .p12 and the .crt. */
	private File[] keyMaterial(String name) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		X500Name subject = new X500Name("CN=" + name);
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
				BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 365L * 86400000L), subject, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(name, pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		File p12 = dir.resolve(name + ".p12").toFile();
		try (FileOutputStream out = new FileOutputStream(p12)) {
			ks.store(out, "secret".toCharArray());
		}
		File crt = dir.resolve(name + ".crt").toFile();
		Files.write(crt.toPath(), cert.getEncoded());
		return new File[] { p12, crt };
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	private static String text(Object presenter, String field) throws Exception {
		return onFx(() -> ((TextInputControl) get(presenter, field)).getText());
	}

	private static void setText(Object presenter, String field, String value) throws Exception {
		((TextInputControl) get(presenter, field)).setText(value);
	}

	private static Object get(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException notHere) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static <T> T onFx(Callable<T> action) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(action.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(120, TimeUnit.SECONDS);
	}
}
