/*
 * Decides whether a record matches a search string: the string is split into lowercase terms
 * joined by OR or AND, and each term is looked for as a substring of the record's collected
 * strings.
 */
package ch.section11.tr.crs;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAccountHolderSearcher<T> implements AccountHolderSearcher<T> {
	
	public boolean containsValue(T record, String searchTerm) {
		boolean retVal = false;
		boolean isAnd = true;
		ArrayList<String> searchTerms = new ArrayList<>();
		
		// OR is checked first, so text holding both operators splits only on OR.
		if (searchTerm.contains(" OR ")) {
			isAnd = false;
			String[] splitOrTerms = searchTerm.split(" OR ");
			for (String string : splitOrTerms) {
				searchTerms.add(string.toLowerCase().trim());
			}
		} else if (searchTerm.contains(" AND ")) {
			String[] splitAndTerms = searchTerm.split(" AND ");
			for (String string : splitAndTerms) {
				searchTerms.add(string.toLowerCase().trim());
			}
		} else {
			searchTerms.add(searchTerm.toLowerCase().trim());
		}
		
		// AND starts true and OR starts false; a single term acts as AND.
		retVal = isAnd;
		
		List<String> terms = this.collectTerms(record);
	
		for (String searchFor : searchTerms) {
			
			boolean found = false;
			for (String singleTerm : terms) {
				found = singleTerm.contains(searchFor);
				if (found) break;
			}
			
			if (isAnd) {
				retVal = retVal && found;
			} else {
				retVal = retVal || found;
			}
		}
		
		return retVal;
		}
	
}
