package org.jpos.gw.converters;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

@Deprecated
public abstract class MtiAndPCodeConverter implements CMFConverter {

    protected Map<String, String> mapToCmf = new HashMap<>();
    protected Map<String, String> mapFromCmf = new HashMap<>();


    Pattern mtiAndPCodePattern = Pattern.compile("(\\d{4})(\\.(\\d{6}))?");

    /**
     * Builds the key from the MTI minus its first digit, a ".", and the first two DE3 digits. For
     * example, MTI "0200" with DE3 "003000" gives "200.00". When the map is non-empty, an unknown
     * key yields "9900". With an empty map the result is the version digit, the key and the rest
     * of DE3, e.g. "2200.003000".
     */
    protected String mapMtiAndPCode(ISOMsg from, Context context, boolean toCmf) throws ISOException {

        String pcode = from.getString (3);
        // Towards CMF the version digit is always "2"; the other direction asks the subclass.
        String version = toCmf ? "2" : getVersion();
        Map<String, String> map = toCmf ? mapToCmf : mapFromCmf;
        String txtype = "";
        if (pcode != null && pcode.length() >= 2) {
            txtype = "." + pcode.substring (0, 2);
        }

        String mti = from.getMTI().substring(1);
        if (! map.isEmpty()) {
            return map.getOrDefault(mti+txtype, "9900");
        }
        return version + mti + txtype + (pcode != null ? pcode.substring (2) : "");
    }

    protected void mapMtiAndPCode(ISOMsg result, ISOMsg orig, ISOMsg request, Context context, boolean toCmf) throws ISOException {
        // With a request, result takes that request's response MTI and copies DE3 unchanged; no
        // mapping is consulted.
        if (request != null) {
            result.setMTI(request.getMTI());
            result.setResponseMTI();
            result.set(3, request.getString(3));
        } else {
            String mtiAndPCode = mapMtiAndPCode(orig, context, toCmf);
            Matcher m = mtiAndPCodePattern.matcher(mtiAndPCode);
            if (!m.matches()) {
                throw new ISOException ("invalid mti and prcode mapping: " + mtiAndPCode);
            }
            result.setMTI(m.group(1));
            // A mapping of just three MTI digits leaves DE3 unset on result.
            Optional.ofNullable(m.group(3))
                .ifPresent(prcode -> result.set(3, prcode));
        }
    }

    protected abstract String getVersion();

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        mapMtiAndPCode(result, orig, request, context, true);
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        mapMtiAndPCode(result, orig, request, context, false);
    }

}
