/*
 * Lists the known Excel report templates. Each constant has a lookup key, a readable description,
 * and the row and column letter of the template's country cell. A static map built when the class
 * loads turns a key back into its constant. Any key that is not listed, including null, resolves
 * to CRS_UNKNOWN.
 */
package ch.section11.tr.tree2xls;

import java.util.HashMap;
import java.util.Map;

public enum XLSReportType {
	CRS_1902_M_B( "CRS_1902_M_B", "OECD CRS Multi-Reporting FI v19.02", 6, "D"),
	CRS_1902_S_FC( "CRS_1902_S_FC", "OECD CRS Single Reporting FI , Free Address & CorrDocRef-ID v19.02", 5, "D"),
	CRS_1902_S( "CRS_1902_S", "OECD CRS Single Reporting FI v19.02", 5, "D"),
	CRS_1902_S_C( "CRS_1902_S_C", "OECD CRS Single Reporting FI with CorrDoc Ref ID v19.02", 5, "D"),
	CRS_HK_1902( "CRS_HK_1902", "Hong Kong v19.02", 5, "D"),
	CRS_HK_1712( "CRS_HK_1712", "Hong Kong v17.12", 5, "D"),
	CRS_MO_1801( "CRS_MO_1801", "Macao v18.01", 5, "D"),
	CRS_CN( "CRS_CN", "China v19.04", 5, "D"),
	CRS_UY_1805( "CRS_UY_1805", "Uruguay v18.05", 5, "D"),
	CRS_CA_1812( "CRS_CA_1812", "Canada v18.12", 5, "D"),
	/**
	 * These last two constants carry row -1 and column XXX instead of a real cell position.
	 */
	CRS_UNKNOWN( "CRS_UNKNOWN", "Old or Customized Template", -1, "XXX"),
	FATCA_1902_S( "FATCA_1902_S", "FATCA Single Reporting FI", -1, "XXX");

	private String value;

	private String description;

	private int countryRow;

	private String countryCol;

	public String getDescription() {
		return description;
	}

	public int getCountryRow() {
		return countryRow;
	}

	public String getCountryCol() {
		return countryCol;
	}

	private XLSReportType(String value, String description, int row, String col) {
		this.value = value;
		this.description = description;
		this.countryRow = row;
		this.countryCol = col;
	}

	private static final Map<String, XLSReportType> BY_KEY;

	static {
		BY_KEY = new HashMap<>();
		for (XLSReportType type : values()) {
			// putIfAbsent would keep the first constant if two shared a key; all keys listed here
			// differ.
			BY_KEY.putIfAbsent(type.value, type);
		}
	}

	public static XLSReportType fromValue(String value) {
		// Never returns null; unknown keys fall back to CRS_UNKNOWN.
		return BY_KEY.getOrDefault(value, CRS_UNKNOWN);
	}
}
