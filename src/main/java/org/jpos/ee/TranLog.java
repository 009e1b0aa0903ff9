/*
 * Holds one transaction's data as a plain record filled in through setters; its only logic is
 * isReversal and isVoid, both read from itc alone. Getters and setters pass the stored Date, byte
 * array and object references through without copying, so a caller that changes one changes the
 * record. Java serialization of a record needs every non-null field value to be serializable.
 */
package org.jpos.ee;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One transaction as the switch logged it: what the source station (ss) asked, what was sent to
 * the destination (ds) and what it answered. Card data is stored as a hash and an encrypted map
 * (secureData under key kid); the clear PAN, expiry, tracks, CVC and PIN block are kept only while
 * the transaction runs, and batchNumber is 0 until the transaction is batched.
 */
public class TranLog implements Serializable {
    /**
     * No setter in this class; getId returns null until the field is assigned some other way.
     */
    private Long id;
    /**
     * java.util.Date is mutable and each date field keeps whatever object its setter was given, so
     * changing that object later changes the record.
     */
    private Date date;
    private Date localTransactionDate;
    private Date transmissionDate;
    private Date settlementDate;
    private Date captureDate;
    private String node;
    private String ss;
    /**
     * isReversal and isVoid read only this field and return false while it is null.
     */
    private String itc;
    private String irc;
    private String rc;
    private String extrc;
    /**
     * rc, responseCode, irc, extrc, ssRc and dsRc are separate strings; each setter changes only
     * its own field, so keeping them consistent is up to the caller.
     */
    private String responseCode;
    private String displayMessage;
    private String originalMti;
    private String srcAcctType;
    private String destAcctType;
    /**
     * Primitive, like outstanding, sourceBatchNumber and duration, so it reads 0 until set and an
     * unset value can't be told from a stored 0.
     */
    private long localId;
    private int outstanding;
    private String acquirer;
    private String forwarding;
    private String mid;
    private String tid;
    private String functionCode;
    private String mcc;
    private byte[] posDataCode;
    private String ssStan;
    private String ssRrn;
    private String ssPcode;
    private String ssRc;
    private String ssTransportData;
    /**
     * The ds-prefixed fields sit beside the ss-prefixed ones; the class copies nothing between the
     * two sets.
     */
    private String dsStan;
    private String dsRrn;
    private String dsPcode;
    private String dsRc;
    private String dsTransportData;
    /**
     * Kept apart from the card product's own ds; nothing here makes the two agree.
     */
    private String ds;
    /**
     * CardProduct is Serializable, as is CardAcceptor, so both are written inside a serialized
     * record.
     */
    private CardProduct cardProduct;
    /**
     * Null until set; BigDecimal equals compares scale too, so 10.00 and 10.0 differ by equals
     * though compareTo calls them equal.
     */
    private BigDecimal amount;
    private String currencyCode;
    private BigDecimal additionalAmount;
    private BigDecimal amountCardholderBilling;
    private String returnedBalances;
    private String approvalNumber;
    private CardAcceptor cardAcceptor;
    private long sourceBatchNumber;
    private Long batchNumber = 0L;
    private String toAccount;
    /**
     * fromAccount, hostCommand, smwCmdResponse and smwExtendedResponse have getters but no setters
     * in this class, so through these methods they read null.
     */
    private String fromAccount;
    private String hostCommand;
    private String smwCmdResponse;
    private String smwExtendedResponse;
    private int duration;
    /**
     * Set only through setHash; the class computes no hash from pan itself.
     */
    private String hash;
    private String kid;
    private byte[] secureData;
    /**
     * getPan, getExp, the track getters and getCvc return the values exactly as they were set.
     */
    private String pan;
    private String exp;
    private String track1;
    private String track2;
    private String cvc;
    private byte[] pinblk;
    private byte[] ksn;
    private Object requestDiscretionaryTransportData;

