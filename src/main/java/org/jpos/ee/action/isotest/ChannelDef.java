/*
 * Holds a channel's name and description exactly as passed to the constructor, read back through
 * the two getters.
 */
package org.jpos.ee.action.isotest;

public class ChannelDef {
    String channelname;
    String channeldesc;

    public String getChannelname() {
        return channelname;
    }
    public String getChanneldesc() {
        return channeldesc;
    }
    public ChannelDef(String channelname, String channeldesc) {
        this.channelname = channelname;
        this.channeldesc = channeldesc;
    }
}
