// Stand-in for the jPublish web framework's servlet: a request for <name>.html runs the page action
// that WEB-INF/pages/<name>.xml names (<page action="class"><property name value/></page>) and
// renders the view <name>.html (a Velocity template) with what the action put in the context.
package org.jpublish.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeHtmlReference;
import org.apache.velocity.runtime.RuntimeConstants;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;
import org.jpublish.Page;

public class JPublishServlet extends HttpServlet {
    private final Log syslog = LogFactory.getLog("jpublish");
    private final VelocityEngine velocity = new VelocityEngine();

    public void init() {
        // values are escaped as HTML, but for the message, which an action writes as HTML
        velocity.setProperty(RuntimeConstants.EVENTHANDLER_REFERENCEINSERTION, EscapeHtmlReference.class.getName());
        velocity.setProperty("eventhandler.escape.html.match", "^(?!\\$!?message\\b).*");
        velocity.init();
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doGet(req, resp);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String path = req.getServletPath();
        String name = path.substring(1, path.lastIndexOf('.'));
        byte[] view = resource("/" + name + ".html");
        if (view == null || name.contains("/")) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Page page = page(name);
        JPublishContext context = new JPublishContext(req, page, syslog);
        try {
            if (page.getAction() != null)
                ((ActionSupport) Class.forName(page.getAction()).getDeclaredConstructor().newInstance()).execute(context, null);
        } catch (ReflectiveOperationException e) {
            throw new ServletException("page action " + page.getAction(), e);
        }
        VelocityContext vc = new VelocityContext(context.getValues());
        vc.put("request", req);
        StringWriter out = new StringWriter();
        velocity.evaluate(vc, out, name, new String(view, StandardCharsets.UTF_8));
        resp.setContentType("text/html; charset=UTF-8");
        resp.getOutputStream().write(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Page page(String name) throws ServletException, IOException {
        Properties props = new Properties();
        byte[] def = resource("/WEB-INF/pages/" + name + ".xml");
        if (def == null)
            return new Page(null, props);
        try {
            Element e = new SAXBuilder().build(new java.io.ByteArrayInputStream(def)).getRootElement();
            for (Element p : e.getChildren("property"))
                props.setProperty(p.getAttributeValue("name"), p.getAttributeValue("value"));
            return new Page(e.getAttributeValue("action"), props);
        } catch (Exception ex) {
            throw new ServletException("page " + name, ex);
        }
    }

    private byte[] resource(String path) throws IOException {
        try (InputStream in = getServletContext().getResourceAsStream(path)) {
            return in != null ? in.readAllBytes() : null;
        }
    }
}
