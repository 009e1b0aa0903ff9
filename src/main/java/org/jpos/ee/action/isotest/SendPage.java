/*
 * Fills the page context for sending a message: the request's servicename parameter, the ISOMSG
 * config definitions as cList, and a Util1 instance as util1.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import javax.servlet.http.HttpServletRequest;

import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class SendPage extends ActionSupport {
	
	@Override
	public void execute(JPublishContext context, Configuration cfg) {
		String servicename="";
		HttpServletRequest request = context.getRequest();
		try{
			// Null when the parameter is absent, which replaces the empty default.
			servicename = request.getParameter("servicename");
		}
		catch(Exception e)
		{}
		context.put("servicename", servicename);
		ConfigDef[] cList = ConfigDef.getConfigDefList("ISOMSG");
		context.put("cList", cList);
		Util1 util1 = new Util1();
		context.put("util1", util1);
	}
}
