/*
 * Reports every defined service as one flat string for the page. The string holds, in listing
 * order, each loaded service's name and info, each followed by ";", and skips services that fail
 * to load.
 */
package org.jpos.ee.action.isotest;

import com.anthonyeden.lib.config.Configuration;

import java.io.File;
import java.io.FilenameFilter;

import org.jpos.ee.action.ActionSupport;
import org.jpublish.JPublishContext;

public class ListServiceInfo extends ActionSupport {
    
    public void execute (JPublishContext context, Configuration cfg) {
        String message = "";
        ServiceDef [] slist = getServices();
        for (int i = 0; i < slist.length; i++) {
            if (slist[i] == null)
                continue;
            System.out.println("LIST SERVICE LENGTH : "+ slist.length);
            // Two services "a" and "b" with infos I1 and I2 give "a;I1;b;I2;". The values are not
            // escaped, so a ";" inside a name or info would shift the fields.
            message += (slist[i].getServiceName() + ";" + slist[i].getInfo()+";");
        }
        context.put("message",message);
        
    }
    
    /**
     * Same listing as ListService.getServices: one slot per .def file, null when loading fails,
     * and empty when the directory is missing.
     */
    public ServiceDef[] getServices() {
        File dir = new File("cfg/isotest/servicedef/");
        
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".def");
            }
        };
        
        String[] children = dir.list(filter);
        if (children == null)
            children = new String[0];
        System.out.println("DIR LIST LENGTH : "+children.length);
        ServiceDef []lists = new ServiceDef[children.length];
        System.out.println(children.toString());
        System.out.println("SERVICE NUM :" + children.length);
        for (int i = 0; i< children.length; i++) {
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
