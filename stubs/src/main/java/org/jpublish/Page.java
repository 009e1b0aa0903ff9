// Stand-in for the jPublish web framework's Page: a page's definition, its action and properties.
package org.jpublish;

import java.util.Properties;

public class Page {
    private final String action;
    private final Properties properties;

    public Page(String action, Properties properties) {
        this.action = action;
        this.properties = properties;
    }
    public String getAction() {
        return action;
    }
    public String get(String name) {
        return properties.getProperty(name);
    }
}
