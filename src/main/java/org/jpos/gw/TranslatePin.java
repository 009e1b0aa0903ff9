/*
 * Re-encrypts the PIN block in field 52 of the request from a source key to a destination key,
 * using a security module and keystore looked up by name in NameRegistrar. When enabled, each
 * key's check value is recomputed by the module and compared with the stored one before
 * translation. Requests without field 52 pass unchanged, a missing request fails with
 * INTERNAL_ERROR, and a module error while translating fails with CRYPTO_ERROR.
 */
package org.jpos.gw;

import java.util.Arrays;

import org.jpos.core.CardHolder;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.security.EncryptedPIN;
import org.jpos.security.SMAdapter;
import org.jpos.security.SMException;
import org.jpos.security.SecureDESKey;
import org.jpos.security.SecureKeyStore;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TxnSupport;
import org.jpos.util.Caller;
import org.jpos.util.NameRegistrar;

public class TranslatePin extends TxnSupport {
  protected String sourceKey;
  protected String destKey;
  protected String smadapter;
  protected String keystore;
  protected String requestKey;
  protected boolean validateKeys;

  protected SMAdapter getSecurityModule() throws NameRegistrar.NotFoundException {
    return (SMAdapter) NameRegistrar.get(smadapter);
  }

  protected SecureKeyStore getKeystore() throws NameRegistrar.NotFoundException {
    return (SecureKeyStore) NameRegistrar.get(keystore);
  }

  protected int doPrepare(long id, Context ctx) throws Exception {
    ISOMsg request = (ISOMsg) ctx.get(requestKey);
    if (request == null)
      return ctx.getResult().fail(CMF.INTERNAL_ERROR, Caller.info(), "incoming message not present").FAIL();

    if (request.hasField(52)) {
      // CardHolder supplies the PAN that is passed with the block in format FORMAT01.
      CardHolder ch = new CardHolder(request);
      SMAdapter sm = getSecurityModule();
      SecureKeyStore keystore = getKeystore();
      SecureDESKey keyFrom = (SecureDESKey) keystore.getKey(sourceKey);
      SecureDESKey keyTo = (SecureDESKey) keystore.getKey(destKey);
      // A check-value mismatch raises BLException from doPrepare rather than recording a result
      // failure.
      if (validateKeys) {
        assertValidKey(sm, keyFrom);
        assertValidKey(sm, keyTo);
      }
      try {
        EncryptedPIN srcpin = new EncryptedPIN(request.getBytes(52), SMAdapter.FORMAT01, ch.getPAN());
        EncryptedPIN dstpin = sm.translatePIN(
                srcpin, keyFrom, keyTo, SMAdapter.FORMAT01
        );
        // The request object in the context is changed in place, so later participants see the
        // translated block.
        request.set(52, dstpin.getPINBlock());
      }
      catch (SMException e) {
        return ctx.getResult().fail(CMF.CRYPTO_ERROR, Caller.info(), "error translating pin").FAIL();
      }
    }
    return PREPARED;
  }
  @Override
  public void setConfiguration(Configuration cfg) throws ConfigurationException {
    super.setConfiguration(cfg);
    // Both key names are mandatory; keystore, security module, request key and validation default
    // to "ks", "ssm", REQUEST and true.
    destKey = cfg.get("destination-key", null);
    if (destKey == null)
      throw new ConfigurationException("Missing destination-key property");
    sourceKey = cfg.get("source-key",  null);
    if (sourceKey == null)
      throw new ConfigurationException("missing source-key proerty");
    keystore     = cfg.get("keystore", "ks");
    smadapter    = cfg.get("security-module", "ssm");
    requestKey   = cfg.get("request", ContextConstants.REQUEST.name());
    validateKeys = cfg.getBoolean("validate-keys", true);
  }
  /**
   * Compares the check value generated by the module with the one stored in the key; module errors
   * are wrapped in BLException.
   */
  protected void assertValidKey (SMAdapter sm, SecureDESKey key) throws BLException {
    try {
      byte[] kcv = sm.generateKeyCheckValue(key);
      assertTrue(
        Arrays.equals(kcv, key.getKeyCheckValue()), "key check value does not match"
      );
    } catch (SMException e) {
      throw new BLException("problem validating key", e);
    }
  }
}
