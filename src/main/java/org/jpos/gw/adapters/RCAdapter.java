/*
 * Moves the response code (field 39) and the approval code (field 38) between CMF and another
 * protocol. Toward CMF, it copies both fields as they are. Going back, it resolves the code to an
 * IRC and converts it with ircConverter. It copies field 38 only when the result is a success.
 */
package org.jpos.gw.adapters;

import org.jpos.gw.rc.SimpleIrc;
import org.jpos.gw.rc.V87ResultCodeConverter;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.rc.CMFConverter;
import org.jpos.rc.IRC;
import org.jpos.rc.IRCConverter;
import org.jpos.rc.RC;
import org.jpos.rc.SimpleRC;
import org.jpos.transaction.Context;

/**
 * Converts response code from cmf to other protocol (set 39) or represent it back.
 * 
 *
 */
public class RCAdapter implements CMFAdapter {
    
    /**
     * Converts the resolved IRC into the outgoing field 39 value.
     */
    IRCConverter ircConverter = new V87ResultCodeConverter();
    
    CMFConverter cmfIrcConverter = new CMFConverter();
    
    public RCAdapter() {
    }
    
    public RCAdapter(IRCConverter ircConverter) {
        this.ircConverter = ircConverter;
    }

    public IRCConverter getIrcConverter() {
        return ircConverter;
    }

    public void setIrcConverter(IRCConverter ircConverter) {
        this.ircConverter = ircConverter;
    }

    public CMFConverter getCmfIrcConverter() {
        return cmfIrcConverter;
    }

    public void setCmfIrcConverter(CMFConverter cmfIrcConverter) {
        this.cmfIrcConverter = cmfIrcConverter;
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context)
            throws ISOException
    {
        // Field 38 is copied only for "00"; other codes leave it out.
        result.set(39, orig.getString(39));
        if("00".equals(orig.getString(39))) {
            result.set(38, orig.getString(38));
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context)
            throws ISOException
    {
        if(orig.hasField(39)) {
            RC rc = null;
            // A non-numeric field 39 makes Integer.valueOf throw. A code unknown to CMF is tried
            // as a SimpleRC through cmfIrcConverter, and failing that it is wrapped as a
            // SimpleIrc.
            int origRc = Integer.valueOf(orig.getString(39));
            IRC irc = CMF.valueOf(origRc);
            if (irc == null) {
                rc = getSimpleRC(orig.getString(39));
                irc = cmfIrcConverter.convert(rc);
            }
            if (irc == null)
                irc = getSimpleIRC(origRc);
            
            // The IRC is never null at this point, since the SimpleIrc fallback always yields one.
            rc = getIrcConverter().convert(irc);
            result.set(39, rc.rc());
            if(irc != null && irc.success()) {
                result.set(38, orig.getString(38));
            }
        }
    }

    protected IRC getSimpleIRC(int origRc) {
        return new SimpleIrc(origRc);
    }

    protected RC getSimpleRC(String rc) {
        return new SimpleRC(rc);
    }
}
