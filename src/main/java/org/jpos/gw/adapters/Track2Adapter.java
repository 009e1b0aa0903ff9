package org.jpos.gw.adapters;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

/**
 * Converts field 35, replacing the separator between PAN and expiration date
 * ('=' or 'D') with the configured separator. By default is '='.
 *
 */
public class Track2Adapter implements CMFAdapter {

    /**
     * Placeholder used while swapping separators. Any input already holding it would also become
     * the separator, so it is rejected.
     */
    private static final char IMPOSIBLE_CHAR = '\\';

    private char separator = '=';
    
    public Track2Adapter(){
    }
    
    public Track2Adapter(char separator) {
        this.separator = separator;
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context)
            throws ISOException {
        if (orig.hasField(35) || orig.hasField(45)) {
            // Track data carries the PAN and expiry, so fields 2 and 14 are dropped from the
            // result.
            result.unset(2, 14);
            if (orig.hasField(35)) {
                String track2 = orig.getString(35);
                track2 = setSeparator(track2);
                result.set(35, track2);
            }
            result.set(45, orig.getString(45));
        }

    }

    private String setSeparator(String track2) {
        if(track2.indexOf(IMPOSIBLE_CHAR) >= 0){
            // This is an Error, not an ISOException, so it passes through handlers catching only
            // ISOException.
            throw new IllegalAccessError("The imposible char '" + IMPOSIBLE_CHAR + "' was found in track2");
        }
        // Every '=' and every 'D' in the string is replaced, e.g. "4111D2512" with separator '='
        // gives "4111=2512".
        track2 = track2.replace('=', IMPOSIBLE_CHAR).replace('D', IMPOSIBLE_CHAR).replace(IMPOSIBLE_CHAR, separator);
        return track2;
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context)
            throws ISOException {
        // The separator rewrite only survives when there is no request. With a request, track 2 is
        // removed and the PAN restored from request field 2.
        if (result != null && result.hasField(35)) {
            result.set(35, setSeparator(result.getString(35)));
        }
        if(result != null && request != null){
            result.unset(35);
            result.set(2, request.getString(2));
        }
    }

    /**
     * Sets the separator to use as separator between PAN and Expiration Date on field 35.
     * @param c char to use as separator (must be '=' or 'D')
     */
    public void setSeparator(char c){
        this.separator = c;
    }
}
