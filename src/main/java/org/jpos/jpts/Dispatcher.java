package org.jpos.jpts;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.util.Log;
import org.jpos.util.LogSource;

/**
 * This class uses MTI to instantiate and dispatch incoming 
 * message processing.
 * 
 * The listener class name is the configured <TT>prefix</TT> followed
 * by the last three digits of the MTI, so the leading version digit
 * is ignored. The new listener gets this dispatcher's logger and
 * configuration, and processes the message on the caller's thread.
 * 
 * @see Incoming_000
 * @see Incoming_100
 * @see Incoming_200
 * @see Incoming_420
 **/

public class Dispatcher 
    extends Log
    implements ISORequestListener, Configurable 
{
    Configuration cfg;

    public void setConfiguration(Configuration cfg) 
        throws ConfigurationException
    {
        this.cfg = cfg;
    }
    public boolean process (ISOSource source, ISOMsg m) {
        try {
            String mti = m.getMTI ();
            // Only the last three MTI digits name the class, so "0200" with prefix
            // "org.jpos.jpts.Incoming_" loads Incoming_200. A null MTI concatenates as "null" and
            // loads Incoming_null.
            if (mti != null && mti.length() > 3){
                mti = mti.substring(mti.length() - 3);
            }
            String className = cfg.get("prefix","") + mti;
            Class c = Class.forName(className); 
            if (c != null) {
                ISORequestListener rl = 
                    (ISORequestListener) c.newInstance();
                if (rl instanceof LogSource) {
                    ((LogSource) rl).setLogger(
                        getLogger(), getRealm() + "-" + mti);
                }
                if (rl instanceof Configurable) {
                    ((Configurable)rl).setConfiguration(cfg);
                }
                // The listener's result becomes this dispatcher's result.
                return rl.process (source, m);
            }
        } catch (ClassNotFoundException e) {
            warn (
                 e.getClass().getName() + " " +  e.getMessage()
            );
        } catch (InstantiationException e) {
            warn (e);
        } catch (IllegalAccessException e) {
            warn (e);
        } catch (ISOException e) {
            warn (e);
        }
        // An unknown class, a failed instantiation or an unreadable MTI is logged as a warning and
        // reported as unhandled.
        return false;
    }
}
