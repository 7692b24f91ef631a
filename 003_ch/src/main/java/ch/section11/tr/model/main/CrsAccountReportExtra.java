/*
 * Carries the values of one account report that CRS_WorkingItem writes out next to the payload,
 * together with three zero-based positions that locate that report: body in the payload's CrsBody
 * list, group in that body's ReportingGroup list, report in that group's AccountReport list.
 * CRS_WorkingItem.collectExtras creates these objects and applyExtras reads them back. The three
 * indices are primitive ints, so they are always written; the four value fields are nullable, and
 * JAXB omits any that are null.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.MonAmntType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Extra values of a {@code CorrectableAccountReportType}: the account average,
 * the receiving country and the account number flags. Instances are collected
 * into a list on {@link ch.section11.tr.model.main.CRS_WorkingItem} and
 * serialized there as a parallel XML sequence.
 *
 * The base report is identified by explicit (body, group, report) indices.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"body",
		"group",
		"report",
		"accountAverage",
		"receivingCountry",
		"preexistingAccount",
		"topBalanceAccount" })
public class CrsAccountReportExtra {

	// Position in CrsBody; applyExtras ignores the extra if this is negative or not below the
	// number of bodies.
	@XmlElement(name = "BODY")
	protected int body;
	@XmlElement(name = "GROUP")
	protected int group;
	@XmlElement(name = "REPORT")
	protected int report;

	// May be null; applyExtras still copies null onto the report, clearing its average.
	@XmlElement(name = "ACCOUNT_AVERAGE", required = false)
	protected MonAmntType accountAverage;

	@XmlElement(name = "RECEIVING_COUNTRY", required = false)
	@XmlSchemaType(name = "string")
	protected CountryCodeType receivingCountry;

	// Three states: null means the report had no account number or the flag was not set, and it is
	// then left out of the XML.
	@XmlElement(name = "PREEXISTING_ACCOUNT", required = false)
	protected Boolean preexistingAccount;

	@XmlElement(name = "TOP_BALANCE_ACCOUNT", required = false)
	protected Boolean topBalanceAccount;

	// Used by JAXB when unmarshaling; if BODY, GROUP or REPORT is missing from the XML, that index
	// keeps the int default 0 and points at the first entry.
	public CrsAccountReportExtra() {
	}

	// No range checks are made here; bad indices are only caught by applyExtras, which skips them.
	public CrsAccountReportExtra(int body, int group, int report,
			MonAmntType accountAverage,
			CountryCodeType receivingCountry,
			Boolean preexistingAccount,
			Boolean topBalanceAccount) {
		this.body = body;
		this.group = group;
		this.report = report;
		this.accountAverage = accountAverage;
		this.receivingCountry = receivingCountry;
		this.preexistingAccount = preexistingAccount;
		this.topBalanceAccount = topBalanceAccount;
	}

	public int getBody() {
		return body;
	}

	public void setBody(int body) {
		this.body = body;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getReport() {
		return report;
	}

	public void setReport(int report) {
		this.report = report;
	}

	public MonAmntType getAccountAverage() {
		return accountAverage;
	}

	public void setAccountAverage(MonAmntType accountAverage) {
		this.accountAverage = accountAverage;
	}

	public CountryCodeType getReceivingCountry() {
		return receivingCountry;
	}

	public void setReceivingCountry(CountryCodeType receivingCountry) {
		this.receivingCountry = receivingCountry;
	}

	// Returns a Boolean rather than boolean, so the result may be null, and applyExtras passes it
	// straight to the account number.
	public Boolean isPreexistingAccount() {
		return preexistingAccount;
	}

	public void setPreexistingAccount(Boolean preexistingAccount) {
		this.preexistingAccount = preexistingAccount;
	}

	public Boolean isTopBalanceAccount() {
		return topBalanceAccount;
	}

	public void setTopBalanceAccount(Boolean topBalanceAccount) {
		this.topBalanceAccount = topBalanceAccount;
	}

	@Override
	public String toString() {
		// Renders all seven fields, including null values, so one string shows both the location
		// and the values.
		return "CrsAccountReportExtra{" +
				"body=" + body +
				", group=" + group +
				", report=" + report +
				", accountAverage=" + accountAverage +
				", receivingCountry=" + receivingCountry +
				", preexistingAccount=" + preexistingAccount +
				", topBalanceAccount=" + topBalanceAccount +
				'}';
	}
}
