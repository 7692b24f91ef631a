/*
 * Maps a report type to its config reader. FATCA_1902_S gets a FATCA1902ConfigReader, and every
 * other constant, listed or not, gets a CRS1902ConfigReader.
 */
package ch.section11.xls.config;

import ch.section11.tr.tree2xls.XLSReportType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XLSConfigReaderFactory {

	private static final Logger logger = LoggerFactory.getLogger(XLSConfigReaderFactory.class.getName());

	public static XLSConfigReader createConfigReader(final XLSReportType type) {
		// A null type throws NullPointerException at this switch, and each call creates a new
		// reader instance.
		switch (type) {
			case CRS_1902_M_B:
			case CRS_1902_S_FC:
			case CRS_1902_S:
			case CRS_1902_S_C:
			case CRS_HK_1902:
			case CRS_HK_1712:
			case CRS_MO_1801:
			case CRS_CN:
			case CRS_UY_1805:
			case CRS_CA_1812:
			case CRS_UNKNOWN:
				return new CRS1902ConfigReader();
			case FATCA_1902_S:
				return new FATCA1902ConfigReader();
			// use CRS1902 as default.
			default:
				return new CRS1902ConfigReader();
		}
	}
}
