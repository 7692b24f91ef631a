/*
 * Reference-ID kinds a context can ask for; doc generators act on FI and AR.
 */
package ch.section11.tr.carf.refid;

public enum RefType {
  MSG, FI, AR;
}
