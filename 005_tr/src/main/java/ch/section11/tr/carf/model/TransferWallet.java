/*
 * A crypto transfer-out record tagged with the type "TransferWallet". Both constructors set that
 * tag; the full constructor then fills the inherited transfer fields through their setters, one
 * argument per field.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.TransferOutTypeEnumType;

import java.math.BigDecimal;

public class TransferWallet extends CryptoTransferOut
{
    /**
     * Leaves every inherited field at its default, to be filled in later through the setters.
     */
    public TransferWallet()
    {
        setType("TransferWallet");
    }

    public TransferWallet(
            TransferOutTypeEnumType transferType,
            BigDecimal numberOfTransactions,
            CurrCodeType currency,
            BigDecimal numberOfUnits,
            BigDecimal amount,
            AltValuationEnumType altValuationType)
    {
        setType("TransferWallet");
        setTransferType(transferType);
        setNumberOfTransactions(numberOfTransactions);
        setCurrency(currency);
        setNumberOfUnits(numberOfUnits);
        setAmount(amount);
        setAltValuationType(altValuationType);
    }
}
