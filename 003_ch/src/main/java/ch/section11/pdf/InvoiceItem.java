/*
 * Immutable value for one invoice line; getTotalPrice derives the line amount from the stored unit
 * price and quantity.
 */
package ch.section11.pdf;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * One line of an invoice: description, quantity, unit price and an optional second line.
 */
public class InvoiceItem {

	private final String description;
	private final int quantity;
	private final BigDecimal unitPrice;
	/**
	 * An Optional holder rather than null marks an absent second line; the constructor stores
	 * whatever it is given.
	 */
	private final Optional<String> subDescription;

	public InvoiceItem(String description, int quantity, BigDecimal unitPrice, Optional<String> subDescription) {
		this.description = description;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.subDescription = subDescription;
	}

	public String getDescription() {
		return description;
	}

	public int getQuantity() {
		return quantity;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public Optional<String> getSubDescription() {
		return subDescription;
	}

	/**
	 * Unit price times quantity (negative for a discount line).
	 */
	public BigDecimal getTotalPrice() {
		// BigDecimal.valueOf(int) has scale 0, so the result keeps the price's scale. For example,
		// 12.50 times 3 gives 37.50, and a price of -5.00 times 3 gives -15.00.
		return unitPrice.multiply(BigDecimal.valueOf(quantity));
	}
}
