/*
 * Signs a PDF file with PDFBox and Bouncy Castle. The constructor picks the signing key and
 * certificate chain once. signPDF loads the document and builds a separate one-page template
 * holding the signature field and its box of text. It hands that template to PDFBox as the visual
 * signature on page 0 and saves incrementally into a new file. The CMS bytes always come from
 * sign: either PDFBox calls it during saveIncremental, or, with external signing, signPDF calls it
 * on the content to be signed and writes the result into the reserved space.
 */
package ch.section11.tr.pdf.signature;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Objects;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs a PDF with the first key of a key store (detached CMS, adbe.pkcs7.detached) and shows the
 * signature in a box on the first page.
 */
public class CreateVisibleSignature2 implements SignatureInterface {

	/**
	 * Set once in the constructor from the first key entry; element 0 of the chain is the signer
	 * certificate, used for the CMS signer info and for the signature name.
	 */
	private final PrivateKey privateKey;
	private final Certificate[] certificateChain;
	/**
	 * False by default, so signPDF uses the callback path unless setExternalSigning(true) has been
	 * called.
	 */
	private boolean externalSigning;

	/**
	 * Takes the first key entry of the key store with its certificate chain.
	 */
	public CreateVisibleSignature2(KeyStore keystore, char[] pin) throws KeyStoreException, UnrecoverableKeyException,
			NoSuchAlgorithmException, CertificateException, IOException {
		// Aliases are visited in the key store's own enumeration order and only the first key
		// entry is used; entries that hold only a certificate are skipped.
		Enumeration<String> aliases = keystore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keystore.isKeyEntry(alias)) {
				// A wrong pin surfaces here as an UnrecoverableKeyException from getKey.
				privateKey = (PrivateKey) keystore.getKey(alias, pin);
				certificateChain = keystore.getCertificateChain(alias);
				if (Objects.isNull(certificateChain) || certificateChain.length == 0) {
					throw new CertificateException("No certificate chain for key " + alias);
				}
				((X509Certificate) certificateChain[0]).checkValidity();
				return;
			}
		}
		throw new KeyStoreException("The key store holds no private key");
	}

	/**
	 * true: the document is saved for external signing and the signature is set afterwards.
	 */
	public void setExternalSigning(boolean externalSigning) {
		this.externalSigning = externalSigning;
	}

	/**
	 * Signs inputFile into signedFile.
	 *
	 * @param humanRect          box of the visible signature on the first page, from the top left
	 *                           corner of the page
	 * @param tsaUrl             time stamp authority; none is contacted, so it must be null
	 * @param signatureFieldName name of the new signature field
	 */
	public void signPDF(File inputFile, File signedFile, Rectangle2D humanRect, String tsaUrl, String signatureFieldName)
			throws IOException {
		// Checked before any file is opened, so a rejected call neither loads the input nor
		// creates signedFile.
		if (Objects.nonNull(tsaUrl)) {
			throw new IllegalArgumentException("Time stamping is not supported: " + tsaUrl);
		}
		// The input is loaded before signedFile is opened; out receives the original file followed
		// by the incremental update.
		try (PDDocument doc = PDDocument.load(inputFile);
				OutputStream out = new FileOutputStream(signedFile)) {
			// The document needs at least one page, and the box is always placed on the first one.
			PDPage page = doc.getPage(0);
			PDRectangle media = page.getMediaBox();
			// humanRect counts y downwards from the top, while PDF counts upwards from the bottom:
			// on an 842-point-high page, a box at y 50 with height 40 gets its lower edge at 842 -
			// 50 - 40 = 752.
			PDRectangle rect = new PDRectangle((float) humanRect.getX(),
					media.getHeight() - (float) humanRect.getY() - (float) humanRect.getHeight(),
					(float) humanRect.getWidth(), (float) humanRect.getHeight());

			PDSignature signature = new PDSignature();
			// Adobe.PPKLite with adbe.pkcs7.detached tells readers that the Contents entry holds a
			// detached CMS over the signed byte ranges.
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			// Name and date must be set before the template is built, because the box prints both
			// from this signature object.
			signature.setName(signerName());
			signature.setSignDate(Calendar.getInstance());

			// The options stay open until after saving, because PDFBox reads the template stream
			// while it saves; closing the options also closes that stream.
			try (SignatureOptions options = new SignatureOptions()) {
				options.setVisualSignature(createVisualSignatureTemplate(media, rect, signature, signatureFieldName));
				options.setPage(0);
				if (externalSigning) {
					// Without a SignatureInterface, PDFBox only reserves space for Contents; the
					// returned support object supplies the byte ranges to sign and writes the CMS
					// into that space.
					doc.addSignature(signature, options);
					ExternalSigningSupport support = doc.saveIncrementalForExternalSigning(out);
					support.setSignature(sign(support.getContent()));
				} else {
					// Here PDFBox calls sign itself during saveIncremental, passing the same byte
					// ranges.
					doc.addSignature(signature, this, options);
					doc.saveIncremental(out);
				}
			}
		}
	}

	/**
	 * Detached CMS signature of the content (SHA-256).
	 */
	@Override
	public byte[] sign(InputStream content) throws IOException {
		try {
			// The JCA algorithm name comes from the key type: an EC key gives SHA256withECDSA and
			// an RSA key gives SHA256withRSA.
			String algorithm = "SHA256with" + ("EC".equals(privateKey.getAlgorithm()) ? "ECDSA" : privateKey.getAlgorithm());
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(algorithm).build(privateKey), (X509Certificate) certificateChain[0]));
			gen.addCertificates(new JcaCertStore(Arrays.asList(certificateChain)));
			// The whole content is read into memory; false keeps it out of the CMS, which makes
			// the signature detached, and the full chain is attached as certificates.
			return gen.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
		} catch (Exception e) {
			// Every failure, such as an unknown algorithm or a key that does not match the
			// certificate, reaches PDFBox as an IOException that carries the original cause.
			throw new IOException("Cannot sign: " + e.getMessage(), e);
		}
	}

	private String signerName() {
		// The subject distinguished name in the RFC 2253 form that X500Principal.getName returns.
		return ((X509Certificate) certificateChain[0]).getSubjectX500Principal().getName();
	}

	/**
	 * A one-page document holding only the signature field with its appearance; PDFBox copies it
	 * into the signed document.
	 */
	private InputStream createVisualSignatureTemplate(PDRectangle media, PDRectangle rect, PDSignature signature,
			String fieldName) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			// The template page has the same media box as the real first page, so rect lands on
			// the same spot when PDFBox copies the field over.
			PDPage page = new PDPage(media);
			doc.addPage(page);
			PDAcroForm acroForm = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(acroForm);
			PDSignatureField signatureField = new PDSignatureField(acroForm);
			signatureField.setPartialName(fieldName);
			PDAnnotationWidget widget = signatureField.getWidgets().get(0);
			// Sets the SignaturesExist and AppendOnly flags in SigFlags, telling readers that the
			// file holds signatures and may only be changed by incremental updates.
			acroForm.setSignaturesExist(true);
			acroForm.setAppendOnly(true);
			// The AcroForm and the appearance dictionary are written inline rather than as
			// separate indirect objects.
			acroForm.getCOSObject().setDirect(true);
			acroForm.getFields().add(signatureField);
			widget.setRectangle(rect);
			widget.setPage(page);
			page.getAnnotations().add(widget);

			PDFormXObject form = new PDFormXObject(new PDStream(doc));
			form.setResources(new PDResources());
			form.setFormType(1);
			// The bounding box is the box size with its origin at 0,0, so the drawing below uses
			// coordinates relative to the lower-left corner of the signature box.
			form.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
			PDAppearanceDictionary appearance = new PDAppearanceDictionary();
			appearance.getCOSObject().setDirect(true);
			PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSObject());
			appearance.setNormalAppearance(appearanceStream);
			widget.setAppearance(appearance);

			try (PDPageContentStream cs = new PDPageContentStream(doc, appearanceStream)) {
				cs.setLineWidth(0.5f);
				// Inset by half a point so the 0.5-point stroke stays inside the box: for a 200 x
				// 50 box the frame starts at 0.5,0.5 and is 199 x 49.
				cs.addRect(0.5f, 0.5f, rect.getWidth() - 1, rect.getHeight() - 1);
				cs.stroke();
				float size = 6;
				cs.beginText();
				// Helvetica is one of the standard 14 fonts and is referenced by name, not
				// embedded.
				cs.setFont(PDType1Font.HELVETICA, size);
				cs.setLeading(size + 2);
				// Leading is 8 for size 6, so in a 50-point-high box the three baselines sit at
				// 41, 33 and 25.
				cs.newLineAtOffset(3, rect.getHeight() - size - 3);
				cs.showText("Digitally signed by");
				cs.newLine();
				cs.showText(Objects.toString(signature.getName(), ""));
				cs.newLine();
				// Z prints the zone offset, such as +0100, in the JVM's default time zone.
				cs.showText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(signature.getSignDate().getTime()));
				cs.endText();
			}
			// The template is written to bytes before its document is closed, so the returned
			// stream stays readable after the close.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			doc.save(baos);
			return new ByteArrayInputStream(baos.toByteArray());
		}
	}
}
