/*
 * Provides the CN-specific data for the generic account-holder search. collectTerms gathers
 * lowercase search terms from a report, and getTIN, getAccountNumber and getAccountName give
 * display values. Each of these falls back to a fixed placeholder text when the data is absent.
 */
package ch.section11.tr.crs.cn;

import ch.section11.tr.crs.AbstractAccountHolderSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This AcctHolderSearcher implementation is responsible
 * for searching within CN account reports only
 */
public class AcctHolderSearcherCNImpl extends AbstractAccountHolderSearcher<AccountReportType> {

	@Override
	public List<String> collectTerms(AccountReportType record) {
		// Terms are added in a fixed order: account number, DocRefId, then the individual's names
		// and TIN, then the organisation's TIN and names.
		List<String> terms = new ArrayList<String>();
		
		// Each term has its own try block, so a null anywhere in one getter chain drops only that
		// term and the rest are still collected.
		try { terms.add(record.getAccountNumber().toLowerCase()); }
		catch (NullPointerException e) {} // DO NOTHING
		try { terms.add(record.getDocSpec().getDocRefId().toLowerCase()); }
		catch (NullPointerException e) {} // DO NOTHING
		
		// Individual and organisation are checked independently, so a holder with both contributes
		// terms from each.
		if (Objects.nonNull(record.getAccountHolder())) {
			if (Objects.nonNull(record.getAccountHolder().getIndividual())) {
				// Only the first name entry is used; an empty name list throws
				// IndexOutOfBoundsException, which is swallowed like a null.
				try { terms.add(record.getAccountHolder().getIndividual().getName().get(0).getLastName().toLowerCase()); }
				catch (NullPointerException | IndexOutOfBoundsException e) {} // DO NOTHING
				try { terms.add(record.getAccountHolder().getIndividual().getName().get(0).getNameCN().toLowerCase()); }
				catch (NullPointerException | IndexOutOfBoundsException e) {} // DO NOTHING
				try { terms.add(record.getAccountHolder().getIndividual().getName().get(0).getFirstName().toLowerCase()); }
				catch (NullPointerException| IndexOutOfBoundsException e) {} // DO NOTHING
				try { terms.add((record.getAccountHolder().getIndividual().getTIN().get(0).getValue()).toLowerCase()); }
				catch (NullPointerException | IndexOutOfBoundsException e) {} // DO NOTHING
			}
			if (Objects.nonNull(record.getAccountHolder().getOrganisation())) {
				try { terms.add((record.getAccountHolder().getOrganisation().getTIN().get(0).getValue()).toLowerCase()); }
				catch (NullPointerException | IndexOutOfBoundsException e) {} // DO NOTHING
				try { terms.add(record.getAccountHolder().getOrganisation().getName().get(0).getOrganisationNameEN().toLowerCase()); }
				catch (NullPointerException | IndexOutOfBoundsException e) {} // DO NOTHING
				try { terms.add(record.getAccountHolder().getOrganisation().getName().get(0).getOrganisationNameCN().toLowerCase()); }
				catch (NullPointerException | IndexOutOfBoundsException e) {} // DO NOTHING
			}
		}
		
		return terms;
	}

	@Override
	public String getTIN(AccountReportType accountRec) {
		// The individual takes precedence: if an individual is present but has no usable TIN, the
		// organisation is not consulted and "No TIN" is returned.
		String retVal = "No TIN";

		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if (Objects.nonNull(indi)) {
				List<INType> tinList = indi.getTIN();
				// Only the first TIN entry is returned, and an empty list or a null first entry
				// keeps the placeholder.
				if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0)))
					retVal = tinList.get(0).getValue();
			} else if (Objects.nonNull(orga)) {
				List<INType> inList = orga.getTIN();
				if (Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0)))
						retVal = inList.get(0).getValue();
			}
		}

		return retVal;
	}

	@Override
	public String getAccountNumber(AccountReportType accountRec) {
		String retVal = "No account number";

		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber()))
			retVal = accountRec.getAccountNumber();

		return retVal;
	}

	@Override
	public String getAccountName(AccountReportType accountRec) {
		// For an individual the result is "First, Last" with "NA" for a missing part, e.g. first
		// name "Li" and no last name gives "Li, NA".
		String retVal = "No name";

		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
				PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
				OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
				if (Objects.nonNull(indi)) {
					List<NamePersonType> names = indi.getName();
					if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0)))
							retVal = (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName(): "NA") +
								", " + (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName(): "NA");
				} else if (Objects.nonNull(orga)) {
					List<NameOrganisationType> names = orga.getName();
					if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0)))
							retVal = names.get(0).organisationNameEN;
				}
			}
		}

		return retVal;
	}

}
