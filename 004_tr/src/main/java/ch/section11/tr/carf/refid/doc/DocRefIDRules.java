/*
 * Named registry of document-reference-ID rule sets, each pairing one shared generator instance
 * with a display description; the format getters forward to the generator's human-readable
 * layouts.
 */
package ch.section11.tr.carf.refid.doc;

public enum DocRefIDRules {
  OECD(new OECDDocRefGenerator(), "Default OECD CARF");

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

  public String getAccountDescription() {
    return docRefIDGenerator.getArRegex();
  }

  public String getFIDescription() {
    return docRefIDGenerator.getFiRegex();
  }
}
