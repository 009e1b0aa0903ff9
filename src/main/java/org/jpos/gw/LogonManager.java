/*
 * Q2 service that runs one worker thread per configured mux, logging on, sending echo tests and
 * logging off over that mux. Each worker watches the mux's first ready indicator in a space. A
 * session ID there that differs from the one recorded under LOGON plus the indicator name triggers
 * a logon, and an expired ECHO entry triggers an echo. Message templates come from the persisted
 * configuration, and every message sent gets a fresh trace number from a persistent-space counter.
 * stopService opens a shared latch that ends the workers' sleeps, and each worker counts down a
 * second latch once it has logged off.
 */
package org.jpos.gw;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.core.Environment;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.MUX;
import org.jpos.iso.header.BASE1Header;
import org.jpos.iso.packager.XMLPackager;
import org.jpos.q2.QBeanSupport;
import org.jpos.q2.iso.QMUX;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.space.SpaceUtil;
import org.jpos.util.NameRegistrar;

/**
 * Maintains sign on/off/echo with configured channels
 */
public class LogonManager extends QBeanSupport
{

    /**
     * Space holding the ready indicators and the LOGON and ECHO marker entries.
     */
    Space<String,Object> sp;
    /**
     * Space holding the trace-number counter.
     */
    Space<String,Object> psp;
    long timeout;
    long echoInterval;
    long logonInterval;
    long initialDelay;
    private boolean onlyEcho;
    ISOMsg logonMsg;
    ISOMsg logoffMsg;
    ISOMsg echoMsg;
    ISOMsg pinKeyExchangeRq;
    String securityModule;
    String keyStore;
    String zmk;

    /**
     * Opened by stopService, and waiting on it serves as an interruptible sleep.
     */
    CountDownLatch shutDownLatch= null;
    /**
     * Sized to the number of mux entries and counted down once by each worker as it exits.
     */
    CountDownLatch allDone = null;

    public static final String TRACE = "LOGON_MANAGER_TRACE";
    public static final String LOGON = "LOGON_MANAGER_LOGON.";
    public static final String ECHO = "LOGON_MANAGER_ECHO.";


    public void initService() throws org.jpos.core.ConfigurationException {
        Configuration cfg = getConfiguration();
        sp = SpaceFactory.getSpace(cfg.get ("space", ""));
        psp = SpaceFactory.getSpace(cfg.get("persistent-space", ""));
        timeout = cfg.getLong ("timeout", 30000);
        echoInterval = cfg.getLong ("echo-interval", 30000);
        // The default of 86,400,000 ms is one day, the time a recorded logon stays valid before a
        // new logon is forced.
        logonInterval = cfg.getLong ("logon-interval", 24*60*60*1000);
        initialDelay = cfg.getLong("initial-delay", 1000);
        // Each template is null when its element or its isomsg child is absent.
        Element config = getPersist ();
        logonMsg = getMsg ("logon", config);
        logoffMsg = getMsg ("logoff", config);
        echoMsg = getMsg ("echo", config);
        pinKeyExchangeRq = getMsg ("pin-key-exchange-request", config);
        onlyEcho = cfg.getBoolean("only-echo", false);

        keyStore = cfg.get("keystore","ks");
        securityModule = cfg.get("security-module", "ssm");
        zmk = cfg.get("ZMK","ZMK");
    }
    public void startService () {
        // New latches are made on each start because a counted-down latch cannot be reset.
        shutDownLatch= new CountDownLatch(1);
        String[] muxes = cfg.getAll("mux");
        allDone = new CountDownLatch(muxes.length);
        for (String mux : muxes)
            new Thread(new Runner(mux), getName() + "-" + mux).start();
    }

    protected void relax(long sleep, TimeUnit unit) {
        try {
            // Returns early once shutdown opens the latch, so sleeping workers notice a stop
            // promptly.
            shutDownLatch.await(sleep, unit);
        } catch (InterruptedException ignored) { }
    }
    protected void relax (long sleep) {
        relax(sleep, TimeUnit.MILLISECONDS);
    }
    public class Runner implements Runnable {
        String name;
        MUX mux;
        String readyKey;

        public Runner(String name) {
            this.name = name;
            try {
                mux = (MUX) NameRegistrar.get ("mux." + name);
                // Cast to QMUX to read the ready indicator names, and only the first indicator is
                // watched. Without one, readyKey stays null and run skips its loop.
                String[] readyIndicators = ((QMUX) mux).getReadyIndicatorNames();
                if (readyIndicators != null && readyIndicators.length > 0)
                    readyKey = readyIndicators[0];
                else
                    getLog().error ("Ready indicator for MUX " + name + " not configured.");
            } catch (NameRegistrar.NotFoundException e) {
                getLog().error ("Mux not found", e);
            }
        }
        @Override
        public void run () {
            getLog().trace("thread is daemon: " + Thread.currentThread().isDaemon());
            // A mux that was not found also leaves readyKey null, so the loop never starts, but
            // the finally block still counts down allDone.
            while (running() && readyKey != null) {
                // Waits up to 60 s for the channel's ready entry, and a timeout just loops again,
                // which rechecks running().
                Object sessionId = sp.rd (readyKey, 60000);
                if (sessionId == null) {
                    getLog().info ("Channel " + readyKey + " not ready");
                    continue;
                }
                try {
                    if (onlyEcho) {
                        doEcho();
                        relax(echoInterval, TimeUnit.MILLISECONDS);
                    } else {
                        // A logon is due when the recorded session differs from the current one,
                        // for example after a reconnect publishes a new session ID or once the
                        // LOGON entry expires. Otherwise an echo goes out only when the previous
                        // ECHO entry has expired.
                        if (!sessionId.equals (sp.rdp (LOGON + readyKey)))
                        {
                            doLogon (sessionId);
                            relax (initialDelay);
                        }
                        else if (sp.rdp (ECHO + readyKey) == null)
                            doEcho();
                    }
                } catch (Throwable t) {
                    getLog().warn (t);
                }

                // A one-second pause on each pass keeps the loop from spinning when nothing is
                // due.
                relax(1, TimeUnit.SECONDS);
            }
            try {
                // Only-echo workers never log on, so they also skip the logoff.
                if (!onlyEcho) {
                    doLogoff();
                }

            } catch (Throwable t) {
                getLog().warn (t);
            }finally {
                // Counted down even when the logoff throws, so stopService is not held for its
                // full wait.
                allDone.countDown();
            }
        }

