/*
 * Creates one QMUX and one channel adaptor for each distinct ds of the active card products, and
 * reports on their health. setConfiguration must run first. It turns the settings into
 * String.format templates in which %s becomes a ds, so every mux, channel, queue, host and port
 * name is derived from the ds. initService builds each pair as jdom2 XML, hands it to the Q2
 * factory and keeps the ds values that succeeded in channels. Start, stop and destroy walk that
 * list and find each bean again by its templated name, while report uses the same list, the ready
 * timestamps in healthSpace and a fresh database query.
 */
package org.jpos.jpts;

import com.prisma.prepaidcard.Health;
import com.prisma.prepaidcard.HealthHelper;
import com.prisma.prepaidcard.enums.Status;
import com.prisma.prepaidcard.interfaces.HealthIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jpos.core.Configuration;
import org.jpos.core.Environment;
import org.jpos.ee.CardProduct;
import org.jpos.ee.CardProductManager;
import org.jpos.ee.DB;
import org.jpos.iso.channel.XMLChannel;
import org.jpos.iso.packager.XMLPackager;
import org.jpos.jpts.channel.OneShotChannelAdaptorMK2;
import org.jpos.notification.dto.Alert;
import org.jpos.notification.enums.AlertCode;
import org.jpos.notification.helper.ELKNotificationHelper;
import org.jpos.q2.QBean;
import org.jpos.q2.QBeanSupport;
import org.jpos.q2.iso.QMUX;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.Loggeable;
import org.jpos.util.NameRegistrar;

public class MUXGenerator extends QBeanSupport implements HealthIndicator {

    //templates for instantiating the mux/channel/parameters
    private String muxNameTemplate;
    private String channelNameTemplate;
    /**
     * Holds the ds values whose mux and channel both initialised, and initService replaces it as a
     * whole. Before init it is empty, so report answers REMOTE_DISCONNECTED at once.
     */
    private List<String> channels = new ArrayList<>();
    private String portTemplate;
    private String hostTemplate;
    private String timeoutTemplate;
    private String maxConnectionsTemplate;
    private String reconnectDelayTemplate;
    private String channelLoggerTemplate;
    private String muxLoggerTemplate;

    private boolean debug;
    private boolean reportDownWhenDiffDs;
    private boolean reportHealthOfChannels;
    /**
     * Read without blocking for the '<channel name>.ready' entries, whose Date value is reported
     * as the last time the channel was online.
     */
    private Space<String, Object> healthSpace;

    /**
     * Builds a new manager over the given DB on every call, so getDestinations queries inside its
     * own transaction.
     */
    public CardProductManager getManager(DB db) {
        return new CardProductManager(db);
    }

    /**
     * Returns the ds of the active card products, each once, read inside one DB transaction. It is called
     * again by the health check, so each report queries the database.
     */
    public List<String> getDestinations() throws Exception {
        return DB.execWithTransaction((db) -> {
            CardProductManager cpm = getManager(db);
            return cpm.getActives().stream().map(CardProduct::getDs).distinct().collect(Collectors.toList());
        });
    }

    /**
     * The mux is built and initialised before its channel, and a ds is kept only if both steps
     * succeed. A ds left out here is skipped by start, stop, destroy and the channel health check.
     * If getDestinations throws, the exception leaves initService and channels stays empty.
     */
    @Override
    protected void initService() throws Exception {
        log.info("Requesting info about destinations");
        List<String> destinations = getDestinations();
        List<String> success = new ArrayList<>();
        log.info(String.format("Instantiating mux/channels for destinations: %s", destinations));
        for (String name : destinations) {
            try {
                buildMux(name).init();
                buildChannel(name).init();
                success.add(name);
            } catch (Throwable e) {
                // A failure for one destination is logged and alerted, its mux destroyed, and the loop
                // goes on with the rest. That destination is then left out of channels.
                log.warn(String.format("%s-init", name), e);
                // getQMUX falls back to a new unregistered QBeanSupport when no mux was
                // registered, so destroy always has an object to act on.
                getQMUX(name).destroy();
                ELKNotificationHelper.send(new Alert(this.getClass().getName(), AlertCode.J02001, e.toString()));
            }

        }
        channels = success;
        NameRegistrar.register(getName(), this);
    }

