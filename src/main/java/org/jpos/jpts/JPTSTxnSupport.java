/*
 * Helpers for transaction participants. They look up keys in the key store registered as ks, with
 * the kid property naming the current key, fetch the SSM registered as ssm, and make random
 * approval codes. A missing key store is reported as an SMException.
 */
package org.jpos.jpts;

import java.security.SecureRandom;
import java.util.Random;

import org.jpos.ee.Constants;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;
import org.jpos.security.SMException;
import org.jpos.security.SecureDESKey;
import org.jpos.security.SecureKeyStore;
import org.jpos.security.jceadapter.SSM;
import org.jpos.transaction.TxnSupport;
import org.jpos.util.NameRegistrar;

public class JPTSTxnSupport extends TxnSupport implements Constants {

    static Random random = new SecureRandom();

    protected SecureDESKey getCurrentBDK() throws SMException, SecureKeyStore.SecureKeyStoreException {
        return getBDK (getCurrentBDKName());
    }

    protected String getCurrentBDKName() {
        return cfg.get("kid", null);
    }

    protected SecureDESKey getBDK(String bdkName) 
        throws SMException, SecureKeyStore.SecureKeyStoreException
    {
        try {
            SecureKeyStore ks = (SecureKeyStore) NameRegistrar.get("ks");
            return (SecureDESKey) ks.getKey (bdkName);
        } catch (NameRegistrar.NotFoundException e) {
            throw new SMException (e.getMessage());
        }
    }

    protected SSM getSSM () throws NameRegistrar.NotFoundException {
        return (SSM) NameRegistrar.get("ssm");
    }

    protected synchronized String getRandomAuthNumber() {
        try {
            // nextInt gives 0 to 999999, zero-padded to six digits, e.g. 42 becomes 000042;
            // synchronized around the shared static generator.
            return ISOUtil.zeropad (Integer.toString (random.nextInt(1000000)), 6);
        } catch (ISOException e) {
            return null;
        }
    }

}
