package ch.section11.tr.finding;

/**
 * Marks a validation result (or validator) which resolves its own finding
 * locations.
 */
public interface FindingLocationSource {

	/**
	 * @return the locations collected while validating; an empty instance by
	 * 		default
	 */
	default FindingLocations findingLocations() {
		// Implementers override this to hand over their own locations.
		return FindingLocations.EMPTY;
	}

}