    /**
     * For each ds the channel starts before its mux. A failure raises alert J02002 and the loop
     * goes on to the next ds.
     */
    @Override
    protected void startService() {
        for (String name : channels) {
            try {
                getChannel(name).start();
                getQMUX(name).start();
            } catch (Throwable e) {
                log.warn(String.format("%s-start", name), e);
                ELKNotificationHelper.send(new Alert(this.getClass().getName(), AlertCode.J02002, e.toString()));
            }
        }
    }

    /**
     * Uses the same order and per-ds isolation as startService, but here and in destroyService
     * failures are only logged and no alert is sent.
     */
    @Override
    protected void stopService() {
        for (String name : channels) {
            try {
                getChannel(name).stop();
                getQMUX(name).stop();
            } catch (Throwable e) {
                log.warn(String.format("%s-stop", name), e);
            }
        }
    }

    @Override
    protected void destroyService() {
        for (String name : channels) {
            try {
                getChannel(name).destroy();
                getQMUX(name).destroy();
            } catch (Throwable e) {
                log.warn(String.format("%s-destroy", name), e);
            }
        }
    }

    /**
     * QMUX is looked up under 'mux.' plus its templated name, so with the default template ds
     * 'ABC' is found as 'mux.ABC'. When nothing is registered, a new QBeanSupport is returned
     * instead of null.
     */
    public QBean getQMUX(String dsName) {
        String nameInRegistrar = String.format(muxNameTemplate, dsName);
        QBean toRet = (QBean) NameRegistrar.getIfExists("mux." + nameInRegistrar);
        if (toRet == null)
            return base();
        else
            return toRet;
    }

    /**
     * The channel adaptor is looked up by its plain templated name with no prefix, e.g.
     * 'channel.ABC'. It has the same fallback as getQMUX.
     */
    public QBean getChannel(String dsName) {
        String nameInRegistrar = String.format(channelNameTemplate, dsName);
        QBean toRet = (QBean) NameRegistrar.getIfExists(nameInRegistrar);
        if (toRet == null)
            return base();
        else
            return toRet;
    }

    /**
     * Q2 factory instantiates the class named in the descriptor and sets it up from the same
     * element. init is left to the caller. With debug on, which is the default, the descriptor is
     * logged inside a ds element that names the destination.
     */
    public QMUX buildMux(String dsName) throws Exception {
        Element root = buildMuxXML(dsName);
        if (debug)
            log.info(new Element("ds").setAttribute("name", dsName).addContent(root));
        Object obj = getFactory().instantiate(getServer(), root);
        getFactory().createQBean(getServer(), root, obj);
        return (QMUX) obj;
    }

    public OneShotChannelAdaptorMK2 buildChannel(String dsName) throws Exception {
        Element root = buildChannelXML(dsName);
        if (debug)
            log.info(new Element("ds").setAttribute("name", dsName).addContent(root));
        Object obj = getFactory().instantiate(getServer(), root);
        getFactory().createQBean(getServer(), root, obj);
        return (OneShotChannelAdaptorMK2)obj;
    }

