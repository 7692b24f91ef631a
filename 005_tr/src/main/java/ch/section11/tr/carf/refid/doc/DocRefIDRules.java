package ch.section11.tr.carf.refid.doc;

/**
 * Each constant holds one generator instance that every use of that rule shares.
 */
public enum DocRefIDRules {
    OECD(new OECDDocRefGenerator(), "Default OECD CARF"),
    LI(new LIDocRefGenerator(), "Liechtenstein CARF (STV)"),
    // Finland: message ref ID + "_RCASP_" + running number on the RCASP record,
    // message ref ID + "_" + structure + "_" + running number on the Crypto Users record
    FI(new FIDocRefGenerator(), "Finland CARF (Vero)");

    private DocRefIDGenerator docRefIDGenerator;
    private String description;

    DocRefIDRules(DocRefIDGenerator docRefIDGenerator, String description) {
        this.docRefIDGenerator = docRefIDGenerator;
        this.description = description;
    }

    public DocRefIDGenerator getDocRefIDGenerator() {
        return docRefIDGenerator;
    }

    public String getDescription() {
        return description;
    }

    /**
     * "Account" description is the AR pattern text, while getFIDescription gives the FI pattern
     * text.
     */
    public String getAccountDescription() {
        return docRefIDGenerator.getArRegex();
    }

    public String getFIDescription() {
        return docRefIDGenerator.getFiRegex();
    }
}
