/*
 * Models an incoming crypto transfer entry whose transfer type, transaction count and alternative
 * valuation type are JavaFX properties that views can bind to. Construction always sets the type
 * tag to CryptoTransferIn. Currency, units and amount are stored through setters inherited from
 * RelevantTransactionBase.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.TransferTypeEnumType;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CryptoTransferIn extends RelevantTransactionBase {

    public CryptoTransferIn() {
        super();
        this.setType("CryptoTransferIn");
    }

    /**
     * Sets every value except altValuationType, which stays null until setAltValuationType is
     * called.
     */
    public CryptoTransferIn(TransferTypeEnumType transferType,
                            BigDecimal numberOfTransactions, CurrCodeType currency,
                            BigDecimal numberOfUnits, BigDecimal amount) {
        super();
        this.setType("CryptoTransferIn");
        this.setTransferType(transferType);
        this.setNumberOfTransactions(numberOfTransactions);
        this.setCurrency(currency);
        this.setNumberOfUnits(numberOfUnits);
        this.setAmount(amount);
    }

    /**
     * Holds a TransferTypeEnumType. Its setter takes a parameter named exchangeTypeEnumType but
     * writes only this property.
     */
    private final ObjectProperty<TransferTypeEnumType> transferType = new SimpleObjectProperty<>();

    public TransferTypeEnumType getTransferType() {
        return this.transferType.get();
    }

    public void setTransferType(TransferTypeEnumType exchangeTypeEnumType) {
        this.transferType.set(exchangeTypeEnumType);
    }

    public ObjectProperty<TransferTypeEnumType> transferTypeProperty() {
        return this.transferType;
    }


    /**
     * Null by default. The property object itself is final, so bindings made to
     * numberOfTransactionsProperty stay valid when the value changes.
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
     * Only its own setter assigns it and no constructor touches it, so readers must handle null.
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
