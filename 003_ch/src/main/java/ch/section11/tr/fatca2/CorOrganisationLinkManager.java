/*
 * Keeps an in-memory list of Link objects, each pairing a reporting organisation with another
 * organisation, and fills in document reference IDs for links whose other organisation is an
 * intermediary or a sponsor. The list is instance state shared by every method: addLink fills it,
 * getLinkFromList searches it, resetAllDocRefIDs rewrites IDs on its entries, and resetList
 * empties it between runs.
 */
package ch.section11.tr.fatca2;

import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.util.BaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CorOrganisationLinkManager extends BaseUtils {

	/**
	 * instance variables
	 */
	private List<Link> linkList = new ArrayList<Link>();
	private Fatca2Utils fatca2Utils = new Fatca2Utils();

	/**
	 * Method scans resident list for a pair on reporting fi to other fi
	 * 
	 * @param reportingFI
	 * @param otherFI
	 * @return the matching Link object, or null
	 */
	public Link getLinkFromList(CorrectableReportOrganisationType reportingFI, CorrectableReportOrganisationType otherFI) {
		// Both arguments must be non-null, else null. The scan runs in insertion order and returns
		// the first link matching both ends by equals, so a later duplicate pair is never
		// returned.
		if (nonNull(reportingFI, otherFI)) {
			for (Link link : linkList) {
				if (reportingFI.equals(link.getReportingFI()) && otherFI.equals(link.getOtherFI()))
					return link;
			}
		}
		return null;
	}

	/**
	 * method adds a link object to the resident list
	 * 
	 * @param linkToAdd
	 * @return true if successful
	 */
	public boolean addLink(Link linkToAdd) {
		// Null links are refused with false. Duplicate links are not checked and are all stored.
		if (Objects.nonNull(linkToAdd))
			return linkList.add(linkToAdd);
		else
			return false;
		
	}

	/**
	 * reset the resident list
	 */
	public void resetList() {
		this.linkList.clear();
	}

	/**
	 * assigns new document reference IDs to the intermediary and sponsor links
	 * 
	 * @param overwriteExisting
	 * @param finlandID
	 * @param msgRefId
	 * @param intiRunningNumber
	 * @return the next available "runningNo"
	 */
	public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
		// Only the finlandID branch advances this counter, one number per link assigned. With 5 as
		// the start, two intermediaries and one sponsor get 5, 6 and 7, and 8 is returned.
		long counterCopy = intiRunningNumber;
		if (finlandID) {
			Iterator<Link> li = linkList.stream().filter(link -> {
				// First pass covers intermediary links. Unless overwriteExisting is set, only
				// links with a null or empty ID are filled.
				return (Objects.nonNull(link) && CorrectOrgaTypeEnum.INTERMEDIARY.equals(link.getOtherFI().getInternalType())) && (overwriteExisting || isNullOrEmpty(link.getDocumentReferenceIDofOther()));
			}).iterator();
			for (; li.hasNext();) {
				Link link = li.next();
				link.setDocumentReferenceIDofOther(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(link.getReportingFI()), msgRefId, Long.toString(counterCopy++)));
			}
			// Second pass covers sponsor links whose reporting FI has a TIN that is not blank, and
			// builds the ID from that TIN.
			li = linkList.stream().filter(link -> {
				return (Objects.nonNull(link) && CorrectOrgaTypeEnum.SPONSOR.equals(link.getOtherFI().getInternalType())) && (overwriteExisting || isNullOrEmpty(link.getDocumentReferenceIDofOther())) && !isNullOrEmptyOrOnlySpaces(Fatca2Utils.getReportingFiTIN(link.getReportingFI()));
			}).iterator();
			for (; li.hasNext();) {
				Link link = li.next();
				link.setDocumentReferenceIDofOther(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(link.getReportingFI()), msgRefId, Long.toString(counterCopy++)));
			}
			// Third pass covers sponsor links whose reporting FI TIN is blank, so the ID is built
			// from the other FI's TIN, which must be non-empty. Its condition excludes the second
			// pass's links, so pass order only decides numbering: intermediaries first, then
			// sponsors.
			li = linkList.stream().filter(link -> {
				return (Objects.nonNull(link) && CorrectOrgaTypeEnum.SPONSOR.equals(link.getOtherFI().getInternalType())) && (overwriteExisting || isNullOrEmpty(link.getDocumentReferenceIDofOther())) && isNullOrEmptyOrOnlySpaces(Fatca2Utils.getReportingFiTIN(link.getReportingFI()))
						&& !isNullOrEmpty(Fatca2Utils.getReportingFiTIN(link.getOtherFI()));
			}).iterator();
			for (; li.hasNext();) {
				Link link = li.next();
				link.setDocumentReferenceIDofOther(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(link.getOtherFI()), msgRefId, Long.toString(counterCopy++)));
			}
		} else {
			// Same three selections, but generateDocRefId takes only a TIN, so the counter is not
			// used and the start value is returned unchanged.
			linkList.stream().filter(link -> {
				return (Objects.nonNull(link) && CorrectOrgaTypeEnum.INTERMEDIARY.equals(link.getOtherFI().getInternalType())) && (overwriteExisting || isNullOrEmpty(link.getDocumentReferenceIDofOther()));
			}).forEach(link -> {
				link.setDocumentReferenceIDofOther(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(link.getReportingFI())));
			});
			linkList.stream().filter(link -> {
				return (Objects.nonNull(link) && CorrectOrgaTypeEnum.SPONSOR.equals(link.getOtherFI().getInternalType())) && (overwriteExisting || isNullOrEmpty(link.getDocumentReferenceIDofOther())) && !isNullOrEmptyOrOnlySpaces(Fatca2Utils.getReportingFiTIN(link.getReportingFI()));
			}).forEach(link -> {
				link.setDocumentReferenceIDofOther(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(link.getReportingFI())));
			});
			linkList.stream().filter(link -> {
				return (Objects.nonNull(link) && CorrectOrgaTypeEnum.SPONSOR.equals(link.getOtherFI().getInternalType())) && (overwriteExisting || isNullOrEmpty(link.getDocumentReferenceIDofOther())) && isNullOrEmptyOrOnlySpaces(Fatca2Utils.getReportingFiTIN(link.getReportingFI()))
						&& !isNullOrEmpty(Fatca2Utils.getReportingFiTIN(link.getOtherFI()));
			}).forEach(link -> {
				link.setDocumentReferenceIDofOther(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(link.getOtherFI())));
			});
		}
		return counterCopy;
	}

}
