/*
 * Builds TLV data for tests as a hex string. set appends tag/value pairs in order to a TLVList,
 * and packVISA emits the usage byte, a two-byte binary length of the packed list, and the packed
 * list itself.
 */
package org.jpos.junit_support.simulator;

import java.nio.ByteBuffer;

import org.jpos.iso.BinaryPrefixer;
import org.jpos.iso.ISOUtil;
import org.jpos.tlv.TLVList;

public class TLVHelper {
    public TLVBuilder build(String usage) {
        return new TLVBuilder(usage);
    }

    public static class TLVBuilder {
        private final TLVList list;
        private final String usage;

        TLVBuilder(String usage) {
            this.usage = usage;
            this.list = new TLVList();
        }

        public TLVBuilder set(int field, String value) {
            this.list.append(field, value);

            return this;
        }

        public String packVISA() {
            byte[] resultDump = list.pack();
            byte[] lengthBytes = new byte[2];
            BinaryPrefixer.BB.encodeLength(resultDump.length, lengthBytes);

            // The buffer is sized for a one-byte usage, so usage must be two hex digits. Usage
            // "01" with 5 packed bytes gives 8 bytes, starting "010005".
            byte[] finalResult = ByteBuffer.allocate(3 + resultDump.length).put(ISOUtil.hex2byte(usage)).put(lengthBytes).put(resultDump).array();
            String s = ISOUtil.byte2hex(finalResult);

            return s;
        }
    }
}
