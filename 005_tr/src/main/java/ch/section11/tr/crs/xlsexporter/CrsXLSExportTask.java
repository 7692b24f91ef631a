/*
 * Writes a CRS report to an Excel file off the UI thread. The caller sets the target path and the
 * report root before starting the task. call() then hands both, together with the errors list, to
 * Tree2XLSConverter.generate. Its Boolean becomes the task value, and the errors list stays
 * readable through getErrors.
 */
package ch.section11.tr.crs.xlsexporter;

import ch.section11.tr.crs.xls.Tree2XLSConverter;
import ch.section11.tr.crs3.CRSOECD;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsXLSExportTask extends Task<Boolean> {

  final static Logger logger = LoggerFactory.getLogger(CrsXLSExportTask.class);
  private StringProperty filePath = new SimpleStringProperty();
  /**
   * The same list is passed to generate and returned by getErrors; the presenter reads it in its
   * succeeded handler when the value is false.
   */
  private final List<String> errors = new ArrayList<>();
  private ObjectProperty<CRSOECD> crsRoot = new SimpleObjectProperty<>();

  /**
   * Runs on the worker thread. An exception thrown by generate does not return false; it ends the
   * task in the FAILED state instead.
   */
  @Override
  protected Boolean call() throws Exception {
    Tree2XLSConverter crsExporter = new Tree2XLSConverter();
    return crsExporter.generate(filePath.get(), crsRoot.get(), errors);
  }

  public List<String> getErrors() {
    return errors;
  }

  public String getFilePath() {
    return filePath.get();
  }

  public StringProperty filePathProperty() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath.set(filePath);
  }

  public CRSOECD getCrsRoot() {
    return crsRoot.get();
  }

  public ObjectProperty<CRSOECD> crsRootProperty() {
    return crsRoot;
  }

  public void setCrsRoot(CRSOECD crsRoot) {
    this.crsRoot.set(crsRoot);
  }

}
