// Stand-in for the ISO-8583 framework's XMLPackager: messages as <isomsg> documents with one
// <field id value [type="binary"]/> per field and a nested <isomsg id> per composite field.
package org.jpos.iso.packager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOBinaryField;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.ISOUtil;
import org.jpos.util.Log;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLPackager extends Log implements ISOPackager {
    private final java.util.Map<String, Boolean> features = new java.util.LinkedHashMap<>();

    public byte[] pack(ISOComponent c) throws ISOException {
        if (!(c instanceof ISOMsg))
            throw new ISOException("XMLPackager can only pack an ISOMsg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(out, true, StandardCharsets.UTF_8);
        ISOMsg m = (ISOMsg) ((ISOMsg) c).clone();
        m.setDirection(0);
        m.dump(p, "");
        return out.toByteArray();
    }

    public int unpack(ISOComponent c, byte[] b) throws ISOException {
        try {
            unpack(c, new ByteArrayInputStream(b));
        } catch (IOException e) {
            throw new ISOException(e);
        }
        return b.length;
    }

    public void unpack(ISOComponent c, InputStream in) throws IOException, ISOException {
        if (!(c instanceof ISOMsg))
            throw new ISOException("XMLPackager can only unpack an ISOMsg");
        Deque<ISOMsg> stack = new ArrayDeque<>();
        StringBuilder text = new StringBuilder();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            for (java.util.Map.Entry<String, Boolean> f : features.entrySet())
                factory.setFeature(f.getKey(), f.getValue());
            factory.newSAXParser().parse(in, new DefaultHandler() {
                public void startElement(String uri, String local, String qName, Attributes a) {
                    text.setLength(0);
                    try {
                        if ("isomsg".equals(qName)) {
                            if (stack.isEmpty())
                                stack.push((ISOMsg) c);
                            else {
                                ISOMsg inner = new ISOMsg(Integer.parseInt(a.getValue("id")));
                                stack.peek().set(inner);
                                stack.push(inner);
                            }
                        } else if ("field".equals(qName)) {
                            int id = Integer.parseInt(a.getValue("id"));
                            String value = a.getValue("value");
                            String type = a.getValue("type");
                            stack.peek().set("binary".equals(type) ? new ISOBinaryField(id, ISOUtil.hex2byte(value))
                                : "amount".equals(type) ? new ISOAmount(id, Integer.parseInt(a.getValue("currency")), new BigDecimal(value))
                                : new ISOField(id, value));
                        }
                    } catch (ISOException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }
                public void endElement(String uri, String local, String qName) {
                    if ("isomsg".equals(qName))
                        stack.pop();
                    else if ("header".equals(qName))
                        stack.peek().setHeader(ISOUtil.hex2byte(text.toString().trim()));
                }
            });
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ISOException("invalid XML message: " + e.getMessage(), e);
        }
    }

    /** A feature of the XML parser unpack uses; an unknown feature throws at once. */
    public void setXMLParserFeature(String name, boolean value) throws SAXException {
        try {
            SAXParserFactory.newInstance().setFeature(name, value);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new SAXException(e);
        }
        features.put(name, value);
    }

    public String getFieldDescription(ISOComponent c, int fldNumber) {
        // This stub gives "Field " and the number, unlike the library's XMLPackager, which gives
        // the same placeholder text for every field.
        return "Field " + fldNumber;
    }
    public ISOMsg createISOMsg() {
        return new ISOMsg();
    }
}
