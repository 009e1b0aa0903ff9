/*
 * Handles the config editor page. The request's action and configtype choose whether to save,
 * delete or view a ConfigDef, or to start from a template. The resulting ConfigDef and a status
 * message go into the page context. configtype defaults to "ISOMSG". Actions are trimmed and
 * upper-cased, so " update " is treated as UPDATE.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.text.StringEscapeUtils;
import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class CreateDef extends ActionSupport {
    JPublishContext context;
    
    public void execute (JPublishContext context, Configuration cfg) {
        context.getPage().get("perms");
        this.context = context;
        context.getSession();
        HttpServletRequest request = context.getRequest();
        System.out.println("===================Inside create Config : 1aassssssssaaaaaaaaaa==================");
        context.getSyslog().warn("Warning 1");
        String action = "";
        String configname = "";
        String configtype = "ISOMSG";
        String content = "";
        String desc = "";
        ConfigDef cDef = new ConfigDef();
        // Becomes false when loading the existing config fails. The message then says "created";
        // otherwise it says "updated".
        boolean update = true;
        
        if (request.getParameter("configtype")!=null)
            configtype = request.getParameter("configtype");
        
        if (request.getParameter("action")!=null)
            action = request.getParameter("action");
        
        String message = "Nothing Going On Here";
        // The action block and its final else pair up so that the context puts after them run on
        // every request.
        if ((action != null) && !action.equals("")) {
            System.out.println("============== ACTION NOT NULL ===========");
            configname = request.getParameter("configname");
            // CREATE and UPDATE share one path. The lookup only decides the wording of the
            // message, and the save below runs in either case with the submitted content and desc.
            if((action.trim().toUpperCase().equals("CREATE"))||(action.trim().toUpperCase().equals("UPDATE"))) {
                message = "Config <configname> created succesfully";
                try {
                    if((configname!=null)&&(configtype!=null)){
                        cDef = ConfigDef.getConfigDef(configname,configtype);
                    }
                } catch(Exception e) {
                    System.out.println(e.getMessage());
                    update = false;
                }
                if(update){
                    message = "Config <configname> updated succesfully";
                }
                try
                {
                    
                    System.out.println("Inside create Service : 3aassssssssaaaaaaaaaa");
                    content = request.getParameter("content");       //Save Config
                    desc = request.getParameter("desc");
                    cDef = new ConfigDef(configname,content,desc,configtype);
                    cDef.save();
                } catch (Exception e) {
                    message = "ERROR : " + e.getMessage();
                    System.out.println("MESSAGE : " + message);
                }
                // The name is HTML-escaped before it goes into the page message. A null name shows
                // as "null". After an error, the message has no placeholder, so it stays
                // unchanged.
                message = message.replace("<configname>", StringEscapeUtils.escapeHtml4(String.valueOf(configname)));
                } else if(action.trim().toUpperCase().equals("DELETE")) {
                    message = "<configname> succesfully deleted";
                    if(configname!=null) {
                        try
                        {
                            // deleteConfigDef returns quietly for names outside the directory, so
                            // the success message appears even when nothing was removed.
                            ConfigDef.deleteConfigDef(configname,configtype);
                            // After a delete, the page is refilled with a fresh template for the
                            // same type.
                            cDef = new ConfigDef(configtype);
                            message = message.replace("<configname>", StringEscapeUtils.escapeHtml4(configname));
                        } catch (Exception e) {
                            message = "ERROR : " + e.getMessage();
                        }
                    }
                } else if(action.trim().toUpperCase().equals("VIEW")) {
                    message = "<configname> succesfully retrieved";
                    configname = request.getParameter("configname");
                    if(configname!=null) {
                        try
                        {
                            // A failed load leaves cDef as the empty instance from the start of
                            // execute and puts the exception text in the message.
                            cDef = ConfigDef.getConfigDef(configname,configtype);
                            message = message.replace("<configname>", StringEscapeUtils.escapeHtml4(configname));
                        } catch (Exception e) {
                            message = "ERROR : " + e.getMessage();
                            
                        }
                    }
                }
            } else {
                System.out.println("================== CREATE DEF  action is null  =================");
                // With no action, the page gets a template-based ConfigDef for the requested type.
                cDef = new ConfigDef(configtype);
            }
        
            
            
            context.put("message",message);
            context.put("cDef",cDef);
            System.out.println("============ FINISH CREATE DEF ============");
        }
}
