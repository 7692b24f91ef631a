/*
 * Extracts lowercased search terms from a version 3 account report for indexing, and builds
 * display strings for its TIN, account number and holder name. Each term is guarded on its own, so
 * a missing field skips only that term. The display getters fall back to fixed placeholder text
 * when a field is absent. For the holder, getTIN and getAccountName check the individual first and
 * read the organisation only when no individual is present.
 */
package ch.section11.tr.crs3;

import ch.section11.tr.crs.AbstractAccountHolderSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of the abstract AccountHolderSearcher providing extractors methods for terms the user
 * may enter in the GUI
 */
public class AcctHolderSearcherImpl extends AbstractAccountHolderSearcher<CorrectableAccountReportType> {
	/**
	 * Implement method from the parent class, tells how to get the data to
	 * generate index upon
	 * 
	 * @param record Any possible type if CorrectableAccountReportType
	 * @return An array list with words to index upon
	 */
	@Override
	public ArrayList<String> collectTerms(CorrectableAccountReportType record) {
		// Terms go in a fixed order: account number, DocRefId, CorrDocRefId, then the holder's
		// names and identifiers. Missing fields are skipped, so the list can be short or empty.
		ArrayList<String> terms = new ArrayList<String>();
		
		try {
			// A null link anywhere in the getter chain throws a NullPointerException, which is
			// swallowed so that only this term is dropped.
			terms.add(record.getAccountNumber().getValue().toLowerCase());
		} catch (NullPointerException e) {}

		try  {
			terms.add(record.getDocSpec().getDocRefId().toLowerCase());
		} catch (NullPointerException e) {}

		try {
			 terms.add(record.getDocSpec().getCorrDocRefId().toLowerCase());
		} catch (NullPointerException e) {}

		// Both the individual and the organisation are indexed here, while getTIN and
		// getAccountName read only one of them.
		if (null != record.getAccountHolder()) {

			if (null != record.getAccountHolder().getIndividual()) {

				try {
					// Only the first name entry is indexed. An empty name list throws an
					// IndexOutOfBoundsException, which is caught together with null links.
					terms.add(
							record.getAccountHolder().getIndividual().getName().get(0).getLastName().getValue().toLowerCase()
					);
				} catch (NullPointerException | IndexOutOfBoundsException e) {}

				try {
					terms.add(
							record.getAccountHolder().getIndividual().getName().get(0).getFirstName().getValue().toLowerCase()
					);
				} catch (NullPointerException | IndexOutOfBoundsException e) {}

				try {
					terms.add(
							record.getAccountHolder().getIndividual().getTIN().get(0).getValue().toLowerCase()
					);
				} catch (NullPointerException | IndexOutOfBoundsException e) {}
			}

			if (null != record.getAccountHolder().getOrganisation()) {
				try {
					terms.add(
							record.getAccountHolder().getOrganisation().getIN().get(0).getValue().toLowerCase()
					);
				} catch (NullPointerException | IndexOutOfBoundsException e) {}

				try {
					terms.add(
							record.getAccountHolder().getOrganisation().getName().get(0).getValue().toLowerCase()
					);
				} catch (NullPointerException | IndexOutOfBoundsException e) {}
			}
		}
		return terms;
	}

	@Override
	public String getTIN(CorrectableAccountReportType accountRec) {
		// Example: an individual with an empty TIN list and an organisation with an IN "X" enter
		// the individual branch, which finds nothing, so the result is "No TIN" and not "X".
		String retVal = "No TIN";

		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				List<TINType> tinList = indi.getTIN();
				if(Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
					retVal = tinList.get(0).getValue();
				}
			} else if(Objects.nonNull(orga)) {
				List<OrganisationINType> inList = orga.getIN();
				if(Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
					retVal = inList.get(0).getValue();
				}
			}
		}

		return retVal;
	}

	@Override
	public String getAccountNumber(CorrectableAccountReportType accountRec) {
		String retVal = "No account number";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
			retVal = accountRec.getAccountNumber().getValue();
		}
		return retVal;
	}

	@Override
	public String getAccountName(CorrectableAccountReportType accountRec) {
		String retVal = "No name";

		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder()) &&
				Objects.nonNull(accountRec)&& Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				List<NamePersonType> names = indi.getName();
				if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					// Example: a first name "Anna" with no last name gives "Anna, NA". The first
					// name comes first here, while collectTerms adds the last name before the
					// first.
					retVal = (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NA") + ", "
							+ (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NA");
				}
			} else if(Objects.nonNull(orga)) {
				List<NameOrganisationType> names = orga.getName();
				if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					retVal = names.get(0).getValue();
				}
			}
		}

		return retVal;
	}
}
