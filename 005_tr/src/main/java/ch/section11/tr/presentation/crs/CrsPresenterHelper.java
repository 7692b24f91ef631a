package ch.section11.tr.presentation.crs;

import ch.section11.tr.Manager;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.validators.AbstractBaseCRSValidator;
import ch.section11.tr.crs3.validators.AbstractBaseValidator;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.FileSizeLimit;

import java.io.File;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javafx.scene.control.TextArea;

public class CrsPresenterHelper {

  /**
   * Generates a file name from the MessageRefId of the payload; without a MessageSpec,
   * a generic file name with a random UUID is created.
   *
   * @param payload CRS payload
   * @param prefix  prefix of the file name
   * @return the generated filename
   */
  public static final String generateFileName(final CRSOECD payload, final String prefix) {
    // This value survives only inside the generic name. With a MessageSpec the name is prefix plus
    // MessageRefId: prefix "out_" and MessageRefId "R1" give "out_R1.xml".
    String retVal = "noMessageRef";
    final MessageSpecType msgSpec = payload.getMessageSpec();
    if (Objects.nonNull(msgSpec)){
      retVal = prefix + msgSpec.getMessageRefId();
    }
    else{
      // Without a MessageSpec, prefix "out_" gives "out_noMessageRef-<uuid>.xml". The random UUID
      // makes repeated calls yield different names.
      retVal = prefix + retVal + "-" + UUID.randomUUID().toString();
    }

    return retVal+".xml";
  }
  
  /**
   * Returns a generated filename based on the MessageSpecType, or UUID if absent.
   *
   * @param payload CRS payload
   * @return the generated filename
   */
  public static final String generateFileName(final CRSOECD payload) {
    // Same naming rules with an empty prefix, e.g. MessageRefId "R1" gives "R1.xml".
    return generateFileName(payload, "");
  }
  
  /**
   * Render warning/error messages for the validation details area.
   *
   * @param messages validation / error messages
   * @param failed   whether the validation failed (errors present) or not
   * @return text shown in the validation details text area
   */
  public static String validationDetails(final List<String> messages, final boolean failed) {
    return validationDetails(messages, failed, null);
  }

  /**
   * Render warning/error messages for the validation details area.
   *
   * @param messages       validation / error messages
   * @param failed         whether the validation failed (errors present) or not
   * @param structuralNote appended to the "No errors found." line when non-null
   * @return text shown in the validation details text area
   */
  public static String validationDetails(final List<String> messages, final boolean failed,
                                         final String structuralNote) {
    // The callers' literals supply the first bullet. For example, ["a", "b"] becomes "a\n • b",
    // which is shown as two bullet lines. On failure, an empty list still yields the heading and
    // one empty bullet.
    final String list = String.join("\n \u2022 ", messages);
    if (failed) {
      return "Following validation checks failed:\n\n \u2022 " + list;
    }
    // The structural note sits between the success line and any notes.
    final String ok = Objects.isNull(structuralNote) ? "No errors found." : "No errors found.\n\n" + structuralNote;
    // On success the remaining messages are notes, not errors.
    return messages.isEmpty()
            ? ok
            : ok + "\n\nNotes (recommendations of the tax authority, not errors):\n\n \u2022 " + list;
  }

  /**
   * True if the validation messages contain at least one actual error, as counted by
   * {@link AbstractBaseValidator#countErrors}.
   *
   * @param messages validation / error messages
   * @return true if at least one message is an actual error
   */
  public static boolean hasErrors(final List<String> messages) {
    // Any count above zero counts as an error. Messages not counted by countErrors do not make
    // this true.
    return AbstractBaseValidator.countErrors(messages, 0) > 0;
  }

  /**
   * Notification text shown on successful validation, with the number of notes if any.
   *
   * @param messages validation / error messages
   * @return the notification text
   */
  public static String notificationText(final List<String> messages) {
    // Null and empty lists both give the plain text. Otherwise every message is counted as a note.
    return !Objects.isNull(messages) && !messages.isEmpty()
            ? "No errors found, " + messages.size() + " note(s) - see details."
            : "No errors found.";
  }

