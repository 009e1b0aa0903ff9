/*
 * Supplies version digit "0", so unmapped fromCMF MTIs begin with 0.
 */
package org.jpos.gw.converters;

@Deprecated
public class V87MtiAndPCodeConverter extends MtiAndPCodeConverter {

    @Override
    protected String getVersion() {
       return "0";
    }
}