        private void doLogon (Object sessionId) throws ISOException {
           ISOMsg resp =  mux.request(createMsg(logonMsg), timeout);
           // Only response code 00 counts as success. Otherwise nothing is recorded, and the next
           // pass tries again.
           if (resp != null && "00".equals(resp.getString(39))) {
                // The session ID is stored with a logonInterval lease, and a new logon follows
                // once it expires.
                sp.put (LOGON + readyKey, sessionId, logonInterval);
               getLog().info("Logon successful channel: " +  name + " (session ID " + sessionId.toString()+")");
               requestPinKey();
           }
        }

        private void doLogoff() throws ISOException {
            getLog().info ("LOGGING OFF ::" + name);
            // The logon marker is wiped before sending, and the logoff reply is awaited for one
            // second and not examined.
            SpaceUtil.wipe (sp, LOGON + readyKey);
            mux.request(createMsg(logoffMsg), 1000);
        }

        private void requestPinKey() throws ISOException {
            if  (pinKeyExchangeRq != null)
                throw new UnsupportedOperationException("to be implemented ");
        }

        private void doEcho () throws ISOException {
            ISOMsg msg = createMsg (echoMsg);
            // With srcid configured, the echo carries a BASE1Header built from srcid and dstid,
            // which replaces any template header.
            if(isVisa()){
                BASE1Header base1Header = new BASE1Header(cfg.get("srcid"),cfg.get("dstid"));
                msg.setHeader(base1Header);
            }
            ISOMsg resp = mux.request (msg, timeout);
            // Any response, whatever its code, puts off the next echo by echoInterval.
            if (resp != null)
                sp.out (ECHO + readyKey, new Object(), echoInterval);
        }

        private ISOMsg createMsg (ISOMsg template) throws ISOException {

            // The persistent counter keeps rising, and modulo 1,000,000 keeps it to six digits;
            // 1234567 becomes 234567, and 42 is padded below to 000042.
            long traceNumber = SpaceUtil.nextLong (psp,TRACE) % 1000000L;
            Calendar now = Calendar.getInstance();
            ISOMsg m = new ISOMsg();
            // Fields 7 and 11 are set before the merge, so a template that defines them overrides
            // these values.
            m.set (7, ISODate.getDateTime(now.getTime()));
            m.set (11, ISOUtil.zeropad(Long.toString(traceNumber), 6));
            // Without a template the message carries only fields 7 and 11.
            if(template != null){
                m.merge(template);
                if(template.getHeader() != null){
                    m.setHeader(template.getHeader());
                }
                // With srcid configured, field 37 joins the Julian date, the two-digit hour and
                // the six-digit trace; hour 9 with trace 000042 ends in 09000042.
                if(isVisa()){
                    //todo also should be configurable;
                    m.set(37, ISODate.getJulianDate(new Date()) + ISOUtil.zeropad(now.get(Calendar.HOUR_OF_DAY),2) + m.getString(11));
                }
            }
            return m;
        }

        private boolean isVisa(){
            return StringUtils.isNotEmpty(cfg.get("srcid"));
        }
    }

    protected void stopService () {
        // Releases every worker sleeping in relax, then waits at most two seconds for them to log
        // off.
        shutDownLatch.countDown();
        try {
            allDone.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) { }
    }

    /**
     * Reads the isomsg child of the named element, writes it out with XMLOutputter and unpacks the
     * bytes with XMLPackager. Returns null when either element is missing.
     */
    protected ISOMsg getMsg (String name, Element config)
      throws org.jpos.core.ConfigurationException
    {
        ISOMsg m = null;
        Element e = config.getChild (name);
        if (e != null)
            e = e.getChild ("isomsg");
        if (e != null) {
            try {
                m = new ISOMsg();
                XMLPackager p = new XMLPackager ();
                p.setLogger (getLog().getLogger(), getLog().getRealm() + "-config-" + name);
                m.setPackager (p);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter (os);
                XMLOutputter out = new XMLOutputter();
                out.output (e, writer);
                writer.close();
                m.unpack (os.toByteArray());
                // Each string field passes through Environment.get, so configured values can refer
                // to environment or property settings, while non-string fields are left unchanged.
                for (int i=0; i<=m.getMaxField(); i++) {
                    if (m.hasField(i) && m.getValue(i) instanceof String)
                        m.set(i, Environment.get((String)m.getString (i)));
                }
            } catch (Exception ex) {
                // Any serialization or unpack failure aborts configuration and names the message
                // that could not be built.
                throw new ConfigurationException ("Can't build " + name + " message", ex);
            }
        }
        return m;
    }
}
