/*
 * Contract for parsing a file into a T, appending problems to errors.
 */
package ch.section11.tr.xml;

import java.io.File;
import java.util.ArrayList;

public interface XMLImporter<T> {

    T importPayload(File file, int type, ArrayList<String> errors);

}