  /**
   * Whether the corrMessageRefId entered for a correction is also to be recorded in every
   * {@code DocSpec/corrMessageRefId} of the exported file, as allowed by the active validator.
   *
   * @param validator the active validator
   * @return true if the validator allows the corrMessageRefId in the document specifications
   */
  public static boolean copiesCorrMessageRefIdToDocSpec(final CRSValidator validator) {
    // Only AbstractBaseCRSValidator instances can allow the copy. Other CRSValidator
    // implementations and a null validator always give false.
    return validator instanceof AbstractBaseCRSValidator
            && ((AbstractBaseCRSValidator) validator).allowsCorrMessageRefIdInDocSpec();
  }

  /**
   * The corrMessageRefId to record in export DocSpecs, given the validator in use and
   * the corrMessageRefId entered for a correction (null when not applicable).
   *
   * @see #copiesCorrMessageRefIdToDocSpec(CRSValidator)
   */
  public static String corrMessageRefIdForDocSpecs(final CRSValidator validator, final String corrMessageRefId) {
    // A null return means no corrMessageRefId is written into the DocSpecs.
    return copiesCorrMessageRefIdToDocSpec(validator) ? corrMessageRefId : null;
  }

  /**
   * Appends the file size limit warnings to the validation details and shows them
   * in a warning dialog.
   *
   * @param manager   manager (owner of the message dialog)
   * @param valDetail validation details text area
   * @param file      the requested file to check
   * @param warnings  the warnings of the file size limit check (may be empty)
   */
  public static void showFileSizeWarnings(final Manager manager, final TextArea valDetail,
                                          final File file, final List<String> warnings) {
    // With no warnings, the details area is left unchanged and no dialog is shown.
    if (Objects.isNull(warnings) || warnings.isEmpty()) {
      return;
    }
    final String text = String.join("\n\n", warnings);
    final String details = valDetail.getText();
    // Existing details are kept, and the warnings are appended after a blank line.
    valDetail.setText(Objects.isNull(details) || details.isEmpty() ? text : details + "\n\n" + text);
    manager.showWarning("File size limit exceeded", text,
            "File " + file.getName() + " exceeds the file size limit of the tax authority.",
            "OK");
  }

  /**
   * The file size limit of the tax authority, based on the validator for the given
   * day of processing.
   *
   * @param validator active CRS validator (may be null)
   * @param day       day of processing
   * @return the file size limit; {@link FileSizeLimit#NONE} if there is no validator
   */
  public static FileSizeLimit fileSizeLimit(final CRSValidator validator, final LocalDate day) {
    // Without a validator there is no limit.
    if (Objects.isNull(validator)) {
      return FileSizeLimit.NONE;
    }
    return FileSizeLimit.of(
            validator.getMaxFileSizeInMB(day),
            validator.getMaxCompressedFileSizeInMB(),
            validator.getName());
  }

  public static String splitFileName(final FileNamingRules fileNameRule,
                                     final CRSOECD payload,
                                     final String recCC,
                                     final String sendingIN) {
    // The default name is computed first, so a null rule or a rule not listed below keeps the
    // MessageRefId-based name.
    String filename = generateFileName(payload);
    if (Objects.isNull(fileNameRule)) {
      return filename;
    }
    switch (fileNameRule) {
      case SC_CRS:
      case MSG_REF_CC:
        // These rules read the MessageSpec directly and combine its MessageRefId with the
        // receiving country.
        filename = fileNameRule.getStringInstance(new String[]{payload.getMessageSpec().getMessageRefId(), recCC});
        break;
      case DEFAULT_2:
        filename = fileNameRule.getStringInstance(new String[]{sendingIN, recCC});
        break;
      case DEFAULT:
        // The receiving country and "_" are put in front of the rule's template output.
        filename = recCC + "_" + fileNameRule.getStringInstance(new String[]{sendingIN});
        break;
      default:
    }
    return filename;
  }

}
