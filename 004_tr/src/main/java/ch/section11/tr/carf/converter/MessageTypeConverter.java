/*
 * Converts CarfMessageTypeIndicEnumType constants to their code text and back. Parsing is by
 * prefix through the static apply, so text that starts with a code resolves to that constant.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;

import javafx.util.StringConverter;

public class MessageTypeConverter extends StringConverter<CarfMessageTypeIndicEnumType> {

    @Override
    public String toString(CarfMessageTypeIndicEnumType crsMessageTypeIndicEnumType) {
        if(crsMessageTypeIndicEnumType!=null){
            return crsMessageTypeIndicEnumType.value();
        }
        return "";
    }

    @Override
    public CarfMessageTypeIndicEnumType fromString(String string) {
        return MessageTypeConverter.apply(string);
    }

    public static CarfMessageTypeIndicEnumType apply(String string){
        // At least six characters after trimming are required before any lookup happens.
        if(string!=null && !string.isEmpty() && string.trim().length()>=6){
            String prepString = string.trim().toUpperCase();
            // Constants are tried in declaration order, and the first whose value prefixes the
            // upper-cased input is returned. If one value is a prefix of another, declaration
            // order decides which constant is returned.
            for(CarfMessageTypeIndicEnumType c : CarfMessageTypeIndicEnumType.values()){
                if(prepString.startsWith(c.value())){
                    return c;
                }
            }
        }
        return null;
    }
}
