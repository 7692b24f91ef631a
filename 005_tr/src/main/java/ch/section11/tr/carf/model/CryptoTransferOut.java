/*
 * Models an outgoing crypto transfer entry that mirrors the incoming one but is typed with
 * TransferOutTypeEnumType. Transfer type, transaction count and alternative valuation type are
 * JavaFX properties that views can bind to. Both constructors set the type tag to
 * CryptoTransferOut. Currency, units and amount go through setters inherited from
 * RelevantTransactionBase.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.TransferOutTypeEnumType;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CryptoTransferOut extends RelevantTransactionBase {

    public CryptoTransferOut() {
        super();
        this.setType("CryptoTransferOut");
    }

    /**
     * Assigns everything except altValuationType, which remains null.
     */
    public CryptoTransferOut(TransferOutTypeEnumType transferType,
                            BigDecimal numberOfTransactions, CurrCodeType currency,
                            BigDecimal numberOfUnits, BigDecimal amount) {
        super();
        this.setType("CryptoTransferOut");
        this.setTransferType(transferType);
        this.setNumberOfTransactions(numberOfTransactions);
        this.setCurrency(currency);
        this.setNumberOfUnits(numberOfUnits);
        this.setAmount(amount);
    }

    /**
     * Accepts only TransferOutTypeEnumType values, so incoming transfer types cannot be stored
     * here.
     */
    private final ObjectProperty<TransferOutTypeEnumType> transferType = new SimpleObjectProperty<>();

    public TransferOutTypeEnumType getTransferType() {
        return this.transferType.get();
    }

    public void setTransferType(TransferOutTypeEnumType exchangeTypeEnumType) {
        this.transferType.set(exchangeTypeEnumType);
    }

    public ObjectProperty<TransferOutTypeEnumType> transferTypeProperty() {
        return this.transferType;
    }


    /**
     * Null by default. The final property instance lets bindings survive changes to the value.
     */
    private final ObjectProperty<BigDecimal> numberOfTransactions = new SimpleObjectProperty<>();

    public BigDecimal getNumberOfTransactions() {
        return this.numberOfTransactions.get();
    }

    public void setNumberOfTransactions(BigDecimal numberOfTransactions) {
        this.numberOfTransactions.set(numberOfTransactions);
    }

    public ObjectProperty<BigDecimal> numberOfTransactionsProperty() {
        return this.numberOfTransactions;
    }


    /**
     * No constructor sets it, so callers reading it must allow for null.
     */
    private final ObjectProperty<AltValuationEnumType> altValuationType = new SimpleObjectProperty<>();

    public AltValuationEnumType getAltValuationType() {
        return this.altValuationType.get();
    }

    public void setAltValuationType(AltValuationEnumType altValuationType) {
        this.altValuationType.set(altValuationType);
    }

    public ObjectProperty<AltValuationEnumType> altValuationTypeProperty() {
        return this.altValuationType;
    }
}
