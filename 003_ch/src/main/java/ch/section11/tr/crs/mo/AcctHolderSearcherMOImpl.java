/*
 * Extracts lowercase search terms and display strings from an MO account report. collectTerms
 * gathers the account number, the document reference ids and the first name, TIN and IN entries of
 * the account holder, and skips any value that is missing. getTIN, getAccountNumber and
 * getAccountName each return one display value and fall back to fixed placeholder text when the
 * report lacks it. For getTIN and getAccountName, an individual holder takes precedence over an
 * organisation.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.crs.AbstractAccountHolderSearcher;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.mo.TINType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * MO specific implementation of Account Holder Search functionality. Recurses the contents of an
 * Account report for various important terms to search on (account number, account holder, etc)
 * and returns the terms.
 *
 */

public class AcctHolderSearcherMOImpl
extends AbstractAccountHolderSearcher<CorrectableAccountReportType> {

	@Override
	public List<String> collectTerms(CorrectableAccountReportType record) {
		// Each term is read in its own try block, so a missing field drops only that term and the
		// others are still collected. Terms are added in a fixed order: account number, DocRefId,
		// CorrDocRefId, then holder details.
		List<String> terms = new ArrayList<>();
		try {
			terms.add(record.getAccountNumber().getValue().toLowerCase());
		} catch (NullPointerException e) {
			// do nothing
		}
		try {
			terms.add(record.getDocSpec().getDocRefId().toLowerCase());
		} catch (NullPointerException e) {
			// do nothing
		}
		try {
			terms.add(record.getDocSpec().getCorrDocRefId().toLowerCase());
		} catch (NullPointerException e) {
			// do nothing
		}
		if (Objects.nonNull(record.getAccountHolder())) {
			if (Objects.nonNull(record.getAccountHolder().getIndividual())) {
				try {
					// Only the first name entry, first TIN and first IN are searched. An empty
					// list raises IndexOutOfBoundsException, which is swallowed the same way as a
					// null.
					terms.add(record.getAccountHolder().getIndividual().getName().get(0).getLastName().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					// do nothing
				}
				try {
					terms.add(record.getAccountHolder().getIndividual().getName().get(0).getFirstName().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					// do nothing
				}
				try {
					terms.add(record.getAccountHolder().getIndividual().getTIN().get(0).getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					// do nothing
				}
			}
			// This check is independent of the individual branch, so a holder carrying both an
			// individual and an organisation contributes terms from both.
			if (Objects.nonNull(record.getAccountHolder().getOrganisation())) {
				try {
					terms.add(record.getAccountHolder().getOrganisation().getIN().get(0).getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					// do nothing
				}
				try {
					terms.add(record.getAccountHolder().getOrganisation().getName().get(0).getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					// do nothing
				}
			}
		}
		return terms;
	}

	@Override
	public String getTIN(CorrectableAccountReportType accountRec) {

		// This placeholder is returned when there is no record, no holder, or no usable first
		// identifier.
		String retVal = "No TIN";

		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();

			if (Objects.nonNull(indi)) {
				List<TINType> tinList = indi.getTIN();

				if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
					retVal = tinList.get(0).getValue();
				}
			} else if (Objects.nonNull(orga)) {
				List<OrganisationINType> inList = orga.getIN();

				if (Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
					retVal = inList.get(0).getValue();
				}
			}
		}

		return retVal;
	}

	@Override
	public String getAccountNumber(CorrectableAccountReportType accountRec) {
		String retVal = "No account number";

		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
			retVal = accountRec.getAccountNumber().getValue();
		}

		return retVal;
	}

	@Override
	public String getAccountName(CorrectableAccountReportType accountRec) {
		String retVal = "No name";

		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder()) &&
		    Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();

			if (Objects.nonNull(indi)) {
				List<NamePersonType> names = indi.getName();

				if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					// Formats the first name entry as first name, a comma and a space, then last
					// name, with "NA" for a missing part. A name with only a last name set renders
					// as "NA, " followed by that last name.
					retVal =  (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName() : "NA")
							+ ", " + (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName() : "NA");
				}
			} else if (Objects.nonNull(orga)) {
				List<NameOrganisationType> names = orga.getName();

				if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					retVal = names.get(0).getValue();
				}
			}
		}

		return retVal;
	}

}
