/*
 * Jackson bean for the list answer; the JsonProperty names on the getters bind both reading and
 * writing to Count and Items.
 */
package ch.section11.igor.get;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer of the IGOR reporting FI list: the number of financial institutions under "Count"
 * and the institutions under "Items".
 */
public class Items {

    private int count;
    /**
     * Stays null when the answer has no Items; a list that is set is kept as given.
     */
    private List<FinancialInstitution> items;

    @JsonProperty("Count")
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @JsonProperty("Items")
    public List<FinancialInstitution> getItems() {
        return items;
    }

    public void setItems(List<FinancialInstitution> items) {
        this.items = items;
    }
}
