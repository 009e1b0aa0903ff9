// Stand-in for the destination host the switch forwards to (the card issuer's system). It answers
// each request from its content: amounts (field 4) up to "limit" are approved with the "approved"
// code and an approval code of its own in field 38; with a "partial" code, amounts up to
// "partial-limit" are approved for "limit" only (field 4 then says how much, and field 6, when the
// request has it, the same share of the billing amount); larger ones get the "declined" code;
// reversals (x4xx) and network messages (x8xx) are approved. Chip data (55) is
// answered with issuer authentication data (tag 91: a cryptogram computed from the request's chip
// data, and the response code), and installments (200.3) with the plan (200.37, 200.67). It speaks
// CMF or V87, whatever its server's packager is: the codes are configured, and a plain field 4 is
// read as minor units.
package host;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.iso.ISOUtil;
import org.jpos.tlv.TLVList;
import org.jpos.util.Log;

public class DestinationHost extends Log implements ISORequestListener, Configurable {
    private final AtomicLong approvals = new AtomicLong();
    private BigDecimal limit;
    private String approved;
    private String declined;
    private String partial;
    private BigDecimal partialLimit;

    public void setConfiguration(Configuration cfg) {
        limit = new BigDecimal(cfg.get("limit", "100.00"));
        approved = cfg.get("approved", "0000");
        declined = cfg.get("declined", "1002");
        partial = cfg.get("partial", null);
        partialLimit = new BigDecimal(cfg.get("partial-limit", "0"));
    }

    public boolean process(ISOSource source, ISOMsg m) {
        try {
            ISOMsg r = (ISOMsg) m.clone();
            r.setResponseMTI();
            String mti = m.getMTI();
            BigDecimal amount = amount(m);
            boolean approve = mti.charAt(1) == '4' || mti.charAt(1) == '8' || amount == null || amount.compareTo(limit) <= 0;
            boolean partly = !approve && partial != null && amount.compareTo(partialLimit) <= 0;
            r.set(39, approve ? approved : partly ? partial : declined);
            if (partly) {
                r.set(new ISOAmount(4, ((ISOAmount) m.getComponent(4)).getCurrencyCode(), limit));
                if (m.getComponent(6) instanceof ISOAmount) {
                    ISOAmount billing = (ISOAmount) m.getComponent(6);
                    r.set(new ISOAmount(6, billing.getCurrencyCode(), billing.getAmount().multiply(limit)
                        .divide(amount, billing.getAmount().scale(), RoundingMode.HALF_UP)));
                }
            }
            if ((approve || partly) && mti.charAt(1) != '8')
                r.set(38, String.format("%06d", approvals.incrementAndGet() % 1000000));
            if (m.hasField(55))
                r.set(55, issuerAuthentication(m.getBytes(55), approve || partly));
            if (m.hasField("200.3") && amount != null)
                installments(r, Integer.parseInt(m.getString("200.3")), amount);
            if (!r.hasField(37) && m.hasField(11))
                r.set(37, String.format("%012d", Long.parseLong(m.getString(11)) % 1000000000000L));
            info("answered " + mti + " amount " + amount + " with " + r.getString(39), r);
            source.send(r);
        } catch (Exception e) {
            warn("can't answer", e);
        }
        return true;
    }

    /** Tag 91: eight bytes of SHA-256 over the request's chip data, then "00" (approved) or "05". */
    private static byte[] issuerAuthentication(byte[] chipData, boolean approved) throws Exception {
        byte[] arpc = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(chipData), 8);
        TLVList tlv = new TLVList();
        tlv.append(0x91, ISOUtil.hexString(arpc) + ISOUtil.hexString((approved ? "00" : "05").getBytes()));
        return tlv.pack();
    }

    /** The plan of n installments without interest: 200.37 (count, each, rate, text), 200.67 (each, rate, cost, text, total). */
    private static void installments(ISOMsg r, int n, BigDecimal amount) {
        String each = amount.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP).movePointRight(2).toPlainString();
        String text = n + " INSTALLMENTS";
        r.set("200.37.1", Integer.toString(n));
        r.set("200.37.2", each);
        r.set("200.37.3", "0");
        r.set("200.37.4", text);
        r.set("200.67.1", each);
        r.set("200.67.2", "0");
        r.set("200.67.3", "0");
        r.set("200.67.4", text);
        r.set("200.67.5", amount.movePointRight(2).toPlainString());
    }

    private static BigDecimal amount(ISOMsg m) {
        if (m.getComponent(4) instanceof ISOAmount)
            return ((ISOAmount) m.getComponent(4)).getAmount();
        return m.hasField(4) ? new BigDecimal(m.getString(4)).movePointLeft(2) : null;
    }
}
