/*
 * Extracts search terms and display values from a CorrectableAccountReportType record for the
 * generic account holder searcher. collectTerms gathers whichever identifying fields are present,
 * lowercased: account number, document reference ids, the holder's first name entry and first TIN
 * or IN. getTIN, getAccountNumber and getAccountName each return one value, or a fixed placeholder
 * text when the record lacks it.
 */
package ch.section11.tr.crs.hk;

import ch.section11.tr.crs.AbstractAccountHolderSearcher;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.NameOrganisationType;
import ch.section11.tr.crs2.hk.NamePersonType;
import ch.section11.tr.crs2.hk.OrganisationINType;
import ch.section11.tr.crs2.hk.OrganisationPartyType;
import ch.section11.tr.crs2.hk.PersonPartyType;
import ch.section11.tr.crs2.hk.TINType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AcctHolderSearcherHKImpl extends AbstractAccountHolderSearcher<CorrectableAccountReportType> {

	@Override
	public List<String> collectTerms(CorrectableAccountReportType record) {
		List<String> terms = new ArrayList<>();

		// Each lookup sits in its own try, so a null anywhere in the getter chain skips only that
		// term; a record with none of these set yields an empty list.
		try { terms.add(record.getAccountNumber().getValue().toLowerCase()); } catch (NullPointerException e) {}
		try { terms.add(record.getDocSpec().getDocRefId().toLowerCase()); } catch (NullPointerException e) {}
		try { terms.add(record.getDocSpec().getCorrDocRefId().toLowerCase()); } catch (NullPointerException e) {}

		if (Objects.nonNull(record.getAccountHolder())) {
			if (Objects.nonNull(record.getAccountHolder().getIndividual())) {
				// Only the first name entry and the first TIN are read; an empty list throws
				// IndexOutOfBoundsException, which is caught like a null and drops just that term.
				try { terms.add(record.getAccountHolder().getIndividual().getName().get(0).getLastName().toLowerCase()); } catch (NullPointerException | IndexOutOfBoundsException e) {}
				try { terms.add(record.getAccountHolder().getIndividual().getName().get(0).getFirstName().toLowerCase()); } catch (NullPointerException | IndexOutOfBoundsException e) {}
				try { terms.add(record.getAccountHolder().getIndividual().getTIN().get(0).getValue().toLowerCase()); } catch (NullPointerException | IndexOutOfBoundsException e) {}
			}

			// Checked independently of the individual branch, so a holder carrying both an
			// individual and an organisation contributes terms from each.
			if (Objects.nonNull(record.getAccountHolder().getOrganisation())) {
				try { terms.add(record.getAccountHolder().getOrganisation().getIN().get(0).getValue().toLowerCase()); } catch (NullPointerException | IndexOutOfBoundsException e) {}
				try { terms.add(record.getAccountHolder().getOrganisation().getName().get(0).getValue().toLowerCase()); } catch (NullPointerException | IndexOutOfBoundsException e) {}
			}
		}

		return terms;
	}

	@Override
	public String getTIN(CorrectableAccountReportType accountRec) {
		// The individual takes precedence: when one is present, its first TIN is used even if an
		// organisation IN exists, and an individual without a TIN still yields the placeholder.
		String retVal = "No TIN";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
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
		// The placeholder is returned only when the record or its account number object is null; a
		// null value inside that object is returned as is.
		String retVal = "No account number";
		if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
			retVal = accountRec.getAccountNumber().getValue();
		}
		return retVal;
	}

	@Override
	public String getAccountName(CorrectableAccountReportType accountRec) {
		// Uses the same precedence as getTIN; for an individual the text is the first name, a
		// comma and the last name from the first name entry, with NA for a missing part, so first
		// name Ann with no last name gives "Ann, NA".
		String retVal = "No name";
		if ( (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) &&
			 (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) ) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();

			if (Objects.nonNull(indi)) {
				List<NamePersonType> names = indi.getName();
				if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					retVal = (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName() : "NA") + ", " +
							 (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName() : "NA");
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
