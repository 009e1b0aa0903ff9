/*
 * Helpers for participant tests. createContext fills a jPOS Context from alternating key/value
 * arguments. create hands a participant a configuration and returns the same instance; the
 * one-argument form passes the empty configuration from the inherited build().
 */
package org.jpos.junit_support;

import org.jpos.core.Configuration;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;
import org.junit.Assert;

public class BaseParticipantTest extends BaseTest {
    
    public Context createContext(Object... parts) {
        // An odd count fails the test, so each key has a value; createContext("a", 1, "b") fails
        // before anything is put.
        Assert.assertEquals("Invalid context parts", 0, parts.length % 2);
        Context ctx = new Context();
        for (int i=0; i<parts.length; i=i+2) {
            ctx.put(parts[i], parts[i+1]);
        }
        
        return ctx;
    }
    
    protected TxnSupport create(TxnSupport participant) throws Exception {
        
        return create(participant, super.build());
        
    }
    
    protected TxnSupport create(TxnSupport participant, Configuration cfg) throws Exception {
        
        participant.setConfiguration(cfg);
        
        return participant;
        
    }
    
}
