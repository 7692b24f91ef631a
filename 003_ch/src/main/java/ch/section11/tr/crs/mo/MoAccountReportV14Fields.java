/*
 * Holds the optional MO v14 account report fields that generateCorrectableAccountReportType copies
 * onto the report and its account holder. Each setter returns this, so values can be set in one
 * chained expression. isEmpty tells whether any field has been set at all.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.mo.CrsAccountTypeEnumType;
import ch.section11.tr.mo.CrsSelfCertEnumType;
import ch.section11.tr.mo.EquityInterestTypeEnumType;
import ch.section11.tr.mo.OpeningDateEnumType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Wrapper for the MO v14 fields of an account report.
 * 
 */
public class MoAccountReportV14Fields {

	private CrsSelfCertEnumType selfCert;
	/**
	 * This list is never null when read through the getter or replaced through the setter, so
	 * callers can add to it or test it directly.
	 */
	private List<EquityInterestTypeEnumType> equityInterestType = new ArrayList<>();
	private OpeningDateEnumType ddProcedure;
	private CrsAccountTypeEnumType accountType;
	private Integer jointAccountNumber;

	public CrsSelfCertEnumType getSelfCert() {
		return selfCert;
	}

	public MoAccountReportV14Fields setSelfCert(CrsSelfCertEnumType selfCert) {
		this.selfCert = selfCert;
		// fluent interface
		return this;
	}

	public List<EquityInterestTypeEnumType> getEquityInterestType() {
		if (equityInterestType == null) {
			equityInterestType = new ArrayList<>();
		}

		return equityInterestType;
	}

	/**
	 * A null argument resets the field to a new empty list instead of storing null.
	 */
	public MoAccountReportV14Fields setEquityInterestType(List<EquityInterestTypeEnumType> equityInterestType) {
		// defensively copying the collection being passed in
		this.equityInterestType = equityInterestType == null ?
				new ArrayList<EquityInterestTypeEnumType>() : new ArrayList<>(equityInterestType);
		// fluent interface
		return this;
	}

	public OpeningDateEnumType getDDProcedure() {
		return ddProcedure;
	}

	public MoAccountReportV14Fields setDDProcedure(OpeningDateEnumType ddProcedure) {
		this.ddProcedure = ddProcedure;
		// fluent interface
		return this;
	}

	public CrsAccountTypeEnumType getAccountType() {
		return accountType;
	}

	public MoAccountReportV14Fields setAccountType(CrsAccountTypeEnumType accountType) {
		this.accountType = accountType;
		// fluent interface
		return this;
	}

	public Integer getJointAccountNumber() {
		return jointAccountNumber;
	}

	public MoAccountReportV14Fields setJointAccountNumber(Integer jointAccountNumber) {
		this.jointAccountNumber = jointAccountNumber;
		// fluent interface
		return this;
	}

	/**
	 * Returns true only when all five fields are unset, and an empty equity interest list counts
	 * as unset. It reads the list through the getter, so a null field is treated as empty.
	 */
	public boolean isEmpty() {
		return Objects.isNull(selfCert)
				&& Objects.isNull(ddProcedure)
				&& Objects.isNull(accountType)
				&& Objects.isNull(jointAccountNumber)
				&& getEquityInterestType().isEmpty();
	}

	@Override
	public String toString() {
		return "MoAccountReportV14Fields [selfCert=" + selfCert + ", equityInterestType=" + equityInterestType
				+ ", ddProcedure=" + ddProcedure + ", accountType=" + accountType + ", jointAccountNumber="
				+ jointAccountNumber + "]";
	}

}
