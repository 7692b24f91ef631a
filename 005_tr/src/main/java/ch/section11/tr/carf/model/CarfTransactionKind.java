package ch.section11.tr.carf.model;

import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.ExchangeTypeEnumType;
import ch.section11.tr.carf.TransferOutTypeEnumType;
import ch.section11.tr.carf.TransferTypeEnumType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Die acht CARF-Transaktionsarten. Jede Art kennt ihren XML-Namen
 * ({@link #xmlName()}), ihre UI-Bezeichnung ({@link #label()}), ihre
 * Modellklasse, die zugehoerige Liste in {@link RelevantTransaction} sowie
 * Typenfeld, Anzahl und alternative Bewertung.
 */
public enum CarfTransactionKind {

	/**
	 * The first name is the XML name used by fromXmlName, the second is the UI label. They differ
	 * for the two fiat kinds. Declaration order also sets the order of allTransactions.
	 */
	CRYPTO_TO_CRYPTO_IN("CryptoToCryptoIn", "CryptoToCryptoIn", Group.EXCHANGE, RelevantTransaction::getCryptoToCryptoInList),

	CRYPTO_TO_CRYPTO_OUT("CryptoToCryptoOut", "CryptoToCryptoOut", Group.EXCHANGE, RelevantTransaction::getCryptoToCryptoOutList),

	CRYPTO_FIAT_IN("CryptoFiatIn", "CryptoToFiatIn", Group.EXCHANGE, RelevantTransaction::getCryptoToFiatInList),

	CRYPTO_FIAT_OUT("CryptoFiatOut", "CryptoToFiatOut", Group.EXCHANGE, RelevantTransaction::getCryptoToFiatOutList),

	CRYPTO_TRANSFER_IN("CryptoTransferIn", "CryptoTransferIn", Group.TRANSFER_IN, RelevantTransaction::getCryptoToTransferInList),

	CRYPTO_TRANSFER_OUT("CryptoTransferOut", "CryptoTransferOut", Group.TRANSFER_OUT, RelevantTransaction::getCryptoToTransferOutList),

	TRANSFER_WALLET("TransferWallet", "TransferWallet", Group.WALLET, RelevantTransaction::getTransferWalletList),

	RETAIL_PAYMENT("RRPT", "RRPT", Group.RETAIL, RelevantTransaction::getRrptList);

	/** Die vier Exchange-Arten. */
	public static final Set<CarfTransactionKind> EXCHANGES;
	static {
		// Wrapped unmodifiable so the shared constant cannot be changed by callers.
		EXCHANGES = Collections
				.unmodifiableSet(EnumSet.of(CRYPTO_TO_CRYPTO_IN, CRYPTO_TO_CRYPTO_OUT, CRYPTO_FIAT_IN, CRYPTO_FIAT_OUT));
	}

	/**
	 * Gemeinsame Gruppen-Eigenschaften der Arten: Modellklasse, Typenfeld sowie
	 * ob Anzahl der Transaktionen und alternative Bewertung vorhanden sind.
	 */
	private enum Group {

		EXCHANGE(CryptoExchange.class, "ExchangeType", true, false),

		TRANSFER_IN(CryptoTransferIn.class, "TransferType", true, true),

		TRANSFER_OUT(CryptoTransferOut.class, "TransferType", true, true),

		WALLET(TransferWallet.class, null, false, true),

		RETAIL(RRPT.class, null, true, false);

		final Class<? extends RelevantTransactionBase> modelClass;
		final String typeElement;
		final boolean numberOfTransactions;
		final boolean altValuation;

		Group(Class<? extends RelevantTransactionBase> modelClass, String typeElement, boolean numberOfTransactions, boolean altValuation) {

			this.modelClass = modelClass;
			this.typeElement = typeElement;
			this.numberOfTransactions = numberOfTransactions;
			this.altValuation = altValuation;
		}
	}

	private final String xmlName;
	private final String label;
	private final Group group;
	private final Function<RelevantTransaction, List<? extends RelevantTransactionBase>> list;

	CarfTransactionKind(String xmlName, String label, Group group,
			Function<RelevantTransaction, List<? extends RelevantTransactionBase>> list) {

		this.xmlName = xmlName;
		this.label = label;
		this.group = group;
		this.list = list;
	}

	/** XML-Name der Transaktionsart. */
	public String xmlName() {

		return xmlName;
	}

	/** UI-Bezeichnung für die Transaktionsart. */
	public String label() {

		return label;
	}

	/** Modellklasse der Art. */
	public Class<? extends RelevantTransactionBase> modelClass() {

		return group.modelClass;
	}

	/** Wahr fuer die Exchange-Arten. */
	public boolean isExchange() {

		return group == Group.EXCHANGE;
	}

	/** XML-Name des Typenfelds (Enum-Element);
	 * {@code null} fuer Arten ohne Typenfeld (WALLET, RETAIL). */
	public String typeElement() {

		return group.typeElement;
	}

	/** Ob die Art ein Feld 'Anzahl der Transaktionen' hat. */
	public boolean hasNumberOfTransactions() {

		return group.numberOfTransactions;
	}

	/** Ob die Art eine alternative Bewertung fuehrt. */
	public boolean hasAltValuation() {

		return group.altValuation;
	}

	/** Liste der Transaktionen der Art im uebergebenen Sammelbehaelter. */
	public List<? extends RelevantTransactionBase> transactions(RelevantTransaction rt) {

		return list.apply(rt);
	}

	/** Ordnet eine Transaktion der Art in den Sammelbehaelter ein;
	 * wirft bei einem Objekt eines anderen Typs. */
	@SuppressWarnings("unchecked")
	public void add(RelevantTransaction rt, RelevantTransactionBase transaction) {

		((List<RelevantTransactionBase>) transactions(rt)).add(group.modelClass.cast(transaction));
	}

	/** Typcode (XML-Wert) der Transaktion; {@code null} bei Arten ohne Typenfeld. */
	public String typeCode(RelevantTransactionBase t) {

		switch (group) {
		case EXCHANGE:
			return valueOf(((CryptoExchange) t).getExchangeType());
		case TRANSFER_IN:
			return valueOf(((CryptoTransferIn) t).getTransferType());
		case TRANSFER_OUT:
			return valueOf(((CryptoTransferOut) t).getTransferType());
		case WALLET:
		case RETAIL:
		default:
			return null;
		}
	}

	/** Anzahl der Transaktionen; {@code null} bei Arten ohne Anzahl-Feld (TRANSFER_WALLET). */
	public BigDecimal numberOfTransactions(RelevantTransactionBase t) {

		switch (group) {
		case EXCHANGE:
			return ((CryptoExchange) t).getNumberOfTransactions();
		case TRANSFER_IN:
			return ((CryptoTransferIn) t).getNumberOfTransactions();
		case TRANSFER_OUT:
			return ((CryptoTransferOut) t).getNumberOfTransactions();
		case RETAIL:
			return ((RRPT) t).getNumberOfTransactions();
		case WALLET:
		default:
			return null;
		}
	}

	/** Typcode des Alt-Valuation-Typs; {@code null} ohne alternative Bewertung. */
	public String altValuation(RelevantTransactionBase t) {

		switch (group) {
		case TRANSFER_IN:
			return valueOf(((CryptoTransferIn) t).getAltValuationType());
		case TRANSFER_OUT:
		case WALLET:
			return valueOf(((CryptoTransferOut) t).getAltValuationType());
		case EXCHANGE:
		case RETAIL:
		default:
			return null;
		}
	}

	/** Die Art zum XML-Namen; {@code null} wenn unbekannt. */
	public static CarfTransactionKind fromXmlName(String name) {

		for (CarfTransactionKind kind : values()) {

			if (kind.xmlName.equals(name)) {

				return kind;
			}
		}
		return null;
	}

	/** Alle Transaktionen des Sammelbehaelters ueber alle Arten. */
	public static Stream<RelevantTransactionBase> allTransactions(RelevantTransaction rt) {

		// Walks the kinds in declaration order, exchanges first and retail payments last.
		return Stream.of(values()).flatMap(kind -> kind.transactions(rt).stream());
	}

	/**
	 * Returns the XML value of the enum constant. Any object that is not one of the first three
	 * types must be an AltValuationEnumType, or the final cast throws.
	 */
	private static String valueOf(Object enumConstant) {

		if (Objects.isNull(enumConstant)) {

			return null;
		}
		if (enumConstant instanceof ExchangeTypeEnumType) {

			return ((ExchangeTypeEnumType) enumConstant).value();
		}
		if (enumConstant instanceof TransferTypeEnumType) {

			return ((TransferTypeEnumType) enumConstant).value();
		}
		if (enumConstant instanceof TransferOutTypeEnumType) {

			return ((TransferOutTypeEnumType) enumConstant).value();
		}
		return ((AltValuationEnumType) enumConstant).value();
	}
}