    /**
     * Must run before initService, because every template used to build and look up beans is set
     * here. The numeric defaults are read first because they are baked into the templates. For
     * example, String.format of '${%s_TIMEOUT:%s}' with '%s' and 300000 gives
     * '${%s_TIMEOUT:300000}', which keeps one %s for the ds. For ds 'ABC' this becomes
     * '${ABC_TIMEOUT:300000}'.
     */
    @Override
    public void setConfiguration(Configuration config) {
        debug = config.getBoolean("debug", true);
        reportDownWhenDiffDs = config.getBoolean("report-down-when-diff-ds", true);
        reportHealthOfChannels = config.getBoolean("report-health-of-channels", true);
        healthSpace = SpaceFactory.getSpace("");

        Integer baseTimeout = config.getInt("channel-timeout", 300000);
        Integer maxConnections = config.getInt("channel-max-connections", 100);
        Integer reconnectDelay = config.getInt("channel-reconnect-delay", 1000);
        // The channel and mux loggers default to this bean's own logger name.
        String defaultLogger = config.get("channel-logger", getLogger());

        muxNameTemplate = config.get("mux-name-template", "%s");
        channelNameTemplate = config.get("channel-name-template", "channel.%s");
       
        portTemplate = config.get("port-template", "${%s_PORT}");
        hostTemplate = config.get("host-template", "${%s_HOST}");
        timeoutTemplate = config.get("timeout-template", String.format("${%s_TIMEOUT:%s}", "%s", baseTimeout));
        maxConnectionsTemplate = config.get("max-connections-template",
                String.format("${%s_MAX_CONNECTIONS:%s}", "%s", maxConnections));
        reconnectDelayTemplate = config.get("reconnect-delay-template",
                String.format("${%s_RECONNECT_DELAY:%s}", "%s", reconnectDelay));
        channelLoggerTemplate = config.get("channel-logger-template",
                String.format("${%s_CHANNEL_LOGGER:%s}", "%s", defaultLogger));
        muxLoggerTemplate = config.get("mux-logger-template", String.format("${%s_MUX_LOGGER:%s}", "%s", defaultLogger));
    }

    /**
     * Wraps an XMLChannel whose realm is the channel name. Its host, port and timeout properties
     * come from the templates, so by default ds 'ABC' gets host '${ABC_HOST}' and port
     * '${ABC_PORT}'.
     */
    private Element buildChannelXML(String dsName) {
        String channelName = String.format(channelNameTemplate, dsName);
        Element root = new Element("channel-adaptor");
        root.setAttribute("name", channelName);
        root.setAttribute("class", OneShotChannelAdaptorMK2.class.getName());
        root.setAttribute("logger", String.format(channelLoggerTemplate, dsName));
        Element channel = new Element("channel");
        channel.setAttribute("class", XMLChannel.class.getName());
        channel.setAttribute("logger", String.format(channelLoggerTemplate, dsName));
        channel.setAttribute("realm", channelName);
        channel.setAttribute("packager", XMLPackager.class.getName());
        channel.addContent(buildProperty("host", String.format(hostTemplate, dsName)));
        channel.addContent(buildProperty("port", String.format(portTemplate, dsName)));
        channel.addContent(buildProperty("timeout", String.format(timeoutTemplate, dsName)));

        root.addContent(channel);
        root.addContent(buildElement("max-connections", String.format(maxConnectionsTemplate, dsName)));
        root.addContent(buildElement("reconnect-delay", String.format(reconnectDelayTemplate, dsName)));
        // These queue names cross those in buildMuxXML. For ds 'ABC', the mux writes requests to
        // 'ABC-send', which the adaptor reads as in, and the adaptor puts replies on
        // 'ABC-receive', which the mux reads as in. Renaming one side alone breaks the link.
        root.addContent(buildElement("in", String.format("%s-send", dsName))); //Request
        root.addContent(buildElement("out", String.format("%s-receive", dsName))); //Response
        root.addContent(buildElement("originAlert", "JPTS"));
        return root;
    }

    private Element buildElement(String name, String content) {
        Element toRet = new Element(name);
        toRet.addContent(content);
        return toRet;
    }

    /**
     * Mux of class QMUX, named from muxNameTemplate, with queue names that mirror those of the
     * channel adaptor.
     */
    private Element buildMuxXML(String dsName) {
        String muxName = String.format(muxNameTemplate, dsName);
        Element root = new Element("mux");
        root.setAttribute("name", muxName);
        root.setAttribute("class", QMUX.class.getName());
        root.setAttribute("logger", String.format(muxLoggerTemplate, dsName));
        Element in = new Element("in");
        in.addContent(String.format("%s-receive", dsName));
        Element out = new Element("out");
        out.addContent(String.format("%s-send", dsName));
        root.addContent(in);
        root.addContent(out);
        return root;
    }

    private Element buildProperty(String name, String value) {
        Element property = new Element("property");
        property.setAttribute("name", name);
        property.setAttribute("value", value);
        return property;
    }

    private QBeanSupport base() {
        return new QBeanSupport();
    }

    public List<String> getChannels() {
        return channels;
    }

