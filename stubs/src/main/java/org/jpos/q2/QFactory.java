// Stand-in for the ISO-8583 framework's QFactory: builds objects from descriptor elements, giving
// them their logger (logger/realm attributes) and configuration (<property name value/> children,
// or the element itself for XmlConfigurable).
package org.jpos.q2;

import org.jdom2.Element;
import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.core.Environment;
import org.jpos.core.SimpleConfiguration;
import org.jpos.core.XmlConfigurable;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;
import org.jpos.util.LogSource;
import org.jpos.util.Logger;

public class QFactory {
    public Object instantiate(Q2 server, Element e) throws ConfigurationException {
        return newInstance(attr(e, "class"));
    }

    public Object newInstance(String clazz) throws ConfigurationException {
        try {
            return Class.forName(clazz.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new ConfigurationException("can't instantiate " + clazz, ex);
        }
    }

    public QBean createQBean(Q2 server, Element e, Object obj) throws ConfigurationException {
        if (obj instanceof QBeanSupport) {
            QBeanSupport bean = (QBeanSupport) obj;
            bean.setServer(server);
            bean.setName(attr(e, "name") != null ? attr(e, "name") : e.getName());
            if (attr(e, "logger") != null)
                bean.setLogger(attr(e, "logger"));
            bean.setPersist(e);
        }
        setConfiguration(obj, e);
        return (QBean) obj;
    }

    public void setLogger(Object obj, Element e) {
        String logger = attr(e, "logger");
        if (obj instanceof LogSource && logger != null) {
            String realm = attr(e, "realm");
            ((LogSource) obj).setLogger(Logger.getLogger(logger), realm != null ? realm : attr(e, "name"));
        }
    }

    public void setConfiguration(Object obj, Element e) throws ConfigurationException {
        if (obj instanceof Configurable)
            ((Configurable) obj).setConfiguration(getConfiguration(e));
        if (obj instanceof XmlConfigurable)
            ((XmlConfigurable) obj).setConfiguration(e);
    }

    public Configuration getConfiguration(Element e) {
        SimpleConfiguration cfg = new SimpleConfiguration();
        // Each property here gives only its name and value attributes; jPOS's QFactory also loads
        // a whole properties file from a property element with a file attribute, which this stub
        // reads as a property with no name or value.
        for (Element p : e.getChildren("property"))
            cfg.add(p.getAttributeValue("name"), p.getAttributeValue("value"));
        return cfg;
    }

    /**
     * Builds the channel of a &lt;channel class packager [header] [logger realm]&gt; element, with its
     * properties (host, port, timeout, packager-config...) as the channel's and the packager's
     * configuration; the header is given in hex.
     */
    public BaseChannel newChannel(Element e) throws ConfigurationException {
        BaseChannel channel = (BaseChannel) newInstance(attr(e, "class"));
        ISOPackager p = (ISOPackager) newInstance(attr(e, "packager"));
        setLogger(p, e);
        setConfiguration(p, e);
        channel.setPackager(p);
        if (attr(e, "header") != null)
            channel.setHeader(attr(e, "header"));
        setLogger(channel, e);
        setConfiguration(channel, e);
        return channel;
    }

    private static String attr(Element e, String name) {
        return Environment.get(e.getAttributeValue(name));
    }
}
