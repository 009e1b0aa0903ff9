/*
 * Transaction participant that creates and saves the transaction log record for the incoming
 * request, then puts it into the Context as TRANLOG along with CAPTURE_DATE. setConfiguration must
 * run first: it resolves the local space and queue (the queue is required), the STAN sequencer
 * space and the capture-date bean, which falls back to a default CaptureDate. doPrepare copies
 * Context values and request fields onto the record, attaches a received batch for reconciliations
 * and encrypts card data through saveCardData. It then saves the record and derives the approval
 * number from the id the save produced.
 */
package org.jpos.jpts;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jpos.cmf.AdditionalAmountsWrapper;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.Batch;
import org.jpos.ee.BatchCounters;
import org.jpos.ee.CaptureDate;
import org.jpos.ee.CardAcceptor;
import org.jpos.ee.DB;
import org.jpos.ee.TranLog;
import org.jpos.ee.TranLogBatch;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.security.SMException;
import org.jpos.security.SecureKeyStore;
import org.jpos.security.jceadapter.SSM;
import org.jpos.space.LocalSpace;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.space.SpaceUtil;
import org.jpos.transaction.Context;
import org.jpos.util.NameRegistrar;

public class CreateTranLog extends JPTSTxnSupport  {
    /**
     * Its queue size is stored as the outstanding count at the time of the request.
     */
    private LocalSpace sp;
    private String queue;
    private CaptureDate captureDate;
    /**
     * Sequencer space read only by getStan(String).
     */
    private Space pspStan;

    /**
     * An override must still return a TranLogBatch whenever reconciliations can arrive, because
     * doPrepare casts to it.
     */
    protected TranLog createTranLog() {
        return new TranLogBatch();
    }

    protected int doPrepare (long id, Context ctx) throws Exception {
        DB db = getDB (ctx);
        ISOMsg m = (ISOMsg) ctx.get("SS_REQUEST");
        TranLog tl = createTranLog ();
        tl.setDate ((Date)   ctx.get("TIMESTAMP"));
        tl.setLocalTransactionDate((Date) ctx.get("LOCAL_TRANSACTION_TIMESTAMP"));
        tl.setTransmissionDate((Date) ctx.get("TRANSMISSION_TIMESTAMP"));
        // A time of day of 12:00:00 is appended before parsing, since field 15 carries no time.
        if (m.hasField(15)) {
            tl.setSettlementDate(ISODate.parseISODate(m.getString(15)+"120000"));
        }
        tl.setNode(cfg.get("node"));

        tl.setSs     (ctx.getString ("SS"));
        tl.setItc    (ctx.getString ("TXNNAME"));
        tl.setOriginalMti(ctx.getString ("ORIGINAL_MTI"));
        tl.setSrcAcctType(ctx.getString("PCODE_ACCOUNT_TYPE"));
        tl.setDestAcctType(ctx.getString("PCODE_ACCOUNT2_TYPE"));
        tl.setLocalId(id);
        tl.setOutstanding(sp.size(queue));
        // The acquirer defaults to "000000". Context MID and TID values take priority over fields
        // 42 and 41.
        tl.setAcquirer(m.hasField(32) ? m.getString(32) : "000000");
        tl.setForwarding(m.getString(33));
        tl.setMid(ctx.getString("MID", m.getString(42)));
        tl.setTid(ctx.getString("TID", m.getString(41)));
        tl.setFunctionCode(m.getString(24));
        tl.setMcc(m.getString(26));
        tl.setSsStan(m.getString(11));
        tl.setPosDataCode (m.getBytes (22));

        // An ITC starting with "5" is a reconciliation. createTranLog returns a TranLogBatch, and
        // RECONCILIATION_NET_AMOUNT must be set, since scale() needs it. The batch is saved
        // before the TranLog.
        if (tl.getItc().startsWith("5")) {
            tl.setAmount ((BigDecimal) ctx.get("RECONCILIATION_NET_AMOUNT"));
            tl.setCurrencyCode (ctx.getString ("RECONCILIATION_CURRENCY"));
            // Counters from the request are read with the net amount's scale, e.g. 125.50 gives 2.
            Batch batch = createBatch (m, tl.getAmount().scale());
            ((TranLogBatch)tl).setBatch (batch);
            batch.setTranLog(tl);
            db.save (batch);
        } else {
            tl.setAmount ((BigDecimal) ctx.get("AMOUNT"));
            tl.setCurrencyCode (ctx.getString ("CURRENCY"));
        }
        // Only one element of the additional amounts is kept. An absent or empty wrapper leaves
        // the amount unset.
        Optional.ofNullable(ctx.get("ADDITIONAL_AMOUNTS"))
          .map(data -> (AdditionalAmountsWrapper)data)
          .flatMap(d -> d.stream().findAny())
          .ifPresent(additionalAmount -> tl.setAdditionalAmount(additionalAmount.getAmount()));
        tl.setCaptureDate(captureDate.getCaptureDate ());
        tl.setSsRrn(m.getString(37));
        tl.setTrack2(m.getString(35));
        tl.setTrack1(m.getString(45));
        tl.setCvc(m.getString("49.2"));
        tl.setCardAcceptor(new CardAcceptor(m));
        tl.setSsTransportData(m.getString(59));
        tl.setPinblk(m.getBytes(52));
        tl.setKsn(m.getBytes(53));

        if (m.hasField(112)) {
            tl.setRequestDiscretionaryTransportData(m.getValue(112));
        }
        // Card data is encrypted before the save so that the saved row holds it.
        saveCardData (ctx, tl);
        // The first character is a flag and the rest is the batch number. "0123" gives batch 123
        // and sets INHIBIT_RESPONSE, while "1123" gives batch 123 without it.
        if (m.hasField(68)) {
            String f68 = m.getString(68);
            tl.setSourceBatchNumber(Long.parseLong(f68.substring(1)));
            if (f68.startsWith("0"))
                ctx.put ("INHIBIT_RESPONSE", Boolean.TRUE);
        }
        if (m.hasField(103)) {
            tl.setToAccount(m.getString(103));
        }
        // The processing code from subfield 112.3 is preferred over field 3.
        tl.setSsPcode(m.hasField("112.3") ? m.getString("112.3") : m.getString(3));
        db.save (tl);
        // The approval number must come after the save, because it is built from the id the save
        // assigns.
        tl.setApprovalNumber (getStan(tl.getId()));
        ctx.put ("TRANLOG", tl);
        ctx.put ("CAPTURE_DATE", tl.getCaptureDate());
        return PREPARED | NO_JOIN;
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        // super.setConfiguration runs last, so a missing queue fails before the inherited
        // configuration is stored.
        sp    = (LocalSpace) SpaceFactory.getSpace (cfg.get ("space", ""));
        queue = cfg.get ("queue", null);
        pspStan = SpaceFactory.getSpace (cfg.get ("stanspace", "je:sequencers:log/sequencers"));
        String captureDateName = cfg.get ("capture-date", "capture-date");
        try {
            captureDate = (CaptureDate) NameRegistrar.get (captureDateName);
        } catch (NameRegistrar.NotFoundException e) {
            warn (captureDateName + " qbean not found - using default (15:45:00)");
            captureDate = new CaptureDate();
        }
        if (queue == null) {
            throw new ConfigurationException ("queue property undefined");
        }
        super.setConfiguration(cfg);
    }

