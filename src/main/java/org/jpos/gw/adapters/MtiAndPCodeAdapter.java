/*
 * Translates the message type and processing code (field 3) between a client protocol and CMF in
 * both directions. toCMF and fromCMF both call the five-argument mapMtiAndPCode. With a request at
 * hand, it echoes the request as a response. Otherwise the string overload builds a lookup key,
 * checks the unchanged set and then the map for that direction, and prefixes a version digit. The
 * result is split by mtiAndPCodePattern into the MTI and field 3. The unchanged set and both maps
 * are shared, and setConfiguration and addMapping fill them.
 */
package org.jpos.gw.adapters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.ee.BLException;
import org.jpos.gw.rc.IncomingException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;

/**
 * Maps mti and prcode from antoher client protocol to cmf and back it.
 * 
 *
 */
public class MtiAndPCodeAdapter implements CMFAdapter, Configurable {

    /**
     * Leading MTI digit on messages leaving CMF; toCMF always uses "2" instead.
     */
    protected String version = "0";
    
    /**
     * When true, a key found in neither unchanged nor the map for that direction keeps its key and
     * only changes its version digit, instead of raising IncomingException.
     */
    protected boolean preserveUnknown;
    
    /**
     * Transactions which doesn't change between client protocol and cmf.
     */
    protected Set<String> unchanged = new java.util.HashSet<String>();
    
    /**
     * mapping between cmf transacions and client protocol transaction (key -> cmf).
     */
    protected Map<String, String> mapToCmf;
    
    /**
     * Mapping between client protocol transaction and cmf transactions.(key -> client) 
     */
    protected Map<String, String> mapFromCmf;
    
    /**
     * Splits a mapped string such as "2200.001000" into the four-digit MTI (group 1) and an
     * optional six-digit processing code (group 3); any other shape fails the match.
     */
    Pattern mtiAndPCodePattern = Pattern.compile("(\\d{4})(\\.(\\d{6}))?");

    
    public MtiAndPCodeAdapter() {
        this("0", new HashSet<String>(), new HashMap<String, String>(),  new HashMap<String, String>());
    }
    
    public MtiAndPCodeAdapter(String version) {
        this(version, null, null, null);
    }
    
    public MtiAndPCodeAdapter(Set<String> unchanged, Map<String, String> mapToCmf, Map<String, String> mapFromCmf) {
        this.unchanged = unchanged != null ? unchanged : new HashSet<>();
        this.mapToCmf = mapToCmf != null ? mapToCmf : new HashMap<>();
        this.mapFromCmf = mapFromCmf != null ? mapFromCmf : new HashMap<>();
    }
    
    public MtiAndPCodeAdapter(String version, Set<String> unchanged, Map<String, String> mapToCmf, Map<String, String> mapFromCmf) {
        this(unchanged, mapToCmf, mapFromCmf);
        this.version = version;
    }
    
    public boolean isPreserveUnknown() {
        return preserveUnknown;
    }

    public void setPreserveUnknown(boolean preserveUnknown) {
        this.preserveUnknown = preserveUnknown;
    }

    public Set<String> getUnchanged() {
        return unchanged;
    }

    public void setUnchanged(Set<String> unchanged) {
        this.unchanged = unchanged;
    }

    public Map<String, String> getMapToCmf() {
        return mapToCmf;
    }

    public void setMapToCmf(Map<String, String> mapToCmf) {
        this.mapToCmf = mapToCmf;
    }

    public Map<String, String> getMapFromCmf() {
        return mapFromCmf;
    }

    public void setMapFromCmf(Map<String, String> mapFromCmf) {
        this.mapFromCmf = mapFromCmf;
    }
    
    /**
     * Example toward CMF with "200.00" in unchanged: MTI "0200" and field 3 "001000" give key
     * "200.00", then "2200.00", and the result is "2200.001000". If field 3 is not exactly six
     * characters, the key is just "200" and nothing is appended.
     */
    protected String mapMtiAndPCode(ISOMsg from, Context context, boolean toCmf) throws ISOException, BLException {
    
        String pcode = from.getString(3);
        String version = toCmf ? "2" : getVersion();
        Map<String, String> map = toCmf ? mapToCmf : mapFromCmf;
        String txtype = "";
        String accounts = "";
                
        if (pcode != null && pcode.length() == 6) {
            txtype = "." + pcode.substring(0, 2);
            accounts = pcode.substring(2);
        }
        // The source's first MTI digit is dropped so keys ignore it; the version digit for the
        // direction takes its place.
        String mti = from.getMTI().substring(1);
        String key = mti + txtype;
        String ret;
        if (unchanged.contains(key)) {
            ret = version+key;
        } else if(map.containsKey(key)) {
            ret = version+map.get(key);
        } else if (!preserveUnknown) {
            throw new IncomingException(CMF.INVALID_TRANSACTION.ircString(), 
                "unknown transaction mapping");
        } else {
            ret = version + key;
        }
        // Toward CMF, type "20" with account digits starting "00" becomes "3100": field 3 "200000"
        // mapped to "200.20" yields "2200.203100".
        if(toCmf && ret.length()>4) {
            String retTxtype = ret.substring(5, 7);
            if(retTxtype.equals("20") && accounts.startsWith("00")) {
                accounts = "3100";
            }
        }
        return ret + accounts;
    }

    /**
     * A request means the result is its response: its MTI is turned into a response MTI and its
     * field 3 is copied, with no lookup.
     */
    protected void mapMtiAndPCode(ISOMsg result, ISOMsg orig, ISOMsg request, Context context, boolean toCmf) throws ISOException, BLException {
        
        if(request != null) {
            result.setMTI(request.getMTI());
            result.setResponseMTI();
            result.set(3, request.getString(3));
        } else {
            String mtiAndPCode = mapMtiAndPCode(orig, context, toCmf);
            Matcher m = mtiAndPCodePattern.matcher(mtiAndPCode);
            if(!m.matches()) {
                throw new ISOException("invalid mti and prcode mapping: " + mtiAndPCode);
            }
            result.setMTI(m.group(1));
            String prcode = m.group(3);
            if(prcode != null) {
                result.set(3, prcode);
            }
        }
    }
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = Objects.requireNonNull(version, "version cannot be null");
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {
        mapMtiAndPCode(result, orig, request, context, true); 
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {
        mapMtiAndPCode(result, orig, request, context, false);
    }

    /**
     * From a descriptor: "unchanged" lists the transactions ("200.00", "800") that map as they are,
     * and "preserve-unknown" lets the others through unchanged instead of rejecting them.
     */
    @Override
    public void setConfiguration(Configuration cfg) {
        // Each "unchanged" entry may hold several keys split on whitespace or commas; they are
        // added to the current set, which must therefore be mutable.
        for (String u : cfg.getAll("unchanged"))
            unchanged.addAll(Arrays.asList(u.trim().split("[\\s,]+")));
        preserveUnknown = cfg.getBoolean("preserve-unknown", preserveUnknown);
    }

    /**
     * Stores one pairing in both directions. Keys are the MTI without its first digit plus "." and
     * the two type digits.
     */
    public void addMapping(String cmf, String external) {
        mapFromCmf.put(cmf, external);
        mapToCmf.put(external, cmf);
    }
}
