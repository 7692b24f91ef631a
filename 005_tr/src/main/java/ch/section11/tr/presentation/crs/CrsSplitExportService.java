package ch.section11.tr.presentation.crs;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.XMLExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports the split CRS files in a background thread, reporting progress and messages.
 *
 * <p>One file is exported after the other. One single failing target file must not hide that the other files
 * were written correctly: every success, warning and failure is captured in the {@link Result}.</p>
 */
public final class CrsSplitExportService extends Service<CrsSplitExportService.Result> {

  static final Logger logger = LoggerFactory.getLogger(CrsSplitExportService.class);

  /**
   * Which files have been written correctly, which ones not.
   */
  public static final class Result {

    private final int          total;
    private final List<String> saved    = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private CRSOECD            lastCreated;

    Result(final int total) {
      this.total = total;
    }

    public int getTotal() {
      return total;
    }

    /**
     * Names of the files that were written.
     */
    public List<String> getSaved() {
      return saved;
    }

    public List<String> getWarnings() {
      return warnings;
    }

    public List<String> getFailures() {
      return failures;
    }

    /**
     * The payload of the most recently exported file.
     */
    public CRSOECD getLastCreated() {
      return lastCreated;
    }

    /**
     * Summary text listing the saved files, the warnings and the failures.
     */
    public String summary() {
      final StringBuilder sb = new StringBuilder();
      sb.append(saved.size())
        .append(" of ").append(total).append(" file(s) saved");
      if (!failures.isEmpty()) {
        sb.append(", ").append(failures.size()).append(" failed");
      }
      sb.append(".\n");
      for(final String s : saved) {
        sb.append("\nSaved: ").append(s);
      }
      for (final String w : warnings) {
        sb.append("\n\nWarnings: ").append(w);
      }
      for (final String f : failures) {
        sb.append("\n\nFailed: ").append(f);
      }
      return sb.toString();
    }
  }

  private final XMLExporter<CRSOECD> exporter;
  private final List<File>           targets;
  private final List<CRSOECD>        payloads;

  /**
   * @param exporter CRS exporter
   * @param targets  the target files
   * @param payloads the payload of every target file
   */
  public CrsSplitExportService(final XMLExporter<CRSOECD> exporter,
                               final List<File> targets,
                               final List<CRSOECD> payloads) {
    // Targets and payloads are matched by index, so sizes that differ are rejected before anything
    // is stored.
    if (targets.size() != payloads.size()) {
      throw new IllegalArgumentException("targets and payloads differ in size");
    }
    this.exporter = exporter;
    // The lists are copied, so later changes to the caller's lists do not reach a running task.
    this.targets  = new ArrayList<>(targets);
    this.payloads = new ArrayList<>(payloads);
  }

  @Override
  protected Task<Result> createTask() {
    return new Task<Result>() {
      @Override
      protected Result call() throws Exception {
        final int n = targets.size();
        final Result result = new Result(n);
        for (int i = 0; i < n; i++) {
          // Cancellation is checked only between files. A file in progress completes, and the
          // partial result is still returned.
          if (isCancelled()) {
            break;
          }
          final File target    = targets.get(i);
          final CRSOECD payload = payloads.get(i);
          // Progress reports i of n before file i, so it reflects the files already processed.
          updateProgress(i, n);
          updateMessage("Exporting file " + (i + 1) + " of " + n + ": " + target.getName());
          // Remember the file state so a failed export can tell whether it touched the target.
          final boolean existed    = target.exists();
          final long modified = target.lastModified();
          final long length    = target.length();
          final ArrayList<String> errors = new ArrayList<>();
          try {
            final boolean created = exporter.exportPayload(payload, target, errors);
            final String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
            // A created file with messages counts as saved and also gets a warning. A file not
            // created is a failure even without messages.
            if (created) {
              result.saved.add(target.getName());
              // Each success overwrites this, so it holds the payload of the last successful file
              // in list order.
              result.lastCreated = payload;
              if (!errorMessage.isEmpty()) {
                result.warnings.add(target.getName() + "\n" + errorMessage);
              }
            } else {
              result.failures.add(target.getName()
                                  + (errorMessage.isEmpty() ? "" : "\n" + errorMessage));
            }
          } catch (final Exception e) {
            logger.error("Split export failed for file: " + target.getName(), e);
            // A target that did not exist before, or whose timestamp or length changed, is treated
            // as written by this export and removed. An untouched pre-existing file is kept.
            final boolean touched = !existed || target.lastModified() != modified || target.length() != length;
            if (touched) {
              // Remove the partially written file
              IncompleteFiles.remove(target);
            }
            result.failures.add(target.getName() + "\n" + ServiceBindings.failureText(e));
          }
        }
        // The bar is set to complete even after a cancellation.
        updateProgress(n, n);
        updateMessage(result.getSaved().size() + " of " + n + " file(s) saved");
        return result;
      }
    };
  }
}
