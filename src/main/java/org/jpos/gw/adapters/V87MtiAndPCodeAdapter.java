/*
 * Makes the inherited MTI and processing-code adapter report version "0".
 */
package org.jpos.gw.adapters;

public class V87MtiAndPCodeAdapter extends MtiAndPCodeAdapter {
    @Override
    public String getVersion() {
        return "0";
    }
}
