/*
 * Contract for turning an Excel file into a T, adding any problems to the given error list.
 */
package ch.section11.tr.xlsm;

import java.io.File;
import java.util.ArrayList;

public interface ExcelImporter<T> {

    T importExcel( File input, int importerCode, ArrayList<String> errors, String password, File templateConfigFile, String templateConfigSheet );

    String getDocumentType();
}
