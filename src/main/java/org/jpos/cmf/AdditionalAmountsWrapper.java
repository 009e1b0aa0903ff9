package org.jpos.cmf;

import java.util.ArrayList;

/**
 * The additional amounts of a message (field 54).
 */
public class AdditionalAmountsWrapper extends ArrayList<AdditionalAmount> {
}
