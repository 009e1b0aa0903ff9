// Stand-in for the jPublish web framework's JPublishContext: what a page action sees of the request
// (request, session, page, log) and the values it puts for the page's view.
package org.jpublish;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

public class JPublishContext {
    private final HttpServletRequest request;
    private final Page page;
    private final Log syslog;
    private final Map<String, Object> values = new HashMap<>();

    public JPublishContext(HttpServletRequest request, Page page, Log syslog) {
        this.request = request;
        this.page = page;
        this.syslog = syslog;
    }
    public HttpServletRequest getRequest() {
        return request;
    }
    public HttpSession getSession() {
        return request.getSession(true);
    }
    public Page getPage() {
        return page;
    }
    public Log getSyslog() {
        return syslog;
    }
    public void put(String name, Object value) {
        values.put(name, value);
    }
    public Map<String, Object> getValues() {
        return values;
    }
}
