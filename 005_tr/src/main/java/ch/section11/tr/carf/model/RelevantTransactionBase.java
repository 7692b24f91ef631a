/*
 * Base for the transaction entries of RelevantTransaction: an amount, a currency and a unit count
 * held as JavaFX properties and searched by RelevantTransaction.addBase.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CurrCodeType;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class RelevantTransactionBase extends ReportItem
{

    /**
     * Amount and numberOfUnits start at BigDecimal.ZERO while currency starts null; a setter can
     * still store null in any of them.
     */
    private final ObjectProperty<BigDecimal> amount = new SimpleObjectProperty<>(BigDecimal.ZERO);
    private final ObjectProperty<CurrCodeType> currency = new SimpleObjectProperty<>();
    private final ObjectProperty<BigDecimal> numberOfUnits = new SimpleObjectProperty<>(BigDecimal.ZERO);

    /**
     * Sets no type; RRPT sets its own label, while a bare instance keeps the null type from
     * ReportItem.
     */
    public RelevantTransactionBase()
    {
    }

    public BigDecimal getAmount()
    {
        return this.amount.get();
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount.set(amount);
    }

    public ObjectProperty<BigDecimal> amountProperty()
    {
        return this.amount;
    }

    public CurrCodeType getCurrency()
    {
        return this.currency.get();
    }

    public void setCurrency(CurrCodeType currency)
    {
        this.currency.set(currency);
    }

    public ObjectProperty<CurrCodeType> currencyProperty()
    {
        return this.currency;
    }

    public BigDecimal getNumberOfUnits()
    {
        return this.numberOfUnits.get();
    }

    public void setNumberOfUnits(BigDecimal numberOfUnits)
    {
        this.numberOfUnits.set(numberOfUnits);
    }

    public ObjectProperty<BigDecimal> numberOfUnitsProperty()
    {
        return this.numberOfUnits;
    }
}
