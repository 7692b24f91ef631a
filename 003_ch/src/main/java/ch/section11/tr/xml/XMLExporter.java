package ch.section11.tr.xml;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementations add user-facing messages to errors, which the export service joins into its
 * result.
 */
public  interface XMLExporter<T>{
    //returns true if the creation of the XML was successful
    boolean exportPayload(T payLoad, File targetFile,  ArrayList<String> errors);
}
