/*
 * Holds one exchange entry of a crypto transaction report as JavaFX properties, so UI controls can
 * bind directly to the exchange type and the transaction count. Both constructors set the type tag
 * to CryptoExchange. Currency, units and amount are kept in properties inherited from
 * RelevantTransactionBase.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.ExchangeTypeEnumType;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CryptoExchange extends RelevantTransactionBase {

    public CryptoExchange() {
        super();
        this.setType("CryptoExchange");
    }

    /**
     * Fills every field at once. The paymentType argument goes to exchangeType, and currency,
     * units and amount are passed to inherited setters.
     */
    public CryptoExchange(ExchangeTypeEnumType paymentType,
                          BigDecimal numberOfTransactions, CurrCodeType currency,
                          BigDecimal numberOfUnits, BigDecimal amount) {
        super();
        this.setType("CryptoExchange");
        this.setExchangeType(paymentType);
        this.setNumberOfTransactions(numberOfTransactions);
        this.setCurrency(currency);
        this.setNumberOfUnits(numberOfUnits);
        this.setAmount(amount);
    }

    /**
     * Starts as null until a setter or the full constructor assigns it.
     */
    private final ObjectProperty<ExchangeTypeEnumType> exchangeType = new SimpleObjectProperty<>();

    public ExchangeTypeEnumType getExchangeType() {
        return exchangeType.get();
    }

    public void setExchangeType(ExchangeTypeEnumType exchangeTypeEnumType) {
        this.exchangeType.set(exchangeTypeEnumType);
    }

    public ObjectProperty<ExchangeTypeEnumType> exchangeTypeProperty() {
        return exchangeType;
    }


    /**
     * Holds a BigDecimal count, which is null by default.
     */
    private final ObjectProperty<BigDecimal> numberOfTransactions = new SimpleObjectProperty<>();

    public BigDecimal getNumberOfTransactions() {
        return numberOfTransactions.get();
    }

    public void setNumberOfTransactions(BigDecimal numberOfTransactions) {
        this.numberOfTransactions.set(numberOfTransactions);
    }

    public ObjectProperty<BigDecimal> numberOfTransactionsProperty() {
        return numberOfTransactions;
    }
}
