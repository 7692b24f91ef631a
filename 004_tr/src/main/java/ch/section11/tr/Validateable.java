package ch.section11.tr;

import java.util.List;

/**
 * Contract for parts that can be checked for errors and asked whether they hold any data.
 */
public interface Validateable {

    /**
     * @param ctx
     * @return true wenn kein Fehler nötig
     */
    public boolean isValid(List<String> ctx);

    public boolean containsData();

}
