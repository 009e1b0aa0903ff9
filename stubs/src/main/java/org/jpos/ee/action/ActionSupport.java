// Stand-in for the enterprise add-on's ActionSupport: the base of a jPublish page action.
package org.jpos.ee.action;

import com.anthonyeden.lib.config.Configuration;
import org.jpublish.JPublishContext;

public abstract class ActionSupport {
    public void execute(JPublishContext context, Configuration cfg) {
    }
}
