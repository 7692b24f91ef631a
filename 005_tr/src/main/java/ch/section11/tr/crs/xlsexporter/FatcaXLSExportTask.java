/*
 * Writes a FATCA report to an Excel file on a worker thread, using the FATCA Tree2XLSConverter.
 * setFilePath and setFatcaRoot must be called before the task starts, because call() reads both
 * properties when it runs. The converter's Boolean result becomes the task value, and getErrors
 * exposes the list handed to generate.
 */
package ch.section11.tr.crs.xlsexporter;

import ch.section11.tr.fatca.Tree2XLSConverter;
import ch.section11.tr.fatcaxml2.FATCAOECD;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FatcaXLSExportTask extends Task<Boolean> {

  final static Logger logger = LoggerFactory.getLogger(FatcaXLSExportTask.class);
  private StringProperty filePath = new SimpleStringProperty();
  /**
   * Final so that getErrors and the converter work on one shared list.
   */
  private final List<String> errors = new ArrayList<>();
  private ObjectProperty<FATCAOECD> fatcaRoot = new SimpleObjectProperty<>();

  /**
   * A false result means generate reported failure, and the presenter then shows getErrors. A
   * thrown exception makes the task FAILED, and its value stays unset.
   */
  @Override
  protected Boolean call() throws Exception {
    Tree2XLSConverter fatcaExporter = new Tree2XLSConverter();
    return fatcaExporter.generate(filePath.get(), fatcaRoot.get(), errors);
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

  public FATCAOECD getFatcaRoot() {
    return fatcaRoot.get();
  }

  public ObjectProperty<FATCAOECD> fatcaRootProperty() {
    return fatcaRoot;
  }

  public void setFatcaRoot(FATCAOECD fatcaRoot) {
    this.fatcaRoot.set(fatcaRoot);
  }

}
