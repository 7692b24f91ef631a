/*
 * Groups the entries reported for one crypto asset. These are four lists of CryptoExchange, lists
 * of incoming and outgoing transfers, transfer-wallet entries and RRPT entries, and each element
 * is a RelevantTransactionBase subclass. The lists have getters and properties but no setters, so
 * callers fill them by editing the returned ObservableList in place. matchesFilter turns the asset
 * name and every entry into strings: addBase supplies the shared type, amount, units and currency,
 * and each class adds its own enum values. It then asks ReportItem.matches whether any string
 * contains the filter.
 */
package ch.section11.tr.carf.model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RelevantTransaction extends ReportItem
{

    /**
     * Starts as the empty string; since matches returns early for a blank filter, an empty asset
     * name never causes a match on its own.
     */
    protected final StringProperty cryptoAsset = new SimpleStringProperty("");
    /**
     * The in and out lists for crypto-to-crypto and crypto-to-fiat share the CryptoExchange
     * element type; the list an entry sits in records its direction, and matchesFilter treats all
     * four alike through addExchange.
     */
    private final ListProperty<CryptoExchange> cryptoToCryptoInList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<CryptoExchange> cryptoToCryptoOutList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<CryptoExchange> cryptoToFiatInList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<CryptoExchange> cryptoToFiatOutList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<CryptoTransferOut> cryptoToTransferOutList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<CryptoTransferIn> cryptoToTransferInList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<TransferWallet> transferWalletList = new SimpleListProperty<>(FXCollections.observableArrayList());
    /**
     * Each list starts out wrapping a fresh empty ObservableList, so the getters never return null
     * and the loops in matchesFilter run zero times on a new object.
     */
    private final ListProperty<RRPT> rrptList = new SimpleListProperty<>(FXCollections.observableArrayList());;

    public RelevantTransaction()
    {
        this.setType("RelevantTransaction");
    }

    public String getCryptoAsset()
    {
        return this.cryptoAsset.get();
    }

    public StringProperty cryptoAssetProperty()
    {
        return this.cryptoAsset;
    }

    public void setCryptoAsset(String cryptoAsset)
    {
        this.cryptoAsset.set(cryptoAsset);
    }

    public ObservableList<CryptoExchange> getCryptoToCryptoInList()
    {
        return this.cryptoToCryptoInList.get();
    }

    public ListProperty<CryptoExchange> cryptoToCryptoInListProperty()
    {
        return this.cryptoToCryptoInList;
    }

    public ObservableList<CryptoExchange> getCryptoToCryptoOutList()
    {
        return this.cryptoToCryptoOutList.get();
    }

    public ListProperty<CryptoExchange> cryptoToCryptoOutListProperty()
    {
        return this.cryptoToCryptoOutList;
    }

    public ObservableList<CryptoExchange> getCryptoToFiatInList()
    {
        return this.cryptoToFiatInList.get();
    }

    public ListProperty<CryptoExchange> cryptoToFiatInListProperty()
    {
        return this.cryptoToFiatInList;
    }

    public ObservableList<CryptoExchange> getCryptoToFiatOutList()
    {
        return this.cryptoToFiatOutList.get();
    }

    public ListProperty<CryptoExchange> cryptoToFiatOutListProperty()
    {
        return this.cryptoToFiatOutList;
    }

    public ObservableList<CryptoTransferOut> getCryptoToTransferOutList()
    {
        return this.cryptoToTransferOutList.get();
    }

    public ListProperty<CryptoTransferOut> cryptoToTransferOutListProperty()
    {
        return this.cryptoToTransferOutList;
    }

    public ObservableList<CryptoTransferIn> getCryptoToTransferInList()
    {
        return this.cryptoToTransferInList.get();
    }

    public ListProperty<CryptoTransferIn> cryptoToTransferInListProperty()
    {
        return this.cryptoToTransferInList;
    }

    public ObservableList<TransferWallet> getTransferWalletList()
    {
        return this.transferWalletList.get();
    }

    public ListProperty<TransferWallet> transferWalletListProperty()
    {
        return this.transferWalletList;
    }

    public ObservableList<RRPT> getRrptList()
    {
        return this.rrptList.get();
    }

    public ListProperty<RRPT> rrptListProperty()
    {
        return this.rrptList;
    }

    @Override
    public boolean matchesFilter(String filter)
    {
        // The order of the strings does not change the result, because matches returns true at the
        // first one that contains the filter.
        List<String> haystacks = new ArrayList<>();

        haystacks.add(getCryptoAsset());

        for (CryptoExchange rtb : getCryptoToCryptoInList())
        {
            addExchange(haystacks, rtb);

        }
        for (CryptoExchange rtb : getCryptoToCryptoOutList())
        {
            addExchange(haystacks, rtb);
        }
        for (CryptoExchange rtb : getCryptoToFiatInList())
        {
            addExchange(haystacks, rtb);
        }
        for (CryptoExchange rtb : getCryptoToFiatOutList())
        {
            addExchange(haystacks, rtb);
        }
        // Transfers add their getTransferType and getAltValuationType values after the base
        // fields; null enums add null, which matches skips.
        for (CryptoTransferIn rtb : getCryptoToTransferInList())
        {
            addBase(haystacks, rtb, rtb.getType());
            haystacks.add((rtb.getTransferType() != null) ? rtb.getTransferType().value() : null);
            haystacks.add((rtb.getAltValuationType() != null) ? rtb.getAltValuationType().value() : null);
        }
        for (CryptoTransferOut rtb : getCryptoToTransferOutList())
        {
            addBase(haystacks, rtb, rtb.getType());
            
            haystacks.add((rtb.getTransferType() != null) ? rtb.getTransferType().value() : null);
            haystacks.add((rtb.getAltValuationType() != null) ? rtb.getAltValuationType().value() : null);
        }
        // Wallet entries add only their getAltValuationType value beyond the base fields, and RRPT
        // entries add nothing beyond them, so an RRPT's numberOfTransactions is not searched.
        for (TransferWallet rtb : getTransferWalletList())
        {
            addBase(haystacks, rtb, rtb.getType());
            haystacks.add((rtb.getAltValuationType() != null) ? rtb.getAltValuationType().value() : null);
        }
        for (RRPT rtb : getRrptList())
        {
            addBase(haystacks, rtb, rtb.getType());
        }
        return matches(filter, haystacks);
    }

    /**
     * Shared by all four CryptoExchange lists: the base fields go first, then the exchange type's
     * value() or null.
     */
    private void addExchange(List<String> haystacks, CryptoExchange rtb)
    {
        addBase(haystacks, rtb, rtb.getType());
        haystacks.add((rtb.getExchangeType() != null) ? rtb.getExchangeType().value() : null);
    }

    /**
     * Adds four strings per entry: the type label passed in (here always the entry's own getType),
     * the amount and unit count as rendered by CarfNumbers.format, and the currency's value() or
     * null. Numbers are searched in the text form CarfNumbers.format gives them, so a filter has
     * to match that form rather than the raw BigDecimal.
     */
    private void addBase(List<String> haystacks, RelevantTransactionBase rtb, String type)
    {
        haystacks.add(type);
        haystacks.add(CarfNumbers.format(rtb.getAmount()));
        haystacks.add(CarfNumbers.format(rtb.getNumberOfUnits()));
        haystacks.add((rtb.getCurrency() != null) ? rtb.getCurrency().value() : null);
    }
}
