/*
 * Shows the tail of a service's log file on a page. It reads log/<servicename>.log and puts its
 * last 6000 characters into the context as "message".
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class ShowLog extends ActionSupport {
    
    public static String logPath = "log/";
    
    @Override
    public void execute (JPublishContext context, Configuration cfg) {
        System.out.println("SHOWING LOG  MESSAGE");
        String action = "";
        String message = "";
        
        HttpServletRequest request = context.getRequest();
        action = request.getParameter("action");
        String logname = request.getParameter("servicename");
        System.out.println("LOG Query String " + request.getQueryString());
        
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator");
        // only the bare file name is used so the request cannot leave the log directory
        String safeLogname = logname == null ? null : new File(logname).getName();
        // When the servicename parameter is missing, string concatenation makes the path
        // log/null.log.
        File file = new File(logPath+safeLogname+".log");
        
        // A missing or unreadable file is only printed, which leaves the message empty.
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            
            while (scanner.hasNextLine()){
                text.append(scanner.nextLine() + NL);
            }
        }catch (IOException e){
            System.out.println(e.getMessage());
        }
        
        String messageLog = text.toString();
        // Keeps at most the last 6000 characters. For example, a 10000-character log is cut from
        // offset 4000, and a shorter log is kept whole.
        int i= 6000;
        if (messageLog.length()<i)
            i = messageLog.length();
        messageLog = messageLog.substring(messageLog.length()-i, messageLog.length());
        context.put("message", messageLog);
        
    }
    
    
    
}
