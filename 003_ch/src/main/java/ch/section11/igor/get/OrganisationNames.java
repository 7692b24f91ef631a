package ch.section11.igor.get;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of "OrganisationsWithExternalId" of a financial institution. Nothing reads its
 * content, so its properties are skipped when the list is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganisationNames {
}
