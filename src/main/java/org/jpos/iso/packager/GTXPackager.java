/*
 * Packs and unpacks fixed-layout messages that carry no bitmap on the wire. The message type comes
 * first as raw bytes, then each present field in ascending number order, each at the fixed length
 * of its packager in fld. When packing, the fields present in the ISOMsg decide what is written;
 * when unpacking, getBitmap works out the expected fields from the first character of the message
 * type, so both ends must agree on that mapping. Each call builds one LogEvent and logs it in a
 * finally block, even on failure.
 */
package org.jpos.iso.packager;

import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import org.jpos.iso.IFB_BITMAP;
import org.jpos.iso.IF_CHAR;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.ISOUtil;
import org.jpos.util.LogEvent;
import org.jpos.util.LogSource;
import org.jpos.util.Logger;
import org.xml.sax.helpers.DefaultHandler;

public class GTXPackager extends DefaultHandler implements ISOPackager, LogSource {
    
    /**
     * The pack and unpack loops cover field numbers 2 through MAX_FIELD, that is 2 to 9.
     */
    public static final int MAX_FIELD = 9;    
    public static final int CONNECTION_FIELD = 4;
    public static final int BALANCE_FIELD = 5;
    public static final int PURCHASE_FIELD = 8;
    public static final String CONNECTION = "1";
    public static final String BALANCE    = "2";
    public static final String PURCHASE   = "3";
    
    
    /**
     * Indexed by field number: index 0 sets how many bytes unpack reads for the message type,
     * neither loop ever reaches index 1, and indexes 2 to 9 are the fields.
     */
    protected ISOFieldPackager fld[] = {
        new WORDFieldPackager(2, "Message Type"), new IFB_BITMAP(16, "BIT MAP"), new WORDFieldPackager(2, "Message Length"),
        new WORDFieldPackager(4, "Message Seqence"), new WORDFieldPackager(1, "Server Login Identifier"), new IF_CHAR(4, "Login IP Address"),
        new IF_CHAR(51,"ITEM KEY"), new IF_CHAR(51,"ITEM NAME"), new WORDFieldPackager(4, "Price"), new IF_CHAR(51,"BILLING ID")
    };

    private Logger logger = null;
    private String realm  = null;
    
    public GTXPackager() {
        super();
    }
    
    public ISOMsg createISOMsg() {
        return new ISOMsg();
    }

    public String getFieldDescription(ISOComponent m, int fldNumber) {
        return fld[fldNumber].getDescription();
    }

    public byte[] pack (ISOComponent c) throws ISOException
    {
        LogEvent evt = new LogEvent (this, "pack");
        try {
            if (!(c instanceof ISOMsg)) {
                throw new ISOException ("cannot pack " + c.getClass());    
            } else {
                ISOMsg m = (ISOMsg) c;
                Hashtable fields  = m.getChildren();
                Vector field_data = new Vector();
                byte[] packed     = null;
                // Starts at 2 to count the message type bytes added just below, which no field
                // packager accounts for.
                int len = 2;
                field_data.add(m.getMTI().getBytes());
                for (int i=2; i<=MAX_FIELD; i++)
                {
                    if (m.hasField(i)) {
                        packed = fld[i].pack((ISOComponent) fields.get(new Integer(i)));                        
                        field_data.add(packed);    
                        // The output size is the sum of the fixed field lengths, so each field
                        // packager must return exactly getLength bytes for the copy below to fill
                        // b exactly.
                        len += fld[i].getLength();
                    }
                }
                byte[] b = new byte[len];
                int i = 0, j = 0, k = 0;
                byte[] tmp;
                synchronized(this) {
                    // Copies the message type and then each packed field back to back, in the
                    // order they were added.
                    for (i=0; i<field_data.size(); i++) {
                        tmp = (byte[])field_data.get(i);
                        for (j=0; j<tmp.length; j++) {
                            b[k++] = tmp[j];        
                            System.out.println(tmp[j]);
                        }
                    }
                }
                if (logger != null ) evt.addMessage(m);
                return b;    
            }
        } catch (ISOException e) {
            evt.addMessage (e);
            throw e;
        } finally {
            Logger.log (evt);
        }
    }
    
    public int unpack (ISOComponent m, byte[] b) throws ISOException
    {
        LogEvent evt = new LogEvent (this, "unpack");        
        evt.addMessage(ISOUtil.hexString(b));
        int offset = 0;
        try {
            ISOMsg msg = (ISOMsg) m;
            ISOComponent c = null;            
            // The message type is the first fld[0].getLength() bytes, that is 2, so b must hold at
            // least that many.
            byte[] tmp = new byte[fld[0].getLength()];
            for (int i=0; i<fld[0].getLength(); i++) {
                tmp[i] = b[i];    
            }
            msg.setMTI(new String(tmp));
            offset = tmp.length;
            // Fields are chosen from the message type, not from b. For a type starting with "3",
            // fields 2, 3, 4, 8 and 9 are read, and the offset moves 2, 4, 8, 9 across fields 2 to
            // 4.
            BitSet bitmap = getBitmap(msg);
            for (int i=2; i<=MAX_FIELD; i++) {
                if (bitmap.get(i)) {
                    c      = fld[i].createComponent(i);
                    // The return value becomes the next offset, so a field packager's unpack must
                    // return the position just past its field, as WORDFieldPackager does.
                    offset = fld[i].unpack(c, b, offset);
                    msg.set(c);    
                }
            }    
        } catch (ISOException e) {
            evt.addMessage (e);
            throw e;
        } finally {
            Logger.log (evt);
        }
        return offset;
    }
    
    public void unpack (ISOComponent m, InputStream in) throws IOException, ISOException {
        throw new ISOException("Not implement");    
    }

    public Logger getLogger() {
        return logger;
    }

    public String getRealm() {
        return realm;
    }

    public void setLogger(Logger logger, String realm) {
        this.logger = logger;
        this.realm  = realm;
    }
    
    private BitSet getBitmap(ISOMsg m) throws ISOException {
        String mti = m.getMTI();
        // BitSet.set excludes its upper bound, so bits 2 to 4 are set for every type. A type
        // starting with "3" adds 8 and 9, one starting with "2" adds 8, and any other type gets
        // only 2 to 4.
        BitSet bitset = new BitSet(MAX_FIELD);

        // for all MTI
        bitset.set(2, BALANCE_FIELD);

        // Optional field
        if (mti.startsWith(PURCHASE)) {
            bitset.set(PURCHASE_FIELD, PURCHASE_FIELD+2);
        } else if (mti.startsWith(BALANCE)) {
            bitset.set(PURCHASE_FIELD);
        }

        return bitset;
    }    
}
