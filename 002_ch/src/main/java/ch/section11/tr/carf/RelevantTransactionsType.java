package ch.section11.tr.carf;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RelevantTransactions_Type complex type.</p>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RelevantTransactions_Type", propOrder = { "cryptoAsset", "cryptoToCryptoIn", "cryptoToCryptoOut",
		"cryptoFiatIn", "cryptoFiatOut", "cryptoTransferIn", "cryptoTransferOut", "transferWallet", "rrpt" })
public class RelevantTransactionsType {

	// The only required member of this type; every list below may stay empty. Under field access
	// JAXB reads and writes these fields directly and does not call the getters. Elements are
	// written in propOrder sequence, so all CryptoToCryptoIn entries come before any
	// CryptoToCryptoOut entry, whatever order the lists were filled in.
	@XmlElement(name = "CryptoAsset", required = true)
	protected String cryptoAsset;
	// Each list maps to a repeated element with no wrapper: one list entry becomes one
	// CryptoToCryptoIn element, in list order. A null list and an empty list both write nothing.
	@XmlElement(name = "CryptoToCryptoIn")
	protected List<CryptoToCryptoIn> cryptoToCryptoIn;
	// Outgoing counterpart of the list above, with the same entry shape. It is written only after
	// every CryptoToCryptoIn element.
	@XmlElement(name = "CryptoToCryptoOut")
	protected List<CryptoToCryptoOut> cryptoToCryptoOut;
	// Entries share the shape of the crypto-to-crypto entries: an optional exchange type, then a
	// count, an amount and units.
	@XmlElement(name = "CryptoFiatIn")
	protected List<CryptoFiatIn> cryptoFiatIn;
	// Written after all CryptoFiatIn elements and before any transfer element.
	@XmlElement(name = "CryptoFiatOut")
	protected List<CryptoFiatOut> cryptoFiatOut;
	// Entries here carry a required TransferType from TransferTypeEnumType, which holds the
	// CARF5xx codes.
	@XmlElement(name = "CryptoTransferIn")
	protected List<CryptoTransferIn> cryptoTransferIn;
	// Entries here carry a required TransferType from TransferOutTypeEnumType, which holds the
	// CARF6xx codes. The two code lists are not interchangeable.
	@XmlElement(name = "CryptoTransferOut")
	protected List<CryptoTransferOut> cryptoTransferOut;
	// TransferWallet entries have no transaction count, only amount, units and an optional
	// valuation.
	@XmlElement(name = "TransferWallet")
	protected List<TransferWallet> transferWallet;
	// RRPT is last in propOrder, so these elements always close the RelevantTransactions element.
	@XmlElement(name = "RRPT")
	protected List<RRPT> rrpt;

	/**
	 * Gets the value of the cryptoAsset property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getCryptoAsset() {
		return cryptoAsset;
	}

	/**
	 * Sets the value of the cryptoAsset property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setCryptoAsset(String value) {
		this.cryptoAsset = value;
	}

	/**
	 * Gets the value of the cryptoToCryptoIn property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cryptoToCryptoIn property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getCryptoToCryptoIn().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.CryptoToCryptoIn }
	 *
	 *
	 */
	public List<CryptoToCryptoIn> getCryptoToCryptoIn() {
		// The list is created on first access, so callers can always add through the getter. A
		// list never touched stays null in the field and is skipped on output.
		if (cryptoToCryptoIn == null) {
			cryptoToCryptoIn = new ArrayList<>();
		}
		return this.cryptoToCryptoIn;
	}

	/**
	 * Gets the value of the cryptoToCryptoOut property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cryptoToCryptoOut property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getCryptoToCryptoOut().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.CryptoToCryptoOut }
	 *
	 *
	 */
	public List<CryptoToCryptoOut> getCryptoToCryptoOut() {
		// The same lazy creation applies here. The returned reference is the field itself, so
		// clearing it empties the output.
		if (cryptoToCryptoOut == null) {
			cryptoToCryptoOut = new ArrayList<>();
		}
		return this.cryptoToCryptoOut;
	}

