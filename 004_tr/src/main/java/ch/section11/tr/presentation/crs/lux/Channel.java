/*
 * Two constants, B and C, each pairing a one-letter code with a display description, returned by
 * value() and description().
 */
package ch.section11.tr.presentation.crs.lux;

public enum Channel {
    B("B","Bourse (FUNDSQUARE – e-File)"),
    C("C","Cetrel (SIX Payment Services - SOFiE)");

    private final String value;
    private final String description;

    Channel(String v, String d){
        this.value = v;
        this.description = d;
    }

    public String value(){return value;}
    public String description(){return description;}
}
