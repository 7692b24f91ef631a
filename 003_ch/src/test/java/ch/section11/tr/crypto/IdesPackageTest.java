package ch.section11.tr.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.util.Utils;
import ch.section11.tr.zip.FileZipper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDES package steps: the FATCA XML is signed with the FI key, zipped, encrypted with a new
 * AES key, and that key is encrypted for the receiver. The receiver side (key unwrap, decrypt,
 * unzip, signature check) gets the original report back.
 */
class IdesPackageTest {

    private static final String GIIN = "ABC123.00000.LE.756";
    private static final String RECEIVER = "000000.00000.TA.840";
    private static final String PW = "secret";

    @TempDir
    Path dir;

    /** A key pair with a self-signed certificate: the FI's .p12 and the receiver's .crt. */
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
        ks.setKeyEntry(name, pair.getPrivate(), PW.toCharArray(), new Certificate[] { cert });
        File p12 = dir.resolve(name + ".p12").toFile();
        try (FileOutputStream out = new FileOutputStream(p12)) {
            ks.store(out, PW.toCharArray());
        }
        File crt = dir.resolve(name + ".crt").toFile();
        Files.write(crt.toPath(), cert.getEncoded());
        return new File[] { p12, crt };
    }

    @Test
    void signZipEncryptAndBack() throws Exception {
        File[] fi = keyMaterial("fi");
        File[] irs = keyMaterial("irs");
        String work = dir.toString();
        File xml = dir.resolve("report.xml").toFile();
        byte[] report = "<ftc:FATCA_OECD xmlns:ftc=\"urn:oecd:ties:fatca:v2\" version=\"2.0\"><ftc:MessageSpec>M1</ftc:MessageSpec></ftc:FATCA_OECD>"
                .getBytes(StandardCharsets.UTF_8);
        Files.write(xml.toPath(), report);
        ArrayList<String> errors = new ArrayList<>();
        AESKeyUtils aes = new AESKeyUtils();

        // sender side
        assertTrue(new XmlDigitalSignatureGenerator().generateXMLDigitalSignature(xml.getPath(),
                Utils.genAbsolutePayloadFileName(GIIN, work), fi[0].getPath(), fi[1].getPath(), PW, errors), errors.toString());
        assertTrue(new FileZipper().zipFile(Utils.genPayloadFileName(GIIN), Utils.genAbsolutePayloadFileName(GIIN, work),
                Utils.genAbsolutePayloadZipFileName(GIIN, work), errors), errors.toString());
        File aesKey = new File(Utils.genAbsoluteAESKeyFileName(GIIN, work));
        assertTrue(aes.encryptFileWithAES(new File(Utils.genAbsolutePayloadZipFileName(GIIN, work)),
                new File(Utils.genAbsoluteEncryptedPayloadFileName(GIIN, work)), aesKey, 1, errors), errors.toString());
        assertTrue(aes.encryptAESKeyWithIRSPublicKey(aesKey, new File(Utils.genAbsoluteEncryptedAESKeyFileName(RECEIVER, work)),
                irs[1], false, errors), errors.toString());

        // receiver side
        File key = dir.resolve("key").toFile();
        assertTrue(aes.decryptAESKeyWithPrivateKey(new File(Utils.genAbsoluteEncryptedAESKeyFileName(RECEIVER, work)), key,
                irs[0], PW, false, false, errors), errors.toString());
        File zip = dir.resolve("payload.zip").toFile();
        assertTrue(aes.decryptFileWithAES(new File(Utils.genAbsoluteEncryptedPayloadFileName(GIIN, work)), zip, key, errors),
                errors.toString());
        File signed = dir.resolve("signed.xml").toFile();
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(1, z.size());
            Files.copy(z.getInputStream(z.getEntry(GIIN + "_Payload.xml")), signed.toPath());
        }
        assertTrue(new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(signed.getPath(), fi[1].getPath(), errors),
                errors.toString());
        String text = new String(Files.readAllBytes(signed.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<ftc:MessageSpec>M1</ftc:MessageSpec>"), text);
        assertEquals(List.of(), errors);
    }
}
