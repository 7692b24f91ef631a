/*
 * Lists the root element names accepted as work items and maps such a name back to its constant.
 */
package ch.section11.tr.model.main;

import java.util.HashMap;
import java.util.Map;

public enum SupportedWorkItemsEnum
{
	CRS_ROOT("CRS_ROOT"),
	CW_FATCA_CRS("CW_FATCA_CRS"),
	FATCA_ROOT("FATCA_ROOT"),
	HK_CRS_ROOT("HK_CRS_ROOT"),
	MO_CRS_ROOT("MO_CRS_ROOT"),
	SEI_ROOT("SEI_ROOT"),
	CARF_ROOT("CARF_ROOT");

	private final String value;
	private static final Map<String, SupportedWorkItemsEnum> BY_KEY = new HashMap<>();

	SupportedWorkItemsEnum(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	static {
		// Each constant's value equals its own name, so all keys are distinct and fromValue is
		// case-sensitive: "SEI_ROOT" gives SEI_ROOT, while "sei_root", an unknown name or null
		// gives null.
		for (SupportedWorkItemsEnum e : values()) {
			BY_KEY.putIfAbsent(e.value, e);
		}
	}

	public static SupportedWorkItemsEnum fromValue(String key) {
		return BY_KEY.get(key);
	}


}
