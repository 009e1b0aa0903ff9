// Stand-in for the destination host the switch forwards to (the card issuer's system). It answers
// each request from its content: amounts (field 4) up to "limit" are approved with the "approved"
// code and an approval code of its own in field 38, larger ones get the "declined" code, reversals
// (x4xx) and network messages (x8xx) are approved. It speaks CMF or V87, whatever its server's
// packager is: the codes are configured, and a plain field 4 is read as minor units.
package host;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.util.Log;

public class DestinationHost extends Log implements ISORequestListener, Configurable {
    private final AtomicLong approvals = new AtomicLong();
    private BigDecimal limit;
    private String approved;
    private String declined;

    public void setConfiguration(Configuration cfg) {
        limit = new BigDecimal(cfg.get("limit", "100.00"));
        approved = cfg.get("approved", "0000");
        declined = cfg.get("declined", "1002");
    }

    public boolean process(ISOSource source, ISOMsg m) {
        try {
            ISOMsg r = (ISOMsg) m.clone();
            r.setResponseMTI();
            String mti = m.getMTI();
            BigDecimal amount = amount(m);
            boolean approve = mti.charAt(1) == '4' || mti.charAt(1) == '8' || amount == null || amount.compareTo(limit) <= 0;
            r.set(39, approve ? approved : declined);
            if (approve && mti.charAt(1) != '8')
                r.set(38, String.format("%06d", approvals.incrementAndGet() % 1000000));
            if (!r.hasField(37) && m.hasField(11))
                r.set(37, String.format("%012d", Long.parseLong(m.getString(11)) % 1000000000000L));
            info("answered " + mti + " amount " + amount + " with " + r.getString(39), r);
            source.send(r);
        } catch (Exception e) {
            warn("can't answer", e);
        }
        return true;
    }

    private static BigDecimal amount(ISOMsg m) {
        if (m.getComponent(4) instanceof ISOAmount)
            return ((ISOAmount) m.getComponent(4)).getAmount();
        return m.hasField(4) ? new BigDecimal(m.getString(4)).movePointLeft(2) : null;
    }
}
