package org.jpos.ee;

import java.io.Serializable;

/**
 * A card product: the cards of its BIN ranges are routed to its destination (ds) while it is
 * active.
 */
public class CardProduct implements Serializable {
    private Long id;
    private String name;
    private boolean active;
    private String ds;

    public Long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public boolean isActive() {
        return active;
    }
    public String getDs() {
        return ds;
    }
    public String toString() {
        return "CardProduct[" + id + "," + name + ",ds=" + ds + (active ? "" : ",inactive") + "]";
    }
}