    public Long getId() {
        return id;
    }
    /**
     * Each date field has its own setter, and none of date, localTransactionDate,
     * transmissionDate, settlementDate or captureDate is derived from another.
     */
    public void setDate(Date date) {
        this.date = date;
    }
    public Date getLocalTransactionDate() {
        return localTransactionDate;
    }
    public void setLocalTransactionDate(Date localTransactionDate) {
        this.localTransactionDate = localTransactionDate;
    }
    public Date getTransmissionDate() {
        return transmissionDate;
    }
    public void setTransmissionDate(Date transmissionDate) {
        this.transmissionDate = transmissionDate;
    }
    public Date getSettlementDate() {
        return settlementDate;
    }
    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }
    public Date getCaptureDate() {
        return captureDate;
    }
    public void setCaptureDate(Date captureDate) {
        this.captureDate = captureDate;
    }
    public void setNode(String node) {
        this.node = node;
    }
    public void setSs(String ss) {
        this.ss = ss;
    }
    public String getItc() {
        return itc;
    }
    public void setItc(String itc) {
        this.itc = itc;
    }
    public String getIrc() {
        return irc;
    }
    public void setIrc(String irc) {
        this.irc = irc;
    }
    public void setRc(String rc) {
        this.rc = rc;
    }
    public String getExtrc() {
        return extrc;
    }
    public void setExtrc(String extrc) {
        this.extrc = extrc;
    }
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
    public String getDisplayMessage() {
        return displayMessage;
    }
    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
    public void setOriginalMti(String originalMti) {
        this.originalMti = originalMti;
    }
    public String getSrcAcctType() {
        return srcAcctType;
    }
    public void setSrcAcctType(String srcAcctType) {
        this.srcAcctType = srcAcctType;
    }
    public String getDestAcctType() {
        return destAcctType;
    }
    public void setDestAcctType(String destAcctType) {
        this.destAcctType = destAcctType;
    }
    public void setLocalId(long localId) {
        this.localId = localId;
    }
    public void setOutstanding(int outstanding) {
        this.outstanding = outstanding;
    }
    public String getAcquirer() {
        return acquirer;
    }
    public void setAcquirer(String acquirer) {
        this.acquirer = acquirer;
    }
    public String getForwarding() {
        return forwarding;
    }
    public void setForwarding(String forwarding) {
        this.forwarding = forwarding;
    }
    public String getMid() {
        return mid;
    }
    public void setMid(String mid) {
        this.mid = mid;
    }
    public String getTid() {
        return tid;
    }
    public void setTid(String tid) {
        this.tid = tid;
    }
    public String getFunctionCode() {
        return functionCode;
    }
    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }
    public String getMcc() {
        return mcc;
    }
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }
    public byte[] getPosDataCode() {
        return posDataCode;
    }
    /**
     * Keeps the caller's array itself; getPosDataCode hands that same array out.
     */
    public void setPosDataCode(byte[] posDataCode) {
        this.posDataCode = posDataCode;
    }
    public String getSsStan() {
        return ssStan;
    }
    public void setSsStan(String ssStan) {
        this.ssStan = ssStan;
    }
    public String getSsRrn() {
        return ssRrn;
    }
    public void setSsRrn(String ssRrn) {
        this.ssRrn = ssRrn;
    }
    public void setSsPcode(String ssPcode) {
        this.ssPcode = ssPcode;
    }
    public void setSsRc(String ssRc) {
        this.ssRc = ssRc;
    }
    public String getSsTransportData() {
        return ssTransportData;
    }
    public void setSsTransportData(String ssTransportData) {
        this.ssTransportData = ssTransportData;
    }
    public String getDsStan() {
        return dsStan;
    }
    public void setDsStan(String dsStan) {
        this.dsStan = dsStan;
    }
    public String getDsRrn() {
        return dsRrn;
    }
    public void setDsRrn(String dsRrn) {
        this.dsRrn = dsRrn;
    }
    public void setDsPcode(String dsPcode) {
        this.dsPcode = dsPcode;
    }
    public void setDsRc(String dsRc) {
        this.dsRc = dsRc;
    }
    public String getDsTransportData() {
        return dsTransportData;
    }
    public void setDsTransportData(String dsTransportData) {
        this.dsTransportData = dsTransportData;
    }
    public String getDs() {
        return ds;
    }
    public void setDs(String ds) {
        this.ds = ds;
    }
    public void setCardProduct(CardProduct cardProduct) {
        this.cardProduct = cardProduct;
    }
    public BigDecimal getAmount() {
        return amount;
    }
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    public String getCurrencyCode() {
        return currencyCode;
    }
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
    public void setAdditionalAmount(BigDecimal additionalAmount) {
        this.additionalAmount = additionalAmount;
    }
    public void setAmountCardholderBilling(BigDecimal amountCardholderBilling) {
        this.amountCardholderBilling = amountCardholderBilling;
    }
    public String getReturnedBalances() {
        return returnedBalances;
    }
    public void setReturnedBalances(String returnedBalances) {
        this.returnedBalances = returnedBalances;
    }
    public String getApprovalNumber() {
        return approvalNumber;
    }
    public void setApprovalNumber(String approvalNumber) {
        this.approvalNumber = approvalNumber;
    }
    public CardAcceptor getCardAcceptor() {
        return cardAcceptor;
    }
    /**
     * Accepts either CardAcceptor form, including one built from a message without an ISOMsg field
     * 43, whose isEmpty is true.
     */
    public void setCardAcceptor(CardAcceptor cardAcceptor) {
        this.cardAcceptor = cardAcceptor;
    }
    public void setSourceBatchNumber(long sourceBatchNumber) {
        this.sourceBatchNumber = sourceBatchNumber;
    }
    public String getToAccount() {
        return toAccount;
    }
    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }
    public String getFromAccount() {
        return fromAccount;
    }
    public String getHostCommand() {
        return hostCommand;
    }
    public String getSmwCmdResponse() {
        return smwCmdResponse;
    }
    public String getSmwExtendedResponse() {
        return smwExtendedResponse;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public String getHash() {
        return hash;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    public void setKid(String kid) {
        this.kid = kid;
    }
    /**
     * Stores the given array by reference; later writes into it by the caller change the stored
     * encrypted data.
     */
    public void setSecureData(byte[] secureData) {
        this.secureData = secureData;
    }
    public String getPan() {
        return pan;
    }
    public void setPan(String pan) {
        this.pan = pan;
    }
    public String getExp() {
        return exp;
    }
    public void setExp(String exp) {
        this.exp = exp;
    }
    public String getTrack1() {
        return track1;
    }
    public void setTrack1(String track1) {
        this.track1 = track1;
    }
    public String getTrack2() {
        return track2;
    }
    public void setTrack2(String track2) {
        this.track2 = track2;
    }
    public String getCvc() {
        return cvc;
    }
    public void setCvc(String cvc) {
        this.cvc = cvc;
    }
    public byte[] getPinblk() {
        return pinblk;
    }
    /**
     * Kept by reference like the other arrays; getPinblk returns that same array, and ksn works
     * the same way.
     */
    public void setPinblk(byte[] pinblk) {
        this.pinblk = pinblk;
    }
    public byte[] getKsn() {
        return ksn;
    }
    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }
    /**
     * Typed Object, so callers cast the result to whatever type was stored.
     */
    public Object getRequestDiscretionaryTransportData() {
        return requestDiscretionaryTransportData;
    }
    /**
     * Accepts any object, but a value that isn't Serializable makes Java serialization of the
     * record throw NotSerializableException.
     */
    public void setRequestDiscretionaryTransportData(Object requestDiscretionaryTransportData) {
        this.requestDiscretionaryTransportData = requestDiscretionaryTransportData;
    }
    /** A reversal: ITC 400 or 420. */
    public boolean isReversal() {
        // Checks only the first character: "400" and "420" give true, as does any other value
        // starting with 4 such as "410"; "100" and null give false.
        return itc != null && itc.startsWith("4");
    }
    /** A void: ITC 102 or 202. */
    public boolean isVoid() {
        // Compares only index 1 and 2 with "02", so "102" and "202" give true whatever the first
        // digit; "200" gives false, and a value shorter than three characters gives false rather
        // than throwing.
        return itc != null && itc.startsWith("02", 1);
    }
}
