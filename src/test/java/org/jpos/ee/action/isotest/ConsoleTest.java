/*
 * Drives the isotest web console of the running program on port 8090 through form POSTs, covering
 * services, configuration snippets, error pages and message exchange. post sends alternating name
 * and value pairs, asserts a 200 answer and returns the page. listening and await poll a TCP port
 * until it opens or closes. The tests create, start, stop and delete their own services and
 * snippets, and first clear services of the same names left by an earlier run.
 */
package org.jpos.ee.action.isotest;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jpos.RunningSwitch;
import org.junit.Test;

public class ConsoleTest {
    static final String CONSOLE = "http://localhost:8090/isotest/";

    /**
     * Values are URL-encoded as UTF-8 but names are not, so ("action","STOP","servicename","tcli")
     * gives action=STOP&servicename=tcli; an odd count of params runs past the array at params[i +
     * 1]. Starting the program here lets any test run alone.
     */
    static String post(String page, String... params) throws Exception {
        RunningSwitch.start();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(CONSOLE + page).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The page name is the assertion message, so a failing page is named.
        assertEquals(page, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Polls up to 60 times at 100 ms, about six seconds, and returns whether the port reached the
     * wanted state; the caller asserts.
     */
    static boolean await(int port, boolean up) throws InterruptedException {
        for (int i = 0; i < 60 && listening(port) != up; i++)
            Thread.sleep(100);
        return listening(port) == up;
    }

    /**
     * The incoming URL holds an ampersand, so the VIEW page can be checked for escaping it as
     * &amp;.
     */
    static String[] service(String action, String name, String type, int port) {
        return new String[] { "action", action, "servicename", name, "servicetype", type, "channel", "ASCII2BChannel",
            "packager", "basic", "port", Integer.toString(port), "channeltype", "DEFAULT", "destip", "localhost",
            "incomingURL", "http://localhost/in?a=1&b=2" };
    }

    @Test
    public void serverAndClientServicesExchangeMessages() throws Exception {
        for (String leftOver : new String[] { "tcli", "tsrv" }) {
            post("list.html", "action", "STOP", "servicename", leftOver);
            post("service.html", "action", "DELETE", "servicename", leftOver);
        }
        // A log left by an earlier run would add to the count of 0810 replies checked below.
        Files.deleteIfExists(Paths.get("log/tsrv.log"));
        assertTrue(post("service.html", service("CREATE", "tsrv", "SERVER", 10611)).contains("Service tsrv created"));
        String view = post("service.html", "action", "VIEW", "servicename", "tsrv");
        assertTrue(view.contains("value=\"10611\"") && view.contains("value=\"http://localhost/in?a=1&amp;b=2\""));
        // After UPDATE the server uses 10612, which the list row, the client and the port checks
        // all rely on.
        assertTrue(post("service.html", service("UPDATE", "tsrv", "SERVER", 10612)).contains("Service tsrv updated"));
        assertTrue(post("list.html").contains("<td>tsrv</td><td>Server</td><td>ASCII2BChannel</td><td>basic</td><td>10612</td>"));
        assertTrue(post("list.html", "action", "START", "servicename", "tsrv").contains("started succesfully"));
        assertTrue("server listens", await(10612, true));

        post("service.html", service("CREATE", "tcli", "CLIENT", 10612));
        post("list.html", "action", "START", "servicename", "tcli");
        String echo = new String(Files.readAllBytes(Paths.get("cfg/isotest/isomsg/echo.msg")));
        String log = "";
        // Polls info.html for up to ten seconds until the client's channel adaptor shows, so
        // messages go out only after the client is deployed.
        for (int i = 0; i < 100 && !log.contains("tcli-adaptor"); i++, Thread.sleep(100))
            log = post("info.html");
        // The regex keeps only the text after "Sent. " in the result paragraph, and it must be
        // empty for both messages; a page without that paragraph comes back whole and fails the
        // check.
        assertEquals("", post("sendmessage.html", "servicename", "tcli", "isomessage", echo, "count", "2", "delay", "50").replaceAll("(?s).*<p>Sent. (.*?)</p>.*", "$1"));
        // Two requests (count 2) should give two 0810 values in the server's log, which is polled
        // for up to ten seconds.
        for (int i = 0; i < 100 && count(log, "value=\"0810\"") < 2; i++, Thread.sleep(100))
            log = post("log.html", "servicename", "tsrv");
        assertEquals(2, count(log, "value=\"0810\""));
        String info = post("info.html");
        assertTrue(info.contains("tsrv;<iso-server port=\"10612\""));
        assertTrue(info.contains("tcli;<channel-adaptor name=\"tcli-adaptor\""));

        post("list.html", "action", "STOP", "servicename", "tcli");
        assertTrue(post("list.html", "action", "STOP", "servicename", "tsrv").contains("stopped succesfully"));
        assertTrue("server stopped", await(10612, false));
        assertTrue(post("service.html", "action", "DELETE", "servicename", "tsrv").contains("tsrv succesfully deleted"));
        post("service.html", "action", "DELETE", "servicename", "tcli");
        assertFalse(post("list.html").contains("tsrv"));
    }

    /**
     * A limit of -1 keeps trailing empty strings, so pieces minus one is the number of
     * occurrences: "a0810b0810" splits into ["a","b",""], giving 2. The searched text is a regex,
     * but its quotes and equals signs match literally.
     */
    private static int count(String s, String what) {
        return s.split(what, -1).length - 1;
    }

    @Test
    public void snippetsAreKeptPerType() throws Exception {
        // The same name tcfg is used for all three types, so each type must keep its own snippets,
        // and each must be gone from its list after DELETE.
        for (String type : new String[] { "ISOMSG", "CHANNEL", "PACKAGER" }) {
            assertTrue(post("config.html", "action", "CREATE", "configtype", type, "configname", "tcfg", "content", "x-" + type, "desc", "d")
                .contains("Config tcfg created"));
            assertTrue(post("config.html", "action", "UPDATE", "configtype", type, "configname", "tcfg", "content", "y-" + type, "desc", "d")
                .contains("Config tcfg updated"));
            assertTrue(post("config.html", "action", "VIEW", "configtype", type, "configname", "tcfg").contains("y-" + type));
            assertTrue(post("configs.html", "configtype", type).contains("configname=tcfg"));
            assertTrue(post("config.html", "action", "DELETE", "configtype", type, "configname", "tcfg").contains("tcfg succesfully deleted"));
            assertFalse(post("configs.html", "configtype", type).contains("configname=tcfg"));
        }
        assertTrue(post("configs.html").contains("configname=echo"));
    }

    @Test
    public void failuresShowOnTheServiceList() throws Exception {
        // An unparsable service definition must not keep the list and info pages from answering;
        // the finally removes it even if a page fails.
        Path broken = Paths.get("cfg/isotest/servicedef/tbroken.def");
        Files.write(broken, "not a service".getBytes());
        try {
            post("list.html"); // both answer 200
            post("info.html");
        } finally {
            Files.delete(broken);
        }
        Path deployed = Paths.get("deploy/tbad.xml");
        Files.deleteIfExists(deployed);
        post("service.html", service("CREATE", "tbad", "SERVER", 10614));
        // Removing the new service's support log definition makes its START fail; the check comes
        // after the cleanup so a failing check still leaves no tbad behind.
        Files.delete(Paths.get("cfg/isotest/servicedef/support/tbad-log.def"));
        String started = post("list.html", "action", "START", "servicename", "tbad");
        Files.deleteIfExists(deployed);
        post("service.html", "action", "DELETE", "servicename", "tbad");
        assertTrue(started.contains("ERROR : Unable to start service"));
    }

    @Test
    public void emptyServiceNamesAreAnswered() throws Exception {
        // Empty names get error text rather than a failed page: CREATE rejects the name, the other
        // actions report a missing service.
        assertTrue(post("service.html", "action", "VIEW", "servicename", "").contains("ERROR : Service Doesn't Exist"));
        assertTrue(post("service.html", service("CREATE", "", "SERVER", 10613)).contains("ERROR : Invalid ServiceName"));
        assertTrue(post("sendmessage.html", "servicename", "").contains("Service Doesn't Exist"));
        assertTrue(post("list.html", "action", "START", "servicename", "").contains("ERROR : Service Doesn't Exist"));
    }
}
