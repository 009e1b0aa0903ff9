/*
 * Builds the inherited result-code adapter around a V87ResultCodeConverter.
 */
package org.jpos.gw.adapters;

import org.jpos.gw.rc.V87ResultCodeConverter;

public class V87RCAdapter extends RCAdapter {
    public V87RCAdapter() {
        super(new V87ResultCodeConverter());
    }
}
