/*
 * Keeps an in-memory list of links, each pairing a reporting party with another party, and finds
 * one by that pair. addLink appends non-null links without checking for duplicates, and resetList
 * empties the list.
 */
package ch.section11.tr.crs.cw;

import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.Link;
import ch.section11.tr.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CwCorOrganisationLinkManager extends BaseUtils {

	private List<Link> linkList = new ArrayList<Link>();

	public Link getLinkFromList(CorrectableOrganisationPartyType reportingFI, CorrectableOrganisationPartyType otherFI) {
		Link searchedLink = null;
		if (nonNull(reportingFI, otherFI)) {
			for (Link link : linkList) {
				// Parties are compared with equals, and the first match in insertion order wins;
				// if nothing matches, the result is null.
				if (reportingFI.equals(link.getReportingFI()) && otherFI.equals(link.getOtherFI())) {
					searchedLink = link;
					break;
				}
			}
		}
		return searchedLink;
	}

	public boolean addLink(Link linkToAdd) {
		boolean success = false;
		if (Objects.nonNull(linkToAdd)) {
			success = linkList.add(linkToAdd);
		}
		return success;
	}

	public void resetList() {
		linkList.clear();
	}
}
