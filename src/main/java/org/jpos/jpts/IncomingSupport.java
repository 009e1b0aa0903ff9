/*
 * Takes an incoming ISO message, wraps it in a traceable context and puts that context on a
 * configured space queue for a consumer of that queue to pick up. setConfiguration must run first:
 * it sets the space, the required queue name and the timeout. process fills the context and always
 * returns true.
 */
package org.jpos.jpts;

import java.time.Instant;
import java.util.Date;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.Constants;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.trace.ContextTraceIdAware;
import org.jpos.trace.TraceIdGenerator;
import org.jpos.trace.Traceable;
import org.jpos.util.Log;

public class IncomingSupport 
    extends Log 
    implements ISORequestListener, Configurable, Constants
{
    Configuration cfg;
    long timeout = 120000; 
    Space sp;
    String queue;
    private Space defSp = SpaceFactory.getSpace();

    public IncomingSupport () {
        super ();
    }
    
    public void setConfiguration (Configuration cfg)
        throws ConfigurationException
    {
        this.cfg = cfg;
        // Milliseconds; the default 120000 gives two minutes, after which a context nobody has
        // taken expires from the queue.
        this.timeout = cfg.getLong ("timeout", timeout);
        this.sp = SpaceFactory.getSpace (cfg.get ("space"));
        this.queue = cfg.get ("queue", null);
        if (queue == null)
            throw new ConfigurationException ("queue property not specified");
    }
    
    public boolean process (ISOSource source, ISOMsg m) {
        Traceable trace = new Traceable.SimpleTraceable(
            TraceIdGenerator.generate(m, "CMF"),
            Instant.now()
        );
        ContextTraceIdAware ctx = new ContextTraceIdAware(trace);
        ctx.getProfiler();
        // TIMESTAMP marks arrival; LogDuration measures the elapsed time from it.
        ctx.put ("TIMESTAMP", new Date());
        ctx.put ("SS", cfg.get ("station", null));
        ctx.put ("SS_REQUEST", m);
        byte[] origKey = m.getBytes (111);
        if (origKey != null) {
            // Field 111 names an entry in the default space; rdp reads it without removing it or
            // waiting, so if it is absent SS_REQUEST_ORIGINAL is simply left out.
            ISOMsg origMsg = (ISOMsg) defSp.rdp (new String(origKey));
            if (origMsg != null)
                ctx.put ("SS_REQUEST_ORIGINAL", origMsg);
        }
        ctx.put ("TXNNAME", getTxnName (m));
        ctx.put ("SOURCE", source);
        sp.out (queue, ctx, timeout);

        return true;
    }

    protected String getTxnName (ISOMsg m) {
        // This is the MTI without its version digit, e.g. 0200 with pcode 001000 yields 200.00;
        // fields 24 and 101 are used only when field 3 is absent.
        String txnname = m.getString(0).substring(1);
        if ("800".equals (txnname)) 
            txnname += "." + m.getString(70);
        if (m.hasField (3)) {
            String pcode = m.getString (3);
            if (pcode.length() > 2)
               txnname += "." + pcode.substring (0,2);
        }
        else if (m.hasField (24)) {
            txnname += "." + m.getString (24);
            if (m.hasField (101)) {
                txnname += "." + m.getString (101);
            }
        }
        return txnname;
    }
}
