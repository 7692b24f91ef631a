/*
 * Each constant pairs a short code string with a German display description that explains which
 * kinds of delivered documents it selects. value() returns the code and descrption() returns the
 * text. The constructor is the only place either field is set.
 */
package ch.section11.tr.presentation.crs.at;

public enum FileTypeEnum {
    /**
     * ALLE is the only constant whose code differs from its constant name.
     */
    ALLE(""          , "Alle (ungelesenen) behördlich zugestellten DataBox-Inhalte"),
    AE("AE"          , "Amtshilfeersuchen Einheitswerte (nur für Notare)"),
    AF("AF"          , "Amtshilfeersuchen Erledigung durch Finanzamt (nur für Notare)"),
    AK("AK"          , "Amtshilfeersuchen Kontoabfragen (nur für Notare)"),
    AZ("AZ"          , "Amtshilfeersuchen Abschluss (nur für Notare)"),
    B("B"            , "Bescheide, Ergänzungsersuchen und Bescheinigungen"),
    DL("DL"          , "Dienstgeberbeitragslisten (nur für Gemeinden)"),
    E("E"            , "Prüfungsergebnisse (nur für Gemeinden)"),
    EU("EU"          , "EU-Erledigungen FB Firmenbuchzustellungen (nur für Wirtschaftstreuhänder, Notare und Rechtsanwälte)"),
    GM("GM"          , "Grundsteuermessbeträge"),
    I("I"            , "Informationen"),
    KG("KG"          , "Kommunalsteuergrundlagen (nur für Gemeinden)"),
    M("M"            , "Mitteilungen"),
    P("P"            , "Protokolle"),
    QL("QL"          , "Quotenlisten (nur für Parteienvertreter)"),
    SS("SS"          , "Selbstberechnungserklärungen (nur für Wirtschaftstreuhänder, Notare und Rechtsanwälte)");

    /**
     * These fields are not final, but nothing in the enum reassigns them after construction.
     */
    private String value;
    private String description;

    FileTypeEnum(String value, String description){
        this.value = value;
        this.description = description;
    }

    public String value(){
        return value;
    };

    /**
     * Returns the description text; the method keeps this spelling, so callers must use it.
     */
    public String descrption(){
        return description;
    }
}
