/*
 * Round trip of a raw message. Fields and a field 104 data set are packed with the base packager,
 * then given a header and a length prefix. The result is unpacked through the base test's raw
 * path, which must restore each field and the header.
 */
package org.jpos.junit_support;

import static org.junit.Assert.*;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.junit_support.simulator.TLVHelper;
import org.jpos.visa.packager.DataSetField;
import org.junit.Test;

public class VisaRawMessageTest extends BaseTest {
    @Test
    public void unpacksARawVisaMessageWithItsHeader() throws Exception {
        ISOMsg m = buildMsg("MTI", "0100", "2", "4111111111111111", "3", "003000", "4", "000000002500",
            "11", "123456", "43", "SUPERMERCADO CENTRAL     BUENOS AIRES AR", "49", "840", "62.1", "Y",
            "104", new byte[0]);
        DataSetField f104 = new DataSetField(104);
        // Data set 67 holds subtag 01 set to the hex of "PLAN"; the TLV is built as hex and turned
        // into bytes for the field.
        f104.setValue(ISOUtil.hex2byte(new TLVHelper().build("67").set(1, ISOUtil.hexString("PLAN".getBytes())).packVISA()));
        m.set(f104);
        m.setPackager(build(basePackager));

        ISOMsg r = unpackRawMessage(prependHeaderAndLength(ISOUtil.hexString(m.pack())));

        assertEquals("0100", r.getMTI());
        assertEquals("4111111111111111", r.getString(2));
        assertEquals("000000002500", r.getString(4));
        assertEquals("SUPERMERCADO CENTRAL     BUENOS AIRES AR", r.getString(43));
        assertEquals("Y", r.getString("62.1"));
        // Reading tag 67, subtag 01 gives back the text PLAN.
        assertEquals("PLAN", ((DataSetField) r.getComponent(104)).getTagValueForDataSet("67", "01"));
        assertEquals(header, ISOUtil.hexString(r.getHeader()));
    }
}
