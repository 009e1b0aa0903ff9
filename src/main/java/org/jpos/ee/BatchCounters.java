/*
 * Accumulates six kinds of batch totals, each a count plus an amount: credit, credit cashback,
 * credit reversal, debit, debit cashback and debit reversal. Totals grow through the add methods,
 * or setReceivedCounters overwrites them from composite field 74 of an ISOMsg. createResponse
 * writes them back into the same layout. equals compares all twelve values, so a computed set can
 * be reconciled against a received one.
 */
package org.jpos.ee;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class BatchCounters implements Cloneable, Constants, Serializable {

    private long creditCount;
    /**
     * Every amount starts at Constants.ZERO, which has scale 2, so add and equals never meet null
     * unless a setter or setReceivedCounters stores one.
     */
    private BigDecimal creditAmount = ZERO;
    private long creditCashbackCount;
    private BigDecimal creditCashbackAmount = ZERO;
    private long creditReversalCount;
    private BigDecimal creditReversalAmount = ZERO;
    private long debitCount;
    private BigDecimal debitAmount = ZERO;
    private long debitCashbackCount;
    private BigDecimal debitCashbackAmount = ZERO;
    private long debitReversalCount;
    private BigDecimal debitReversalAmount = ZERO;

    /**
     * Only the plain credit and debit amounts count here; cashback and reversal amounts are left
     * out. For example, credits of 100.00 and debits of 30.00 give 70.00.
     */
    public BigDecimal calcNetAmount() {
        return creditAmount.subtract(debitAmount);
    }

    public void setCreditCount(long count) {
        creditCount = count;
    }

    public long getCreditCount() {
        return creditCount;
    }

    public void setCreditAmount(BigDecimal amount) {
        creditAmount = amount;
    }

    public BigDecimal getCreditAmount () {
        return creditAmount;
    }

    /**
     * Adds to the amount before bumping the count, so the pair moves together; a null amount
     * throws from BigDecimal.add before the count changes.
     */
    public void addCredit (BigDecimal amount) {
        creditAmount = creditAmount.add (amount);
        creditCount++;
    }

    public void setCreditCashbackCount(long count) {
        creditCashbackCount = count;
    }

    public long getCreditCashbackCount() {
        return creditCashbackCount;
    }

    public void setCreditCashbackAmount(BigDecimal amount) {
        creditCashbackAmount = amount;
    }

    public BigDecimal getCreditCashbackAmount () {
        return creditCashbackAmount;
    }

    public void setCreditReversalCount(long count) {
        creditReversalCount = count;
    }

    public long getCreditReversalCount() {
        return creditReversalCount;
    }

    public void setCreditReversalAmount(BigDecimal amount) {
        creditReversalAmount = amount;
    }

    public BigDecimal getCreditReversalAmount () {
        return creditReversalAmount;
    }

    /**
     * Same pattern as addCredit, applied to the credit reversal pair.
     */
    public void addReversalCredit (BigDecimal amount) {
        creditReversalAmount = creditReversalAmount.add (amount);
        creditReversalCount++;
    }

    public void setDebitCount(long count) {
        debitCount = count;
    }

    public long getDebitCount() {
        return debitCount;
    }

    public void setDebitAmount(BigDecimal amount) {
        debitAmount = amount;
    }

    public BigDecimal getDebitAmount () {
        return debitAmount;
    }

    /**
     * Same pattern as addCredit, applied to the debit pair; calcNetAmount subtracts this amount.
     */
    public void addDebit (BigDecimal amount) {
        debitAmount = debitAmount.add (amount);
        debitCount++;
    }

    public void setDebitCashbackCount(long count) {
        debitCashbackCount = count;
    }

    public long getDebitCashbackCount() {
        return debitCashbackCount;
    }

    public void setDebitCashbackAmount(BigDecimal amount) {
        debitCashbackAmount = amount;
    }

    public BigDecimal getDebitCashbackAmount () {
        return debitCashbackAmount;
    }

    public void setDebitReversalCount(long count) {
        debitReversalCount = count;
    }

    public long getDebitReversalCount() {
        return debitReversalCount;
    }

    public void setDebitReversalAmount(BigDecimal amount) {
        debitReversalAmount = amount;
    }

    public BigDecimal getDebitReversalAmount () {
        return debitReversalAmount;
    }

    public void addReversalDebit (BigDecimal amount) {
        debitReversalAmount = debitReversalAmount.add (amount);
        debitReversalCount++;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("creditAmount", getCreditAmount())
            .append("creditCount", getCreditCount())
            .append("creditCashbackAmount", getCreditCashbackAmount())
            .append("creditCashbackCount", getCreditCashbackCount())
            .append("creditReversalAmount", getCreditReversalAmount())
            .append("creditReversalCount", getCreditReversalCount())
            .append("debitAmount", getDebitAmount())
            .append("debitCount", getDebitCount())
            .append("debitCashbackAmount", getDebitCashbackAmount())
            .append("debitCashbackCount", getDebitCashbackCount())
            .append("debitReversalAmount", getDebitReversalAmount())
            .append("debitReversalCount", getDebitReversalCount())
            .toString();
    }

    /**
     * Reads subfields 0 to 11 of field 74: even positions are amounts in minor units and odd
     * positions are counts. If field 74 is absent, nothing changes. A missing amount subfield
     * stores null. A missing or non-numeric count makes Long.parseLong throw
     * NumberFormatException, and setters already called keep their new values. With scale 2,
     * subfield 0 "12345" becomes a creditAmount of 123.45.
     */
    public void setReceivedCounters (ISOMsg m, int scale) throws ISOException {
        ISOMsg m74;
        if ((m74 = (ISOMsg) m.getValue(74)) != null) {
            setCreditAmount(getAmount(m74.getString(0), scale));
            setCreditCount(Long.parseLong(m74.getString(1)));
            setCreditCashbackAmount(getAmount(m74.getString(2), scale));
            setCreditCashbackCount(Long.parseLong(m74.getString(3)));
            setCreditReversalAmount(getAmount(m74.getString(4), scale));
            setCreditReversalCount(Long.parseLong(m74.getString(5)));
            setDebitAmount(getAmount(m74.getString(6), scale));
            setDebitCount(Long.parseLong(m74.getString(7)));
            setDebitCashbackAmount(getAmount(m74.getString(8), scale));
            setDebitCashbackCount(Long.parseLong(m74.getString(9)));
            setDebitReversalAmount(getAmount(m74.getString(10), scale));
            setDebitReversalCount(Long.parseLong(m74.getString(11)));
        }
    }

    /**
     * Inverse of setReceivedCounters: amounts go to even subfields, shifted right by scale, and
     * counts go to odd ones. With scale 2, a credit amount of 123.45 is written as "12345".
     */
    public ISOMsg createResponse(int scale) throws ISOException {
        ISOMsg m = new ISOMsg (74);
        m.set (0, toString(getCreditAmount(), scale));
        m.set (2, toString(getCreditCashbackAmount(), scale));
        m.set (4, toString(getCreditReversalAmount(), scale));
        m.set (6, toString(getDebitAmount(), scale));
        m.set (8, toString(getDebitCashbackAmount(), scale));
        m.set (10, toString(getDebitReversalAmount(), scale));
        m.set (1, Long.toString(getCreditCount()));
        m.set (3, Long.toString(getCreditCashbackCount()));
        m.set (5, Long.toString(getCreditReversalCount()));
        m.set (7, Long.toString(getDebitCount()));
        m.set (9, Long.toString(getDebitCashbackCount()));
        m.set (11, Long.toString(getDebitReversalCount()));
        return m;
    }

    /**
     * movePointRight lowers the scale by the shift, with a floor of zero, so 123.45 shifted by 2
     * prints as "12345". If the amount has more decimals than scale, for example 1.234 with scale
     * 2, the output "123.4" keeps a decimal point.
     */
    private String toString(BigDecimal amnt, int scale) {
        return amnt.movePointRight(scale).toString();
    }

    /**
     * A null string gives null instead of throwing; non-numeric text throws NumberFormatException.
     * "12345" with scale 2 gives 123.45 at scale 2, matching the scale of ZERO.
     */
    private BigDecimal getAmount (String s, int scale) {
        return s != null ? new BigDecimal (s).movePointLeft(scale) : null;
    }

    /**
     * BigDecimal.equals also compares scale, so an amount of 1.0 does not equal 1.00 even though
     * the numbers match. Counts are compared before amounts.
     */
    @Override
    public boolean equals (Object o) {
        if (! (o instanceof BatchCounters))
            return false;
        BatchCounters x = (BatchCounters) o;
        return
            creditCount == x.creditCount &&
            creditCashbackCount == x.creditCashbackCount &&
            creditReversalCount == x.creditReversalCount &&
            debitCount == x.debitCount &&
            debitCashbackCount == x.debitCashbackCount &&
            debitReversalCount == x.debitReversalCount &&
            creditAmount.equals(x.creditAmount) &&
            creditCashbackAmount.equals(x.creditCashbackAmount) &&
            creditReversalAmount.equals(x.creditReversalAmount) &&
            debitAmount.equals(x.debitAmount) &&
            debitCashbackAmount.equals(x.debitCashbackAmount) &&
            debitReversalAmount.equals(x.debitReversalAmount);
    }

    /**
     * Hashes the same twelve fields that equals compares, so equal instances produce equal hashes.
     */
    @Override
    public int hashCode () {
        return Objects.hash(creditCount, creditCashbackCount, creditReversalCount, debitCount, debitCashbackCount,
            debitReversalCount, creditAmount, creditCashbackAmount, creditReversalAmount, debitAmount,
            debitCashbackAmount, debitReversalAmount);
    }
}
