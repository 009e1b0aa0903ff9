/*
 * Holds a packager's name and its description text, as gathered by CreateService.getPackagers for
 * the service form.
 */
package org.jpos.ee.action.isotest;

public class PackagerDef {
    String packagername;
    String packagerdesc;
    
    public String getPackagername() {
        return packagername;
    }
    
    public void setPackagername(String packagername) {
        this.packagername = packagername;
    }
    
    public String getPackagerdesc() {
        return packagerdesc;
    }
    
    public void setPackagerdesc(String packagerdesc) {
        this.packagerdesc = packagerdesc;
    }
    
    
    
    
    /**
     * Both values are stored as given; the description may be empty when the .desc file is
     * missing.
     */
    public PackagerDef(String packagername,String packagerdesc) {
        this.packagername = packagername;
        this.packagerdesc = packagerdesc;
    }
}
