/*
 * Contract for matching a record of type T against a search string and reading its display fields.
 */
package ch.section11.tr.crs;

import java.util.List;

public interface AccountHolderSearcher<T> {
	public boolean containsValue(T record, String searchTerm);

	public List<String> collectTerms(T record);
	
	public String getTIN(T record);

	public String getAccountNumber(T record);
	
	public String getAccountName(T record);
}
