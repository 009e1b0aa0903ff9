// Stand-in for the ISO-8583 framework's XmlConfigurable: a component configured by its descriptor element.
package org.jpos.core;

import org.jdom2.Element;

public interface XmlConfigurable {
    void setConfiguration(Element e) throws ConfigurationException;
}
