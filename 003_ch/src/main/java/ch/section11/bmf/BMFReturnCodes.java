/*
 * Enumerates the numeric return codes of BMF calls with their German descriptions. A lookup table
 * from code to constant is built once when the class loads, and fromCode resolves a raw code
 * through it.
 */
package ch.section11.bmf;

import java.util.HashMap;
import java.util.Map;

/**
 * Returncodes der BMF
 *
 */
public enum BMFReturnCodes {
  NOK(100,"Aufruf fehlgeschlagen"),
  OK(0,"Aufruf ok"),
  _m1(-1,"Die Session ID ist ungültig oder abgelaufen."),
  _m2(-2,"Der Aufruf des Webservices ist derzeit wegen Wartungsarbeiten nicht möglich."),
  _m3(-3,"Es ist ein technischer Fehler aufgetreten."),
  _m4(-4,"Die übermittelten Zugangsdaten sind ungültig."),
  _m5(-5,"Benutzer nach mehreren Fehlversuchen gesperrt."),
  _m6(-6,"Der Benutzer ist gesperrt."),
  _m7(-7,"Der Benutzer ist kein Webservice-User."),
;

  private final int code;
  private final String desc;

  BMFReturnCodes(int code, String description) {
        this.code = code;
        this.desc = description;
  }

  public int code() {
    return code;
  }

  public String description() {
    return desc;
  }


  private static final Map<Integer, BMFReturnCodes> BY_KEY = new HashMap<Integer, BMFReturnCodes>();
  static {
      for (BMFReturnCodes c : values()) {
          // putIfAbsent keeps the first constant declared for a code if two ever share one; the
          // codes listed are all distinct.
          BY_KEY.putIfAbsent(c.code, c);
      }
  }

  /**
   * @return the return code associated with that code
   * @throws IllegalArgumentException if the code is unknown
   */
  public static BMFReturnCodes fromCode(int code) {
    // For example, fromCode(-3) returns _m3, while an unlisted code such as 42 finds no entry and
    // throws.
    BMFReturnCodes c = BY_KEY.get(code);
    if (c == null)
      throw new IllegalArgumentException("invalid return code: "+code);
    return c;
  }


}
