/*
 * A RelevantTransactionBase entry labelled "RRPT" that adds a transaction count to the inherited
 * amount, currency and unit count.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CurrCodeType;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class RRPT extends RelevantTransactionBase
{

    /**
     * Starts null, unlike the inherited amount and unit count, which start at zero.
     */
    private final ObjectProperty<BigDecimal> numberOfTransactions = new SimpleObjectProperty<>();

    public RRPT()
    {
        this.setType("RRPT");
    }
    
    /**
     * Each setter call overwrites the inherited defaults, so passing null for amount or
     * numberOfUnits replaces the zero they start with.
     */
    public RRPT(BigDecimal numberOfTransactions, CurrCodeType currency, BigDecimal numberOfUnits, BigDecimal amount)
    {
        this.setType("RRPT");
        this.setNumberOfTransactions(numberOfTransactions);
        this.setCurrency(currency);
        this.setNumberOfUnits(numberOfUnits);
        this.setAmount(amount);
    }

    public BigDecimal getNumberOfTransactions()
    {
        return this.numberOfTransactions.get();
    }

    public void setNumberOfTransactions(BigDecimal numberOfTransactions)
    {
        this.numberOfTransactions.set(numberOfTransactions);
    }

    public ObjectProperty<BigDecimal> numberOfTransactionsProperty()
    {
        return this.numberOfTransactions;
    }
}
