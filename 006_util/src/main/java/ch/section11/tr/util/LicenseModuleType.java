/*
 * Names license modules, each with a display string and a one-bit id, so a license can store the
 * set it enables as one int mask. fromID expands a mask back into the modules whose bits are all
 * present, and fromValue finds a module by its display string.
 */
package ch.section11.tr.util;

import java.util.ArrayList;

public enum LicenseModuleType {

    /**
     * NONE uses bit 10, which MODULE_ALL leaves out, so fromID lists it only when that bit is set.
     */
    NONE("NONE", 	1<<10),
	IDES("IDES",  	1<<0),
	FATCA("FATCA",  1<<1),
	CRS("CRS", 	1<<2),
	SEI_FATCA("SEI_FATCA",  1<<3),
	CH_CRS("CH_CRS",  1<<4),
	BZST_FATCA("BZST_FATCA", 1<<5),
	AT_CRS("AT_CRS",  1<<7),
	MODULE_LUX("LUX_CRS", 	1<<8),
	MODULE_HK("HK_CRS",  	1<<9),
	MODULE_MO("MO_CRS",  	1<<11),
	MY_CRS("MY_CRS",  	1<<12),
	CW_CRS("CW_CRS",  	1<<13),
	UY_CRS("UY_CRS",  	1<<14),
	MODULE_CA("CA_CRS",  	1<<15),
	MODULE_CN("CN_CRS",  	1<<16),
	MODULE_CARF("CARF",  1<<17),

	// all modules except NONE combined
	MODULE_ALL("ALL",  			1<<0 | 1<<1 | 1<<2 | 1<<3 | 1<<4
								|1<<5  | 1<<7| 1<<8| 1<<9 | 1<<11
								|1<<12|1<<13 | 1<<14 | 1<<15 | 1<<16 | 1<<17) ;



	//internal value
	private final String value;
	private final int id;


	private LicenseModuleType(String value, int id) {
		this.value = value;
		this.id = id;
	}

	public String value() {
		return this.value;
	}

	public int id() {
		return this.id;
	}

	public static LicenseModuleType fromValue(String value) {
		for (LicenseModuleType module: LicenseModuleType.values()) {
			// Matches the display string, so "LUX_CRS" finds MODULE_LUX while "MODULE_LUX" throws;
			// a null value also throws IllegalArgumentException.
			if (module.value.equals(value)) {
				return module;
			}
		}
		throw new IllegalArgumentException(value);
	}

	public static LicenseModuleType[] fromID(int moduleMask) {

		ArrayList<LicenseModuleType> list = new ArrayList<>();

		for(LicenseModuleType module : LicenseModuleType.values()) {

			// Every bit of the module must be present, so MODULE_ALL is listed only when all
			// sixteen of its bits are set, and then next to each single module; a mask of 0 gives
			// an empty array.
			if((module.id & moduleMask) == module.id) {
				list.add(module);
			}
		}


		return list.toArray(new LicenseModuleType[] {});

	}
}
