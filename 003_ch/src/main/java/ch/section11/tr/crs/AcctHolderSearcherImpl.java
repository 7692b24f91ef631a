/*
 * Supplies the account-report side of the searcher: it gathers lowercase strings from an account
 * report for the inherited matching logic and reads the TIN, account number and holder name for
 * display, each with a fixed fallback text. Individual holders take precedence over organisations
 * in the display getters, while term collection takes from both.
 */
package ch.section11.tr.crs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AcctHolderSearcherImpl extends AbstractAccountHolderSearcher<CorrectableAccountReportType> {

	/**
	 * Each lookup sits in its own try, so a null link or empty list along the chain skips just
	 * that one term. Only the first name and the first TIN or IN entry are used. Values are
	 * lowercased so the substring test in containsValue, which lowercases only the search side,
	 * can match.
	 */
	@Override
	public ArrayList<String> collectTerms(CorrectableAccountReportType record) {

		ArrayList<String> terms = new ArrayList<>();
		
		try {
			terms.add(record.getAccountNumber().getValue().toLowerCase());
		} catch (NullPointerException e) {
			//Do nothing
		}
		
		try {
			terms.add(record.getDocSpec().getDocRefId().toLowerCase());
		} catch (NullPointerException e) {
			//Do nothing
		}
		
		try {
			terms.add(record.getDocSpec().getCorrDocRefId().toLowerCase());
		} catch (NullPointerException e) {
			//Do nothing
		}
		
		// The holder is checked outside any try; when both individual and organisation are
		// present, terms from both are added.
		if (Objects.nonNull(record.getAccountHolder())) {
			if (Objects.nonNull(record.getAccountHolder().getIndividual())) {
				
				try {
					terms.add(record.getAccountHolder().getIndividual().getName().get(0).getLastName().getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					//Do nothing
				}
				
				try {
					terms.add(record.getAccountHolder().getIndividual().getName().get(0).getFirstName().getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					//Do nothing
				}
				
				try {
					terms.add(record.getAccountHolder().getIndividual().getTIN().get(0).getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					//Do nothing
				}				
			}

			if (Objects.nonNull(record.getAccountHolder().getOrganisation())) {
				
				try {
					terms.add(record.getAccountHolder().getOrganisation().getIN().get(0).getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					//Do nothing
				}
				
				try {
					terms.add(record.getAccountHolder().getOrganisation().getName().get(0).getValue().toLowerCase());
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					//Do nothing
				}				
			}
		}
		
		return terms;
	}

	/**
	 * Returns the first individual TIN when an individual is present, otherwise the first
	 * organisation IN, keeping "No TIN" when the list is null, empty or starts with null.
	 */
	@Override
	public String getTIN(CorrectableAccountReportType accountRec) {
		String retVal = "No TIN";
		
		if (Objects.nonNull(accountRec)) {
			if (Objects.nonNull(accountRec.getAccountHolder())) {

				PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
				OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
				
				if (Objects.nonNull(indi)) {
					
					List<TINType> tinList = indi.getTIN();
					
					if (Objects.nonNull(tinList)) {
						if (!tinList.isEmpty()) {
							if (Objects.nonNull(tinList.get(0))) {
								retVal = tinList.get(0).getValue();
							}
						}
					}
				} else if (Objects.nonNull(orga)) {
					
					List<OrganisationINType> inList = orga.getIN();
					
					if (Objects.nonNull(inList)) {
						if (!inList.isEmpty()) {
							if (Objects.nonNull(inList.get(0))) {
								retVal = inList.get(0).getValue();
							}
						}
					}
				}
			}
		}
		return retVal;
	}

	@Override
	public String getAccountNumber(CorrectableAccountReportType accountRec) {
		// Stays at this text when the record or its account number object is null.
		String retVal = "No account number";
		
		if (Objects.nonNull(accountRec)) {
			if (Objects.nonNull(accountRec.getAccountNumber())) {
				retVal =  accountRec.getAccountNumber().getValue();
			}
		}
		
		return retVal;
	}

	@Override
	public String getAccountName(CorrectableAccountReportType accountRec) {
		// Individuals yield the first and last name of their first name entry as "First, Last"; an
		// entry lacking a first name gives, for example, "NA, Smith".
		String retVal = "No name";
			
		if (Objects.nonNull(accountRec)) {
			if (Objects.nonNull(accountRec.getAccountHolder())) {
				
				if (Objects.nonNull(accountRec)) {
					if (Objects.nonNull(accountRec.getAccountHolder())) {

						PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
						OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
						
						if (Objects.nonNull(indi)) {
							
							List<NamePersonType> names = indi.getName();
							
							if (Objects.nonNull(names)) {
								if (!names.isEmpty()) {
									if (Objects.nonNull(names.get(0))) {
										retVal = ((Objects.nonNull(names.get(0).getFirstName())) ? names.get(0).getFirstName().getValue() : "NA") + ", "
													+ ((Objects.nonNull(names.get(0).getLastName())) ? names.get(0).getLastName().getValue() : "NA");
									}
								}
							}
						} else if (Objects.nonNull(orga)) {
							
							// Organisations yield the value of their first name entry.
							List<NameOrganisationType> names = orga.getName();
							
							if (Objects.nonNull(names)) {
								if (!names.isEmpty()) {
									if (Objects.nonNull(names.get(0))) {
										retVal = names.get(0).getValue();
									}
								}
							}
						}
					}
				}
			}
		}
		return retVal;

	}
}
