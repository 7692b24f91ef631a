/*
 * Maps the controlling person type enum to its bare code and back. The control person presenter's
 * combo box binding relies on this converter.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CarfCtrlgPersonTypeEnumType;

import javafx.util.StringConverter;

public class CarfCtrlPersonTypeConverter extends StringConverter<CarfCtrlgPersonTypeEnumType> {
    @Override
    public String toString(CarfCtrlgPersonTypeEnumType crsCtrlgPersonTypeEnumType) {
        if(crsCtrlgPersonTypeEnumType!=null) {
            return crsCtrlgPersonTypeEnumType.value();
        }
        return "";
    }

    @Override
    public CarfCtrlgPersonTypeEnumType fromString(String s) {
        return apply(s);
    }

    public static CarfCtrlgPersonTypeEnumType apply(String string){
        // Text under six trimmed characters returns null, so a short partial entry in the editor
        // leaves the model null. Otherwise the first constant, in declaration order, whose value
        // prefixes the upper-cased text is chosen.
        if(string != null && !string.isEmpty() && string.trim().length() >= 6) {
            String prepString = string.trim().toUpperCase();;
            for (CarfCtrlgPersonTypeEnumType c : CarfCtrlgPersonTypeEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
