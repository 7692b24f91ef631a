/*
 * Collects one import's information packages, raw message strings and SEIError records for errors
 * and notes; the getters return the live lists, so callers fill them in place. Two static helpers
 * split messages into errors and warnings using FATCA2_0_Validator.isWarning.
 */
package ch.section11.sei;

import ch.section11.tr.fatca.FATCA2_0_Validator;

import java.util.ArrayList;
import java.util.List;

public class SEIImportServiceResult {

    
    private List<InformationPackage> infoPackages = new ArrayList<>();


    
    private ArrayList<String> errors = new ArrayList<>();

    public ArrayList<String> getErrors() {
        return errors;
    }

    public List<InformationPackage> getAcctList() {
        return infoPackages;
    }
    
    private ArrayList<SEIError> seiErrors = new ArrayList<>();

    public ArrayList<SEIError> getSeiErrors() {
        return seiErrors;
    }

    private ArrayList<SEIError> seiNotes = new ArrayList<>();

    public ArrayList<SEIError> getSeiNotes() {
        return seiNotes;
    }

    /**
     * Together with warningsOnly, each message lands in exactly one of the two results, keeping
     * its original order.
     */
    public static List<String> errorsOnly(List<String> messages) {
        List<String> out = new ArrayList<String>();
        for (String m : messages) {
            if (!FATCA2_0_Validator.isWarning(m)) {
                out.add(m);
            }
        }
        return out;
    }

    public static List<String> warningsOnly(List<String> messages) {
        List<String> out = new ArrayList<String>();
        for (String m : messages) {
            if (FATCA2_0_Validator.isWarning(m)) {
                out.add(m);
            }
        }
        return out;
    }
    
}
