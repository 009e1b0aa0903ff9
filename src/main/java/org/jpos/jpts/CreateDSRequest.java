/*
 * Transaction participant that builds the outgoing destination request from the Context's TRANLOG,
 * its optional ORIGINAL_TRANLOG and the incoming SS_REQUEST, and stores it as DS_REQUEST.
 * setConfiguration must run first: it loads the optional list of incoming fields to copy as they
 * are and the sequencer space that supplies STANs. Before it fills any field, doPrepare writes the
 * DS STAN and DS RRN back onto the TranLog, so later participants and a later reversal can read
 * them from there. It returns PREPARED | NO_JOIN, so it takes no part in commit or abort.
 */
package org.jpos.jpts;

import org.apache.commons.lang3.StringUtils;
import org.jpos.cmf.OriginalDataElementsWrapper;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.ee.TranLog;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.space.SpaceUtil;
import org.jpos.transaction.Context;

public class CreateDSRequest extends JPTSTxnSupport {
    /**
     * Counter space keyed per acquirer, merchant and terminal, read by getDsStan.
     */
    Space sequencers;
    /**
     * When set, the request starts as a clone of just these incoming fields. Otherwise it starts
     * empty.
     */
    protected String[] forwardFields;

    protected int doPrepare (long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get ("TRANLOG");
        TranLog otl = (TranLog) ctx.get ("ORIGINAL_TRANLOG");
        ISOMsg ssReq = (ISOMsg) ctx.get("SS_REQUEST");
        ISOMsg m = forwardFields != null ? ssReq.clone (forwardFields) : new ISOMsg();

        // The STAN is assigned first because field 11 reads it back from the TranLog.
        tl.setDsStan(getDsStan(tl));
        // The DS RRN is picked in this order: the original's DS RRN for a reversal or void, then
        // the SS RRN, then the TranLog id zero-padded to 12, e.g. id 345 gives "000000000345". The
        // last choice needs a TranLog that was already saved, so that it has an id.
        if ((tl.isReversal() || tl.isVoid()) && otl != null && otl.getDsRrn () != null) {
            tl.setDsRrn (otl.getDsRrn ());
        }
        if (tl.getDsRrn() == null) {
            if (tl.getSsRrn() != null) {
                tl.setDsRrn(tl.getSsRrn());
            } else {
                tl.setDsRrn(ISOUtil.zeropad(Long.toString(tl.getId()), 12));
            }
        }
        // The ITC supplies both the MTI and the processing code. For ITC "100.30" the MTI is
        // "2100", and with account types "00" and "00" field 3 is "300000". The ITC must be at
        // least five characters long.
        m.setMTI("2" + tl.getItc().substring(0,3));
        // PAN and expiry are sent only when the incoming request carried fields 2 and 14.
        if (ssReq.hasField(2)) m.set (2, tl.getPan());
        m.set (3, tl.getItc().substring(4) + tl.getSrcAcctType() + tl.getDestAcctType());
        // The amount components are copied whole from the incoming request, so they keep their own
        // currency and format.
        m.set ("4", ssReq.getComponent(4));
        m.set ("5", ssReq.getComponent(5));
        m.set ("6", ssReq.getComponent(6));
        m.set (7,  ISODate.getDateTime (tl.getTransmissionDate ()));
        m.set (11, tl.getDsStan());
        if (tl.getLocalTransactionDate () != null)
            m.set (12, ISODate.formatDate (tl.getLocalTransactionDate (), "yyyyMMddHHmmss"));
        if (tl.getSettlementDate() != null)
            m.set (15, ISODate.formatDate (tl.getSettlementDate (), "yyyyMMdd"));
        if (tl.getCaptureDate() != null)
            m.set (17, ISODate.formatDate (tl.getCaptureDate (), "MMdd"));
        if (ssReq.hasField(14)) m.set (14, tl.getExp());
        m.set (22, tl.getPosDataCode());
        m.set (24, tl.getFunctionCode());
        m.set (26, tl.getMcc());
        m.set (32, tl.getAcquirer());
        m.set (33, tl.getForwarding());
        m.set (35, tl.getTrack2());
        // When an original TranLog with a DS RRN exists, its DS RRN is sent instead of this one's.
        m.set (37, otl != null && otl.getDsRrn() != null ? otl.getDsRrn() : tl.getDsRrn());
        m.set (41, tl.getTid());
        m.set (42, tl.getMid());
        if (tl.getCardAcceptor() != null && !tl.getCardAcceptor().isEmpty()) {
            m.set(tl.getCardAcceptor().toISOMsg());
        }
        m.set (45, tl.getTrack1());
        if (tl.getCvc() != null)
            m.set ("49.2", tl.getCvc());
        // Original data elements go into field 56 when the ITC starts with '4' or has '2' as its
        // second character and an original exists. The original's DS STAN must be a numeric string
        // for parseInt.
        if (otl != null && (tl.getItc().charAt(0)=='4' || tl.getItc().charAt(1)=='2')) {
            OriginalDataElementsWrapper originalElements = new OriginalDataElementsWrapper();
            originalElements.setOriginalMTI("2" + otl.getItc().substring(0,3));
            originalElements.setOriginalSTAN(Integer.parseInt(otl.getDsStan()));
            originalElements.setOriginalLocalDate(otl.getTransmissionDate());
            originalElements.setOriginalAcquiringInstCode(otl.getAcquirer());
            m.set(56, originalElements.serialize());
        }
        m.set(52, tl.getPinblk());
        m.set(53, tl.getKsn());
        m.set (59, tl.getSsTransportData());
        // An ISOComponent is set at its own field number, while a byte[] or String goes into field
        // 112. Any other type stops the transaction with a BLException "bad.data".
        Object transportData = tl.getRequestDiscretionaryTransportData();
        if (transportData != null) {
            if (transportData instanceof ISOComponent) {
                m.set((ISOComponent) transportData);
            } else if (transportData instanceof byte[]) {
                m.set(112, (byte[]) transportData);
            } else if (transportData instanceof String) {
                m.set(112, (String) transportData);
            } else throw new BLException("bad.data", "invalid transport data type");
        }
        if (tl.getFromAccount () != null)
            m.set (102, tl.getFromAccount ());
        if (tl.getToAccount () != null)
            m.set (103, tl.getToAccount ());
        if (StringUtils.isNotBlank(tl.getHostCommand()))
            m.set (125, tl.getHostCommand());
        // Field 117 is copied whole, but from field 123 only subfield 25 is copied.
        if (ssReq.hasField(117)) {
            m.set ("117", ssReq.getString("117"));
        }
        if (ssReq.hasField(123)) {
            m.set ("123.25", ssReq.getString("123.25"));
        }
        ctx.put ("DS_REQUEST", m);
        return PREPARED | NO_JOIN;
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        // The list may be separated by spaces, commas or both, e.g. "2 4, 7" gives "2", "4", "7".
        String fwd = cfg.get("forward-ss-fields", null);
        if (fwd != null)
            forwardFields = StringUtils.split(fwd, " ,");

        sequencers = SpaceFactory.getSpace(cfg.get ("sequencers", "jdbm:sequencers"));
    }

    /**
     * When use-incoming-stan is true and the incoming STAN exists, it is reused. Otherwise the
     * counter for key "DS.<acquirer>.<mid>.<tid>" is advanced, reduced modulo 10^12 and
     * zero-padded to 12, e.g. 42 gives "000000000042". After 999999999999 it wraps to all zeros.
     */
    private String getDsStan(TranLog tl) throws ISOException {
        if (tl.getSsStan() != null && cfg.getBoolean ("use-incoming-stan")) {
            return tl.getSsStan();
        }
        String key = "DS."+tl.getAcquirer()+"."+tl.getMid()+"."+tl.getTid();
        return ISOUtil.zeropad(Long.toString(SpaceUtil.nextLong(sequencers, key) % 1000000000000L), 12);
    }
}
