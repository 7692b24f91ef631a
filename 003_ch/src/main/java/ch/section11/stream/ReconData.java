/*
 * Mutable tally of reconciliation figures for one ReconKey: counts of customers, account relations
 * and CP relations, plus a summed paid interest. Callers either set each figure directly or build
 * it up with the increment and add methods. The AsString getters render each figure as text.
 */
package ch.section11.stream;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public class ReconData {

    private ReconKey countryCode;

    /**
     * The three counts start at zero and each increment adds one; int arithmetic wraps to a
     * negative number past Integer.MAX_VALUE.
     */
    private int noOfCustomers;
    private int noOfAccountRelations;
    private int noOfCPRelations;
    private double paidInterest;

    /**
     * Optional additional values.
     */
    private List<Pair<String, String>> others = new ArrayList<>();

    public ReconData() {

    }

    public ReconKey getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(ReconKey countryCode) {
        this.countryCode = countryCode;
    }

    public int getNoOfCustomers() {
        return noOfCustomers;
    }

    public String getNoOfCustomersAsString() {
        return Integer.toString(noOfCustomers);
    }

    public void setNoOfCustomers(int noOfCustomers) {
        this.noOfCustomers = noOfCustomers;
    }

    public void incrementNoOfCustomers() {
        this.noOfCustomers++;
    }

    public int getNoOfAccountRelations() {
        return noOfAccountRelations;
    }

    public String getNoOfAccountRelationsAsString() {
        return Integer.toString(noOfAccountRelations);
    }

    public void setNoOfAccountRelations(int noOfAccountRelations) {
        this.noOfAccountRelations = noOfAccountRelations;
    }

    public void incrementNoOfAccountRelations() {
        this.noOfAccountRelations++;
    }

    public int getNoOfCPRelations() {
        return noOfCPRelations;
    }

    public String getNoOfCPRelationsAsString() {
        return Integer.toString(noOfCPRelations);
    }

    public void setNoOfCPRelations(int noOfCPRelations) {
        this.noOfCPRelations = noOfCPRelations;
    }

    public void incrementNoOfCPRelations() {
        this.noOfCPRelations++;
    }

    public double getPaidInterest() {
        return paidInterest;
    }

    public String getPaidInterestAsString() {
        // Double.toString switches to exponent form from 10^7 upward, so 12500000.0 is rendered as
        // 1.25E7 rather than as plain digits.
        return Double.toString(paidInterest);
    }

    public void setPaidInterest(double paidInterest) {
        this.paidInterest = paidInterest;
    }

    public void addPaidInterest(double paidInterest) {
        // Adds to the running total rather than replacing it, so binary rounding can build up; for
        // example 0.1 + 0.2 gives 0.30000000000000004.
        this.paidInterest += paidInterest;
    }

}
