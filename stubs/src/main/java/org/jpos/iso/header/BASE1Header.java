// Stand-in for the ISO-8583 framework's BASE1Header: the 22-byte header of Visa BASE I messages
// (header length, header format 01, text format 02, total length, destination and source station
// ids in BCD, round-trip, flags, status, batch, reserved, user information). A rejected message
// carries a longer header whose last two bytes are the reject code in BCD.
package org.jpos.iso.header;

import org.jpos.iso.BaseHeader;
import org.jpos.iso.ISOUtil;

public class BASE1Header extends BaseHeader {
    public static final int LENGTH = 22;

    public BASE1Header(String source, String destination) {
        header = new byte[LENGTH];
        header[0] = LENGTH;
        header[1] = 0x01;
        header[2] = 0x02;
        System.arraycopy(ISOUtil.hex2byte(pad6(destination)), 0, header, 5, 3);
        System.arraycopy(ISOUtil.hex2byte(pad6(source)), 0, header, 8, 3);
    }
    public BASE1Header(byte[] header) {
        super(header);
    }

    private static String pad6(String s) {
        s = s != null ? s : "";
        return "000000".substring(Math.min(6, s.length())) + s;
    }

    public String getDestination() {
        return ISOUtil.hexString(header).substring(10, 16);
    }
    public String getSource() {
        return ISOUtil.hexString(header).substring(16, 22);
    }
    /** A rejected message's header is longer than 22 bytes and says so in its first byte. */
    public boolean isRejected() {
        return header != null && header.length > LENGTH && (header[0] & 0xFF) > LENGTH;
    }
    public String getRejectCode() {
        return isRejected() ? ISOUtil.hexString(header).substring(2 * header.length - 4) : "";
    }
    public String formatHeader() {
        return "[BASE1 length=" + (header[0] & 0xFF) + " dst=" + getDestination() + " src=" + getSource()
            + (isRejected() ? " rejected=" + getRejectCode() : "") + "]";
    }
}