    /**
     * Supplies the 'data' detail of report, so every template and flag appears in the health
     * output.
     */
    @Override
    public String toString() {
        return new StringJoiner(", ", MUXGenerator.class.getSimpleName() + "[", "]")
                .add("muxNameTemplate='" + muxNameTemplate + "'")
                .add("channelNameTemplate='" + channelNameTemplate + "'")
                .add("channels=" + channels)
                .add("portTemplate='" + portTemplate + "'")
                .add("hostTemplate='" + hostTemplate + "'")
                .add("timeoutTemplate='" + timeoutTemplate + "'")
                .add("maxConnectionsTemplate='" + maxConnectionsTemplate + "'")
                .add("reconnectDelayTemplate='" + reconnectDelayTemplate + "'")
                .add("channelLoggerTemplate='" + channelLoggerTemplate + "'")
                .add("muxLoggerTemplate='" + muxLoggerTemplate + "'")
                .add("debug=" + debug)
                .add("reportDownWhenDiffDs=" + reportDownWhenDiffDs)
                .add("reportHealthOfChannels=" + reportHealthOfChannels)
                .add("healthSpace=" + healthSpace)
                .toString();
    }

    /**
     * Starts from this bean's Q2 state. With no channels it returns REMOTE_DISCONNECTED with an
     * error detail and skips both optional checks. Otherwise the channel check and the database
     * comparison, both enabled by default, may each call computeStatus.
     */
    @Override
    public Health report() {
        Health.HealthBuilder hb = new Health.HealthBuilder(HealthHelper.mapFromQBean(this.getState()));
        hb.detail("data", this.toString());
        hb.detail("channels", channels);
        if (channels.isEmpty())
            return hb.detail("error", "no channel found").computeStatus(Status.REMOTE_DISCONNECTED).build();
        if (reportHealthOfChannels) {
            buildHealthOfChannels(hb);
        }

        if (reportDownWhenDiffDs) {
            checkIfDiff(hb);
        }
        return hb.build();
    }

    /**
     * Compares channels with a fresh getDestinations result. For database A,B and channels B,C, it
     * records 'diff A' and sets REMOTE_DISCONNECTED, and records 'diff C' as a detail only. A
     * database error goes into the 'db' detail and computes no status.
     */
    private void checkIfDiff(Health.HealthBuilder hb) {
        try {
            List<String> fromDB = getDestinations();
            for (String fdb : fromDB) {
                if (channels.contains(fdb))
                    continue;
                hb.detail("diff " + fdb, "Channel not created").computeStatus(Status.REMOTE_DISCONNECTED);
            }
            for (String local : channels) {
                if (!fromDB.contains(local))
                    hb.detail("diff " + local, "Channel is created but not required");
            }
        } catch (Exception e) {
            hb.detail("db", e);
        }

    }

    /**
     * Builds one detail map per ds. A missing ready entry, e.g. 'channel.ABC.ready', computes
     * REMOTE_DISCONNECTED. Any exception stores the error, computes DOWN and keeps the entries
     * already gathered. Host and port are their templates expanded through Environment.
     */
    private void buildHealthOfChannels(Health.HealthBuilder hb) {
        Map<String, Object> channelDetails = new HashMap<>();
        for (String ds : getChannels()) {
            Map<String, Object> channelDetail = new HashMap<>();
            try {
                String name = String.format(channelNameTemplate, ds);
                // read channel ready - this is the last time the channel was online
                Date lastOnline = (Date) healthSpace.rdp(String.format("%s.ready", name));
                if (lastOnline == null) {
                    channelDetail.put("last_online", "no last online");
                    hb.computeStatus(Status.REMOTE_DISCONNECTED);
                } else
                    channelDetail.put("last_online", lastOnline.toString());

                channelDetail.put("dump", HealthHelper.dumpLoggeable((Loggeable) getQMUX(ds)));
                channelDetail.put("host", Environment.get(String.format(hostTemplate, ds)));
                channelDetail.put("port", Environment.get(String.format(portTemplate, ds)));
            } catch (Exception e) {
                channelDetail.put("error", e);
                hb.computeStatus(Status.DOWN);
            }
            channelDetails.put(ds, channelDetail);
        }
        hb.detail("channels_health", channelDetails);
    }

}
