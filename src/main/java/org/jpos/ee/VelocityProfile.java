/*
 * Holds the settings of one limits profile: a cap on how many uses are counted, a cap on the total
 * amount in one currency, a lookback window in days, which transaction kinds (purchase,
 * withdrawal, transfer) and which scope (card, account) it covers, and the card product it belongs
 * to. Apart from getInitialDate, which turns numberOfDays into the start of the window, the
 * members are plain accessors. The class is Cloneable and Serializable, and toString shows only
 * the id and the name.
 */
package org.jpos.ee;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VelocityProfile implements Cloneable, Serializable {

    private Long id;

    private String name;
    private int usageLimit;
    private boolean active;

    private boolean approvalsOnly;

    private boolean scopeCard;
    private boolean scopeAccount;

    private boolean validOnPurchase;
    private boolean validOnWithdrawal;
    private boolean validOnTransfer;
    private String currencyCode;
    private BigDecimal amountLimit;
    /**
     * Length of the lookback window, used by getInitialDate.
     */
    private int numberOfDays;
    private CardProduct cardProduct;

    public Long getId() {
        return id;
    }

    /**
     * Boxes the primitive into a Long. Use the Long overload to clear the id with null.
     */
    public void setId(long id) {
        this.id = new Long(id);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setApprovalsOnly(boolean approvalsOnly) {
        this.approvalsOnly = approvalsOnly;
    }

    public boolean isApprovalsOnly() {
        return approvalsOnly;
    }

    public void setScopeCard(boolean scopeCard) {
        this.scopeCard = scopeCard;
    }

    public boolean isScopeCard() {
        return scopeCard;
    }

    public void setScopeAccount(boolean scopeAccount) {
        this.scopeAccount = scopeAccount;
    }

    public boolean isScopeAccount() {
        return scopeAccount;
    }

    public void setValidOnPurchase(boolean validOnPurchase) {
        this.validOnPurchase = validOnPurchase;
    }

    public boolean isValidOnPurchase() {
        return validOnPurchase;
    }

    public void setValidOnWithdrawal(boolean validOnWithdrawal) {
        this.validOnWithdrawal = validOnWithdrawal;
    }

    public boolean isValidOnWithdrawal() {
        return validOnWithdrawal;
    }

    public void setValidOnTransfer(boolean validOnTransfer) {
        this.validOnTransfer = validOnTransfer;
    }

    public boolean isValidOnTransfer() {
        return validOnTransfer;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    /**
     * Takes the current local time, zeroes the hour, minute and second, then goes back
     * numberOfDays days. If it is day 10 at 14:30 and numberOfDays is 7, the result is day 3 at
     * 00:00:00. Zero gives midnight of today, and a negative value moves the date forward.
     */
    public Date getInitialDate() {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, -getNumberOfDays());
        return cal.getTime();
    }

    public void setUsageLimit(int usageLimit) {
        this.usageLimit = usageLimit;
    }

    public int getUsageLimit() {
        return usageLimit;
    }

    public void setAmountLimit(BigDecimal amountLimit) {
        this.amountLimit = amountLimit;
    }

    public BigDecimal getAmountLimit() {
        return amountLimit;
    }

    public void setCardProduct(CardProduct cardProduct) {
        this.cardProduct = cardProduct;
    }

    public CardProduct getCardProduct() {
        return cardProduct;
    }


    /**
     * Only id and name are printed, so the limits and flags never show up in logs made from
     * toString.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
          .append("id", getId())
          .append("name", getName())
          .toString();
    }
}
