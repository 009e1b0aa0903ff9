/*
 * Lists every saved config of the requested type and puts them into the page context.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import javax.servlet.http.HttpServletRequest;

import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class ListConfigs extends ActionSupport {
    
    public void execute (JPublishContext context, Configuration cfg) {
        
        System.out.println("LIST SERVICE XXXXXXXXXXXXXXXXXXx");
        String action = "";
        String servicename = "";
        String message = "";
        HttpServletRequest request = context.getRequest();
        
        // A missing configtype is passed on as null, which ConfigDef maps to the ISO message
        // directory. The raw type string is also placed in "message".
        String configType = request.getParameter("configtype");
        
        ConfigDef cDefs [] = ConfigDef.getConfigDefList(configType);
        
        context.put("message",configType);
        context.put("configs",cDefs);
        
        
    }
    
}