	/**
	 * Gets the value of the cryptoFiatIn property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cryptoFiatIn property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getCryptoFiatIn().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.CryptoFiatIn }
	 *
	 *
	 */
	public List<CryptoFiatIn> getCryptoFiatIn() {
		// Created on demand. Holding on to the returned list and adding to it later still affects
		// this object.
		if (cryptoFiatIn == null) {
			cryptoFiatIn = new ArrayList<>();
		}
		return this.cryptoFiatIn;
	}

	/**
	 * Gets the value of the cryptoFiatOut property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cryptoFiatOut property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getCryptoFiatOut().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.CryptoFiatOut }
	 *
	 *
	 */
	public List<CryptoFiatOut> getCryptoFiatOut() {
		// Created on demand. A caller that never calls this getter leaves the field null.
		if (cryptoFiatOut == null) {
			cryptoFiatOut = new ArrayList<>();
		}
		return this.cryptoFiatOut;
	}

	/**
	 * Gets the value of the cryptoTransferIn property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cryptoTransferIn property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getCryptoTransferIn().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.CryptoTransferIn }
	 *
	 *
	 */
	public List<CryptoTransferIn> getCryptoTransferIn() {
		// Created on demand. Entries added here must be CryptoTransferIn, whose transfer codes
		// come from TransferTypeEnumType.
		if (cryptoTransferIn == null) {
			cryptoTransferIn = new ArrayList<>();
		}
		return this.cryptoTransferIn;
	}

	/**
	 * Gets the value of the cryptoTransferOut property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cryptoTransferOut property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getCryptoTransferOut().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.CryptoTransferOut }
	 *
	 *
	 */
	public List<CryptoTransferOut> getCryptoTransferOut() {
		// Created on demand. Entries added here must be CryptoTransferOut, whose transfer codes
		// come from TransferOutTypeEnumType.
		if (cryptoTransferOut == null) {
			cryptoTransferOut = new ArrayList<>();
		}
		return this.cryptoTransferOut;
	}

	/**
	 * Gets the value of the transferWallet property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the transferWallet property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getTransferWallet().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.TransferWallet }
	 *
	 *
	 */
	public List<TransferWallet> getTransferWallet() {
		// Created on demand, like the other list getters.
		if (transferWallet == null) {
			transferWallet = new ArrayList<>();
		}
		return this.transferWallet;
	}

