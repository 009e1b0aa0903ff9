/*
 * Sends one ISO message text several times through a named, already started service, with a pause
 * after each send, and puts any error text into the page message.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import javax.servlet.http.HttpServletRequest;

import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class SendMessage extends ActionSupport {
    
    public void execute (JPublishContext context, Configuration cfg) {
        
        System.out.println("SENDING MESSAGE");
        String action = "";
        String message = "";
        HttpServletRequest request = context.getRequest();
        
        action = request.getParameter("action");
        System.out.println("Query String " + request.getQueryString());
        
        // Defaults are one send and no pause. A missing or non-numeric count or delay keeps its
        // default because the parse exception is ignored.
        int count = 1;
        int delay = 0;
        try {
            count = Integer.parseInt(request.getParameter("count"));
        } catch (Exception e) {
        }
        try {
            delay = Integer.parseInt(request.getParameter("delay"));
        } catch (Exception e) {
        }
        
        String isomessage = request.getParameter("isomessage");
        
        String servicename = request.getParameter("servicename");
        System.out.println("SENDING ISOMSG  : "+ isomessage);
        System.out.println("SENDING SERVICENAME : " + servicename);
        try {
            ServiceDef sDef = ServiceFactory.getServiceDef(servicename);
            System.out.println("ISOMSG : " + isomessage);
            // A service that is not started is refused before anything is sent.
            if(!sDef.isStarted())
                throw new Exception("Service Not Started");
            // With count=3 and delay=500, there are three sends and 1.5 s of sleeping in total,
            // counting the pause after the last send. A count of zero or less sends nothing. A
            // negative delay makes Thread.sleep throw after the first send, and that error becomes
            // the message.
            for(int i=0;i<count;i++){
                sDef.sendMessage(isomessage);
                Thread.sleep(delay);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            message = e.getMessage();
        }

        context.put("message",message);
        
        
    }
    
}
