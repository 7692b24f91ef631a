package ch.section11.tr.presentation.ides;

import ch.section11.tr.crypto.AESKeyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Texts telling the user about the state of the IRS encryption certificate and how to set up a new one.
 *
 * <p>It only explains where to get the certificate and where to enter it; it does not download anything.</p>
 */
public final class IrsCertificateNotice {
    /** Where the current IRS certificate can be downloaded. */
    public static final String DOWNLOAD_URL =
            "https://www.ides-support.com/Downloads/encryption-service_services_irs_gov.crt";

    /** Navigation the user follows to the setting. */
    static final String CONFIG_TAB = "IDES Configuration";
    static final String CONFIG_FIELD = "Path to IRS Public Key";

    private IrsCertificateNotice() {
    }

    /** Reads the certificate at the configured path, or the bundled one when the path is empty. */
    public static AESKeyUtils.CertificateExpiry check(String configuredPath) {
        // The first argument names the certificate delivered with the program. It is used when
        // configuredPath is empty.
        return AESKeyUtils.checkCertificateExpiry(
                "encryption-service_services_irs_gov.crt", configuredPath);
    }

    /** The headline line. */
    public static String header(AESKeyUtils.CertificateExpiry expiry) {
        switch (expiry.getStatus()) {
            case EXPIRED:
                return "The IRS encryption certificate has expired.";
            case EXPIRES_SOON:
                // Within EXPIRES_SOON, zero or fewer days left reads as "today", and exactly 1
                // gets the singular "day".
                return expiry.getDaysLeft() <= 0
                        ? "The IRS encryption certificate expires today."
                        : "The IRS encryption certificate expires in " + expiry.getDaysLeft()
                                + (expiry.getDaysLeft() == 1 ? " day." : " days.");
            case NOT_YET_VALID:
                return "The IRS encryption certificate is not valid yet.";
            case UNREADABLE:
                return "The IRS encryption certificate cannot be read.";
            // The default branch covers the valid status and any status added later.
            default:
                return "The IRS encryption certificate is valid.";
        }
    }

    /** The explainer text, including where to put the new certificate. */
    public static String text(AESKeyUtils.CertificateExpiry expiry) {
        StringBuilder sb = new StringBuilder();
        switch (expiry.getStatus()) {
            case EXPIRED:
                sb.append("The IRS public key certificate used to encrypt the AES key expired on ")
                  .append(date(expiry.getNotAfter()))
                  .append(". IDES rejects transmission archives encrypted with an expired certificate.");
                break;
            case EXPIRES_SOON:
                sb.append("The IRS public key certificate used to encrypt the AES key is valid until ")
                  .append(date(expiry.getNotAfter()))
                  .append(". Transmission archives created after that date are rejected by IDES.");
                break;
            case NOT_YET_VALID:
                sb.append("The IRS public key certificate used to encrypt the AES key is valid from ")
                  .append(date(expiry.getNotBefore())).append(" only.");
                break;
            case UNREADABLE:
                sb.append("The IRS public key certificate used to encrypt the AES key cannot be read");
                if (expiry.getProblem() != null) {
                    sb.append(": ").append(expiry.getProblem());
                }
                sb.append('.');
                break;
            // The valid case returns here, so the source and download instructions below are added
            // only for the problem statuses.
            default:
                // A valid certificate needs no instructions
                sb.append("The IRS public key certificate is valid until ").append(date(expiry.getNotAfter())).append('.');
                return sb.toString();
        }

        sb.append("\n\nCertificate in use: ");
        // Bundled means the path field is empty, which is why the text names that field.
        if (expiry.isBundled()) {
            sb.append("the certificate delivered with TRSuite (field \"").append(CONFIG_FIELD)
              .append("\" is empty).");
        } else {
            sb.append(expiry.getSource());
        }

        sb.append("\n\nThe IRS replaces this certificate once a year. Download the current certificate from\n")
          .append(DOWNLOAD_URL)
          .append("\nsave it on your computer and enter its path in the tab \"").append(CONFIG_TAB)
          .append("\" under \"").append(CONFIG_FIELD).append("\", then save the configuration.")
          .append(" TRSuite does not download the certificate automatically.");
        return sb.toString();
    }

    static String date(Date date) {
        // A missing date is shown as "(unknown)" rather than failing the text.
        if (date == null) {
            return "(unknown)";
        }
        // A new formatter per call, because SimpleDateFormat is not thread-safe. The fixed locale
        // and UTC make the date independent of the machine's settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date) + " (UTC)";
    }
}