	/**
	 * Gets the value of the rrpt property.
	 *
	 * <p>This accessor method returns a reference to the live list, not a
	 * snapshot.  Therefore any modification you make to the returned list will be
	 * present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the rrpt property.</p>
	 *
	 * <p>For example, to add a new item, do as follows: <pre>
	 *    getRRPT().add(newItem);
	 * </pre></p>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType.RRPT }
	 *
	 *
	 */
	public List<RRPT> getRRPT() {
		// Created on demand. The getter is named getRRPT while the field is rrpt; JAXB binds the
		// field, not the getter.
		if (rrpt == null) {
			rrpt = new ArrayList<>();
		}
		return this.rrpt;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "exchangeType", "numberofTransactions", "amount", "numberofUnits" })
	public static class CryptoFiatIn {

		// Optional. When null the ExchangeType element is omitted and the entry starts with
		// NumberofTransactions.
		@XmlElement(name = "ExchangeType")
		@XmlSchemaType(name = "string")
		protected ExchangeTypeEnumType exchangeType;
		// BigInteger has no fixed width, so a large count cannot overflow. The required flag only
		// shapes the schema: a null value is left out unless the marshaller validates against a
		// schema.
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		// The monetary value as a MonAmntType, kept separate from the raw unit count below.
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		// JAXB writes BigDecimal in plain notation and keeps its scale. For example, 1E-8 appears
		// as 0.00000001, and 2.50 stays 2.50, not 2.5.
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;

		/**
		 * Gets the value of the exchangeType property.
		 *
		 * @return possible object is {@link ExchangeTypeEnumType }
		 *
		 */
		public ExchangeTypeEnumType getExchangeType() {
			return exchangeType;
		}

		/**
		 * Sets the value of the exchangeType property.
		 *
		 * @param value allowed object is {@link ExchangeTypeEnumType }
		 *
		 */
		public void setExchangeType(ExchangeTypeEnumType value) {
			this.exchangeType = value;
		}

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "exchangeType", "numberofTransactions", "amount", "numberofUnits" })
	public static class CryptoFiatOut {

		// Optional, as in CryptoFiatIn; the two classes have the same fields in the same order.
		@XmlElement(name = "ExchangeType")
		@XmlSchemaType(name = "string")
		protected ExchangeTypeEnumType exchangeType;
		// Arbitrary precision, so there is no overflow. A null count is simply omitted on output.
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		// Plain notation with the scale kept, as in CryptoFiatIn.
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;

		/**
		 * Gets the value of the exchangeType property.
		 *
		 * @return possible object is {@link ExchangeTypeEnumType }
		 *
		 */
		public ExchangeTypeEnumType getExchangeType() {
			return exchangeType;
		}

		/**
		 * Sets the value of the exchangeType property.
		 *
		 * @param value allowed object is {@link ExchangeTypeEnumType }
		 *
		 */
		public void setExchangeType(ExchangeTypeEnumType value) {
			this.exchangeType = value;
		}

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "exchangeType", "numberofTransactions", "amount", "numberofUnits" })
	public static class CryptoToCryptoIn {

		// Optional. When null the entry starts with NumberofTransactions.
		@XmlElement(name = "ExchangeType")
		@XmlSchemaType(name = "string")
		protected ExchangeTypeEnumType exchangeType;
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		// Written in plain notation with the scale kept. For example, 0.10 stays 0.10.
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;

		/**
		 * Gets the value of the exchangeType property.
		 *
		 * @return possible object is {@link ExchangeTypeEnumType }
		 *
		 */
		public ExchangeTypeEnumType getExchangeType() {
			return exchangeType;
		}

		/**
		 * Sets the value of the exchangeType property.
		 *
		 * @param value allowed object is {@link ExchangeTypeEnumType }
		 *
		 */
		public void setExchangeType(ExchangeTypeEnumType value) {
			this.exchangeType = value;
		}

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "exchangeType", "numberofTransactions", "amount", "numberofUnits" })
	public static class CryptoToCryptoOut {

		// Optional, with the same shape as CryptoToCryptoIn.
		@XmlElement(name = "ExchangeType")
		@XmlSchemaType(name = "string")
		protected ExchangeTypeEnumType exchangeType;
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;

		/**
		 * Gets the value of the exchangeType property.
		 *
		 * @return possible object is {@link ExchangeTypeEnumType }
		 *
		 */
		public ExchangeTypeEnumType getExchangeType() {
			return exchangeType;
		}

		/**
		 * Sets the value of the exchangeType property.
		 *
		 * @param value allowed object is {@link ExchangeTypeEnumType }
		 *
		 */
		public void setExchangeType(ExchangeTypeEnumType value) {
			this.exchangeType = value;
		}

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "transferType", "numberofTransactions", "amount", "numberofUnits", "altValuation" })
	public static class CryptoTransferIn {

		// Required here, unlike ExchangeType in the exchange entries. The type is the inbound code
		// list TransferTypeEnumType (CARF501 to CARF509).
		@XmlElement(name = "TransferType", required = true)
		@XmlSchemaType(name = "string")
		protected TransferTypeEnumType transferType;
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;
		// Optional and placed last. When null, the entry ends after NumberofUnits.
		@XmlElement(name = "AltValuation")
		@XmlSchemaType(name = "string")
		protected AltValuationEnumType altValuation;

		/**
		 * Gets the value of the transferType property.
		 *
		 * @return possible object is {@link TransferTypeEnumType }
		 *
		 */
		public TransferTypeEnumType getTransferType() {
			return transferType;
		}

		/**
		 * Sets the value of the transferType property.
		 *
		 * @param value allowed object is {@link TransferTypeEnumType }
		 *
		 */
		public void setTransferType(TransferTypeEnumType value) {
			this.transferType = value;
		}

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

		/**
		 * Gets the value of the altValuation property.
		 *
		 * @return
		 *         possible object is {@link AltValuationEnumType }
		 *
		 */
		public AltValuationEnumType getAltValuation() {
			return altValuation;
		}

		/**
		 * Sets the value of the altValuation property.
		 *
		 * @param value
		 *          allowed object is {@link AltValuationEnumType }
		 *
		 */
		public void setAltValuation(AltValuationEnumType value) {
			this.altValuation = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "transferType", "numberofTransactions", "amount", "numberofUnits", "altValuation" })
	public static class CryptoTransferOut {

		// Outbound code list (CARF601 to CARF606). Using TransferTypeEnumType instead would change
		// which codes can be written.
		@XmlElement(name = "TransferType", required = true)
		@XmlSchemaType(name = "string")
		protected TransferOutTypeEnumType transferType;
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;
		// Optional and placed last, as in CryptoTransferIn.
		@XmlElement(name = "AltValuation")
		@XmlSchemaType(name = "string")
		protected AltValuationEnumType altValuation;

		/**
		 * Gets the value of the transferType property.
		 *
		 * @return possible object is {@link TransferOutTypeEnumType }
		 *
		 */
		public TransferOutTypeEnumType getTransferType() {
			return transferType;
		}

		/**
		 * Sets the value of the transferType property.
		 *
		 * @param value allowed object is {@link TransferOutTypeEnumType }
		 *
		 */
		public void setTransferType(TransferOutTypeEnumType value) {
			this.transferType = value;
		}

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

		/**
		 * Gets the value of the altValuation property.
		 *
		 * @return
		 *         possible object is {@link AltValuationEnumType }
		 *
		 */
		public AltValuationEnumType getAltValuation() {
			return altValuation;
		}

		/**
		 * Sets the value of the altValuation property.
		 *
		 * @param value
		 *          allowed object is {@link AltValuationEnumType }
		 *
		 */
		public void setAltValuation(AltValuationEnumType value) {
			this.altValuation = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "numberofTransactions", "amount", "numberofUnits" })
	public static class RRPT {

		// RRPT carries no type code, only a count, an amount and units, and all three are
		// required.
		@XmlElement(name = "NumberofTransactions", required = true)
		protected BigInteger numberofTransactions;
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;

		/**
		 * Gets the value of the numberofTransactions property.
		 *
		 * @return
		 *         possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getNumberofTransactions() {
			return numberofTransactions;
		}

		/**
		 * Sets the value of the numberofTransactions property.
		 *
		 * @param value
		 *          allowed object is {@link BigInteger }
		 *
		 */
		public void setNumberofTransactions(BigInteger value) {
			this.numberofTransactions = value;
		}

		/**
		 * Gets the value of the amount property.
		 *
		 * @return
		 *         possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value
		 *          allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return
		 *         possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value
		 *          allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "amount", "numberofUnits", "altValuation" })
	public static class TransferWallet {

		// TransferWallet has no transaction count, so its first element is Amount.
		@XmlElement(name = "Amount", required = true)
		protected MonAmntType amount;
		@XmlElement(name = "NumberofUnits", required = true)
		protected BigDecimal numberofUnits;
		// Optional. When null, only Amount and NumberofUnits are written.
		@XmlElement(name = "AltValuation")
		@XmlSchemaType(name = "string")
		protected AltValuationEnumType altValuation;

		/**
		 * Gets the value of the amount property.
		 *
		 * @return
		 *         possible object is {@link MonAmntType }
		 *
		 */
		public MonAmntType getAmount() {
			return amount;
		}

		/**
		 * Sets the value of the amount property.
		 *
		 * @param value
		 *          allowed object is {@link MonAmntType }
		 *
		 */
		public void setAmount(MonAmntType value) {
			this.amount = value;
		}

		/**
		 * Gets the value of the numberofUnits property.
		 *
		 * @return
		 *         possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getNumberofUnits() {
			return numberofUnits;
		}

		/**
		 * Sets the value of the numberofUnits property.
		 *
		 * @param value
		 *          allowed object is {@link BigDecimal }
		 *
		 */
		public void setNumberofUnits(BigDecimal value) {
			this.numberofUnits = value;
		}

		/**
		 * Gets the value of the altValuation property.
		 *
		 * @return
		 *         possible object is {@link AltValuationEnumType }
		 *
		 */
		public AltValuationEnumType getAltValuation() {
			return altValuation;
		}

		/**
		 * Sets the value of the altValuation property.
		 *
		 * @param value
		 *          allowed object is {@link AltValuationEnumType }
		 *
		 */
		public void setAltValuation(AltValuationEnumType value) {
			this.altValuation = value;
		}

	}

}
