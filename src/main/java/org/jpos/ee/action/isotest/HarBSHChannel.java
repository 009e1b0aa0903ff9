/*
 * Delegates connect, send and receive to an inner channel that a BeanShell script builds in
 * setConfiguration, which must therefore run before any I/O. The script sees host, port and
 * packager after the superclass has read cfg; the inner channel then gets the same cfg. Calls that
 * connect or move a message first copy this channel's packager and logger onto it.
 */
package org.jpos.ee.action.isotest;

import java.io.IOException;
import java.net.ServerSocket;

import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

import bsh.Interpreter;

/**
 * A channel chosen by a BeanShell script: the script that "channel-config" names sets
 * <tt>channel</tt> to the channel to use (it sees <tt>host</tt>, <tt>port</tt> and
 * <tt>packager</tt>, whose definition "packager-config" names), and this channel sends and receives
 * through it.
 */
public class HarBSHChannel extends BaseChannel {
    private BaseChannel channel;

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        try {
            Interpreter bsh = new Interpreter();
            bsh.set("host", host);
            bsh.set("port", port);
            bsh.set("packager", packager);
            bsh.source(cfg.get("channel-config"));
            channel = (BaseChannel) bsh.get("channel");
        } catch (Exception e) {
            throw new ConfigurationException("channel script " + cfg.get("channel-config"), e);
        }
        // A script that never assigns channel leaves null here, rejected before any call would hit
        // a NullPointerException.
        if (channel == null)
            throw new ConfigurationException(cfg.get("channel-config") + " sets no channel");
        channel.setConfiguration(cfg);
    }

    private BaseChannel channel() {
        channel.setPackager(packager);
        channel.setLogger(logger, realm);
        return channel;
    }

    public void connect() throws IOException {
        channel().connect();
    }
    public void accept(ServerSocket s) throws IOException {
        channel().accept(s);
    }
    public boolean isConnected() {
        // No packager or logger refresh here.
        return channel.isConnected();
    }
    public void disconnect() throws IOException {
        channel.disconnect();
    }
    public void send(ISOMsg m) throws IOException, ISOException {
        channel().send(m);
    }
    public ISOMsg receive() throws IOException, ISOException {
        return channel().receive();
    }
    public Object clone() {
        HarBSHChannel c = (HarBSHChannel) super.clone();
        // Clones the inner channel too, so the copy doesn't share that object with this one.
        c.channel = (BaseChannel) channel.clone();
        return c;
    }
}
