/*
 * Starts or stops a named service when the request asks, then lists all defined services for the
 * page. Each service is loaded from a .def file through ServiceFactory. The status message and the
 * full array, which may contain nulls, go into the context.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import java.io.File;
import java.io.FilenameFilter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.text.StringEscapeUtils;
import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class ListService extends ActionSupport {
    
    public void execute (JPublishContext context, Configuration cfg) {
        
        System.out.println("LIST SERVICE XXXXXXXXXXXXXXXXXXx");
        String action = "";
        String servicename = "";
        String message = "";
        HttpServletRequest request = context.getRequest();
        
        action = request.getParameter("action");
        
        // With no action, only the listing below runs and the message stays empty.
        if ((action != null) && !action.equals("")) {
            context.getSyslog().warn("START/STOPPING SERVICES");
            servicename = request.getParameter("servicename");
            ServiceDef sDef = null;
            try
            {
                sDef = ServiceFactory.getServiceDef(servicename);
                // A negative return from startService or stopService is turned into a
                // ServiceException, so it shows up as an "ERROR" message like any other failure.
                // An action other than START or STOP loads the service but changes nothing.
                if (action.trim().toUpperCase().equals("START")) {
                    if (sDef.startService() < 0)
                        throw new ServiceException(ServiceException.fileIOError, "Unable to start service");
                    // The service name is HTML-escaped because it comes from the request and is
                    // shown on the page.
                    message = "Service " + StringEscapeUtils.escapeHtml4(servicename) + " started succesfully";
                } else if (action.trim().toUpperCase().equals("STOP")) {
                    if (sDef.stopService() < 0)
                        throw new ServiceException(ServiceException.fileIOError, "Unable to stop service");
                    message = "Service " + StringEscapeUtils.escapeHtml4(servicename) + " stopped succesfully";
                }
            } catch (Exception e) {
                context.getSyslog().warn(e.getMessage());
                message = "ERROR : " + e.getMessage();
            }
            
            
            
        }
        // Null slots from failed loads are skipped here, but they stay in the array passed to the
        // page.
        ServiceDef [] slist = getServices();
        for (int i = 0; i < slist.length; i++) {
            if (slist[i] == null)
                continue;
            System.out.println("LIST SERVICE LENGTH : "+slist.length);
            System.out.println("Services " + slist[i].getServiceName() + ";" +slist[i].getServiceChannel()+ ";" + slist[i].getInfo() );
        }
        context.put("message",message);
        context.put("services",slist);
        
        
    }
    
    /**
     * Builds one slot per .def file in cfg/isotest/servicedef, named up to the last dot. A slot is
     * left null when ServiceFactory fails to load that name.
     */
    public ServiceDef[] getServices() {
        File dir = new File("cfg/isotest/servicedef/");
        
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".def");
            }
        };
        
        String[] children = dir.list(filter);
        // A missing directory gives an empty list.
        if (children == null)
            children = new String[0];
        System.out.println("DIR LIST LENGTH : "+children.length);
        ServiceDef []lists = new ServiceDef[children.length];
        System.out.println(children.toString());
        System.out.println("SERVICE NUM :" + children.length);
        for (int i = 0; i < children.length; i++) {
            try {
                String tmpfname = children[i];
                tmpfname = tmpfname.substring(0, tmpfname.lastIndexOf('.'));
                lists[i] = ServiceFactory.getServiceDef(tmpfname);
            } catch (Exception e) {
                System.out.println("Exception "+ e.getMessage());
            }
        }
        
        return lists;
    }
    
}
