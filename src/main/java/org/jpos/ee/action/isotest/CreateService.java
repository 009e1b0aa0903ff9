/*
 * Handles the service editor page. The request's action chooses whether to create or update,
 * delete or view a service through ServiceFactory. On every request it puts the status message,
 * the current ServiceDef, and the available packager and channel definitions into the context for
 * the form. The packager and channel lists come from the same directories and extensions that
 * ConfigDef uses for PACKAGER and CHANNEL.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.text.StringEscapeUtils;
import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class CreateService extends ActionSupport {
    JPublishContext context;
    
    public void execute (JPublishContext context, Configuration cfg) {
        context.getPage().get("perms");
        this.context = context;
        context.getSession();
        HttpServletRequest request = context.getRequest();
        System.out.println("Inside create Service : 1aassssssssaaaaaaaaaa");
        context.getSyslog().warn("Warning 1");
        String action = "";
        String servicename = "";
        ServiceDef sDef = new ServiceDef();
        // Stays true only when ServiceFactory.getServiceDef finds an existing service, which picks
        // "updated" over "created" in the message.
        boolean update = true;
        
        
        if (request.getParameter("action")!=null)
            action = request.getParameter("action");
        
        String message = "Nothing Going On Here";
        if ((action != null) && !action.equals("")) {
            // The action is trimmed and upper-cased first, so "create" and " CREATE " both take
            // this branch. Any action outside CREATE, UPDATE, DELETE and VIEW leaves the default
            // message.
            if((action.trim().toUpperCase().equals("CREATE"))||(action.trim().toUpperCase().equals("UPDATE"))) {
                // The message holds HTML markup for a link to list.html. Only the service name put
                // into it is escaped.
                message = "Service <servicename> created succesfully <br> Click <a href='list.html'>here</a> to view service";
                try {
                    servicename = request.getParameter("servicename");
                    
                    if(servicename!=null) {
                        sDef = ServiceFactory.getServiceDef(servicename);
                    }
                } catch(Exception e) {
                    System.out.println(e.getMessage());
                    update = false;
                }
                if(update){
                    message = "Service <servicename> updated succesfully <br> Click <a href='list.html'>here</a> to view service";
                }
                try
                {
                    
                    System.out.println("Inside create Service : 3aassssssssaaaaaaaaaa");
                    // ServiceFactory builds the service from the whole request. If it throws, sDef
                    // keeps whatever the earlier lookup returned, and the message shows the error.
                    sDef = ServiceFactory.createService(request);
                    System.out.println("Inside create Service : 4aassssssssaaaaaaaaaa");
                    
                } catch (Exception e) {
                    message = "ERROR : " + e.getMessage();
                    System.out.println("MESSAGE : " + message);
                }
                // A null name becomes "null" through String.valueOf. An error message has no
                // placeholder, so it passes through unchanged.
                message = message.replace("<servicename>", StringEscapeUtils.escapeHtml4(String.valueOf(servicename)));
            } else if(action.trim().toUpperCase().equals("DELETE")) {
                message = "<servicename> succesfully deleted";
                servicename = request.getParameter("servicename");
                if(servicename!=null){
                    try
                    {
                        ServiceFactory.deleteService(servicename);
                        message = message.replace("<servicename>", StringEscapeUtils.escapeHtml4(servicename));
                    } catch (Exception e) {
                        message = "ERROR : " + e.getMessage();
                    }
                }
            } else if(action.trim().toUpperCase().equals("VIEW")) {
                message = "<servicename> succesfully retrieved";
                servicename = request.getParameter("servicename");
                if(servicename!=null) {
                
                    try
                    {
                        sDef = ServiceFactory.getServiceDef(servicename);
                        message = message.replace("<servicename>", StringEscapeUtils.escapeHtml4(servicename));
                    } catch (Exception e) {
                        message = "ERROR : " + e.getMessage();
                        
                    }
                }
            }
            
            
        }
        // These four context entries are set whether or not an action ran, so the form always has
        // packager and channel choices.
        context.put("message",message);
        context.put("servicedef",sDef);
        context.put("packagerdefs",getPackagers());
        context.put("channeldefs",getChannels());
    }
    
    /**
     * Lists packagers as name and description pairs. A name is the file name up to its last dot,
     * so "a.b.xml" becomes "a.b". The description is the matching .desc file read as UTF-8, with
     * its lines joined by spaces: "x\ny" becomes "x y ".
     */
    public PackagerDef [] getPackagers() {
        File dir = new File("cfg/isotest/packagers");
        
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml");
            }
        };
        
        String[] children = dir.list(filter);
        // A missing directory gives an empty array instead of a null from File.list.
        if (children == null)
            children = new String[0];
        
        PackagerDef []lists = new PackagerDef[children.length];
        System.out.println(children.toString());
        for (int i = 0; i < children.length; i++) {
            String tmpfname = children[i];
            tmpfname = tmpfname.substring(0, tmpfname.lastIndexOf('.'));
            
            StringBuilder text  = new StringBuilder();
            
            String NL = System.getProperty("line.separator");
            System.out.println("cfg/isotest/packagers/"+tmpfname+".desc");
            File descFile = new File("cfg/isotest/packagers/"+tmpfname+".desc");
            String desc = "";
            // A missing or unreadable .desc leaves desc empty, but the packager is still listed.
            // Unlike ConfigDef.getConfigDefList, no entry here is ever null.
            try{
                    Scanner scanner = new Scanner(descFile,"UTF-8");
                    try
                    {
                        while (scanner.hasNextLine()){
                            text.append(scanner.nextLine() + " ");
                            
                        }
                        desc = text.toString();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    } finally {
                        scanner.close();
                    }
                } catch (Exception e) {
                    System.out.println(e);                    
                }
            lists[i] = new PackagerDef(tmpfname,desc);
            
            
        }
        return lists;
    }
    
    /**
     * Works the same way as getPackagers, but for .bsh channel scripts in the channels directory,
     * producing ChannelDef entries.
     */
    public ChannelDef[] getChannels() {
        File dir = new File("cfg/isotest/channels");
        
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".bsh");
            }
        };
        
        String[] children = dir.list(filter);
        if (children == null)
            children = new String[0];
        
        ChannelDef []lists = new ChannelDef[children.length];
        System.out.println(children.toString());
        for (int i = 0; i < children.length; i++) {
            String tmpfname = children[i];
            tmpfname = tmpfname.substring(0, tmpfname.lastIndexOf('.'));
            
            StringBuilder text  = new StringBuilder();
            
            String NL = System.getProperty("line.separator");
            System.out.println("cfg/isotest/channels/"+tmpfname+".desc");
            File descFile = new File("cfg/isotest/channels/"+tmpfname+".desc");
            String desc = "";
            try{
                    Scanner scanner = new Scanner(descFile,"UTF-8");
                    try
                    {
                        while (scanner.hasNextLine()){
                            text.append(scanner.nextLine() + " ");
                            
                        }
                        desc = text.toString();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    } finally {
                        scanner.close();
                    }
                } catch (Exception e) {
                    System.out.println(e);                    
                }
            lists[i] = new ChannelDef(tmpfname,desc);
            
            
        }
        return lists;
    }
    
}
