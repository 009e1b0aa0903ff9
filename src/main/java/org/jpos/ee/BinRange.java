/*
 * Maps a span of card-number prefixes, from start to end, to a CardProduct, together with a weight
 * and a text list of transaction types. CardProductManager selects ranges whose start and end
 * bracket a 12-character key built from the PAN, keeps those whose txnTypes contains the requested
 * type, and ranks them by weight, highest first. equals, hashCode and toString cover all six
 * fields.
 */
package org.jpos.ee;

import java.io.Serializable;
import java.util.Objects;

public class BinRange implements Cloneable, Serializable {
    private Long id;
    /**
     * The query compares start and end with the key as strings, not numbers, so ordering is
     * character by character: for example, "5" sorts above "411111000000".
     */
    private String start;
    private String end;
    /**
     * Higher weight wins when several ranges contain the same PAN, because the lookup orders
     * results by weight in descending order.
     */
    private int weight;
    private String txnTypes;
    private CardProduct cardProduct;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public CardProduct getCardProduct() {
        return cardProduct;
    }

    public void setCardProduct(CardProduct cardProduct) {
        this.cardProduct = cardProduct;
    }

    public String getTxnTypes() {
        return txnTypes;
    }

    public void setTxnTypes(String txnTypes) {
        this.txnTypes = txnTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // BinRange.
        if (o == null || getClass() != o.getClass()) return false;
        BinRange binRange = (BinRange) o;
        return weight == binRange.weight &&
            Objects.equals(id, binRange.id) &&
            Objects.equals(start, binRange.start) &&
            Objects.equals(end, binRange.end) &&
            Objects.equals(txnTypes, binRange.txnTypes) &&
            Objects.equals(cardProduct, binRange.cardProduct);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, start, end, weight, txnTypes, cardProduct);
    }

    @Override
    public String toString() {
        return "BinRange{" +
            "id=" + id +
            ", start='" + start + '\'' +
            ", end='" + end + '\'' +
            ", weight=" + weight +
            ", txnTypes='" + txnTypes + '\'' +
            ", cardProduct=" + cardProduct +
            '}';
    }
}