    /**
     * PAN and expiry come from the Context. When either is present, the record gets a hash of
     * "SHA." plus the PAN, the current BDK name and the map of "P" and "E" encrypted under that
     * BDK.
     */
    private void saveCardData(Context ctx, TranLog tl) throws NameRegistrar.NotFoundException, SMException,SecureKeyStore.SecureKeyStoreException {
        SSM ssm = getSSM ();
        tl.setPan(ctx.getString("PAN"));
        tl.setExp(ctx.getString("EXP"));

        Map<String,String> smap = new HashMap<>();
        if (tl.getPan() != null) smap.put ("P", tl.getPan());
        if (tl.getExp() != null) smap.put ("E", tl.getExp());
        if (smap.size() > 0) {
            tl.setHash(ISOUtil.hexString(ssm.SHA("SHA." + tl.getPan())));
            tl.setKid(getCurrentBDKName());
            tl.setSecureData(ssm.customEncryptMap(getCurrentBDK(), smap));
        }
    }

    /**
     * Builds a batch that holds only the counters received in the request. Computed counters are
     * left to other code.
     */
    private Batch createBatch (ISOMsg m, int scale) throws ISOException {
        Batch batch = new Batch();
        BatchCounters bc = new BatchCounters();
        bc.setReceivedCounters (m, scale);
        batch.setReceivedBatchCounters (bc);
        return batch;
    }

    /**
     * Keeps the last six digits, e.g. 1234567 gives "234567" and 1000000 gives "000000".
     */
    protected String getStan(long id) throws ISOException {
        long stan = id % 1000000L;
        return ISOUtil.zeropad (Long.toString(stan), 6);
    }

    /**
     * Advances the counter and reduces it modulo 10^6. If the result is 0 the counter is advanced
     * once more, so the wrap skips "000000", e.g. 2000000 becomes 2000001 and gives "000001".
     */
    protected String getStan(String stanKey) throws ISOException {
        long stan = SpaceUtil.nextLong(pspStan, stanKey) % 1000000L;
        if (stan == 0)
            stan = SpaceUtil.nextLong(pspStan, stanKey) % 1000000L;
        return ISOUtil.zeropad (Long.toString(stan), 6);
    }
}
