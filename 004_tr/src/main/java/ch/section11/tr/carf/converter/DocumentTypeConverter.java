/*
 * Maps OECDDocTypeIndicEnumType constants to their code text and parses text by prefix, so a
 * longer label that begins with a code still resolves to that constant. Parsing goes through the
 * public static apply, which fromString delegates to.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.OECDDocTypeIndicEnumType;

import javafx.util.StringConverter;

public class DocumentTypeConverter extends StringConverter<OECDDocTypeIndicEnumType> {

    @Override
    public String toString(OECDDocTypeIndicEnumType docTypeIndicEnumType) {
        if(docTypeIndicEnumType!=null){
            return docTypeIndicEnumType.value();
        }
        return "";
    }

    @Override
    public OECDDocTypeIndicEnumType fromString(String string) {
        return DocumentTypeConverter.apply(string);
    }

    public static OECDDocTypeIndicEnumType apply(String string){
        // Input with fewer than five characters after trimming is rejected before any comparison.
        if(string!=null && !string.isEmpty() && string.trim().length()>=5){
            // The input is trimmed and upper-cased before comparing, so lower-case input matches
            // only values that are themselves upper case.
            String prepString = string.trim().toUpperCase();
            // The constants are tested in a fixed order, and the first value that prefixes the
            // input wins. The two-digit constants 10 to 13 are tested before 0 to 3 because, with
            // prefix matching, a value that is a prefix of another must be tested after it.
            // Otherwise it would also capture input meant for the longer code.
            if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_10.value())){
                return OECDDocTypeIndicEnumType.OECD_10;
            }else if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_11.value())){
                return OECDDocTypeIndicEnumType.OECD_11;
            }else if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_12.value())){
                return OECDDocTypeIndicEnumType.OECD_12;
            }else if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_13.value())){
                return OECDDocTypeIndicEnumType.OECD_13;
            }else
            if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_0.value())){
                return OECDDocTypeIndicEnumType.OECD_0;
            }else if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_1.value())){
                return OECDDocTypeIndicEnumType.OECD_1;
            }else if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_2.value())){
                return OECDDocTypeIndicEnumType.OECD_2;
            }else if(prepString.startsWith(OECDDocTypeIndicEnumType.OECD_3.value())){
                return OECDDocTypeIndicEnumType.OECD_3;
            }

        }
        // Null or too-short input, or input that starts with none of the listed values, returns
        // null.
        return null;
    }
}
