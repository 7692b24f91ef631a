package ch.section11.tr.fatca;

import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;

import java.util.ArrayList;

/**
 * defines an interface for FATCA documents to validate itself<br>
 * method "isValid" is performing consistency and serial number range validation
 */
public interface FATCAValidator<T> {
    /**
     * Checks if the Object is semantically valid and has the element serial number
     * in within the allowed ranges
     */
    boolean isValid(T fatcaDoc, FatcaDocTypeIndicEnumType messageTypeIndic, ArrayList<String> errors);
}
