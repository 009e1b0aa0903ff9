/*
 * Loads, lists, saves and deletes text configurations for three kinds of test setup (ISO messages,
 * channels and packagers), each stored as a body file plus a matching description file. The type
 * string picks a directory and body extension through getConfigDir and getConfigEXT. Every path is
 * built as directory + name + extension and checked with isWithinDir before it is read, written or
 * deleted. The template constructor fills a new instance from fixed template files instead. The
 * web actions build instances from these static methods and pass them to pages.
 */
package org.jpos.ee.action.isotest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Scanner;

public class ConfigDef  {
    
    /**
     * Type keys used by getConfigDir, getConfigEXT and the template constructor; they are compared
     * exactly and case-sensitively.
     */
    public static final String ISOMSG = "ISOMSG";
    public static final String CHANNEL = "CHANNEL";
    public static final String PACKAGER = "PACKAGER";
    
    
    public String getConfigType() {
        return configType;
    }
    
    public void setConfigType(String configType) {
        this.configType = configType;
    }
    
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    
    public String getDesc() {
        return desc;
    }
    
    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public String getConfigName() {
        return configName;
    }
    
    public void setConfigName(String configName) {
        this.configName = configName;
    }
    
    /**
     * Public fields that default to empty strings; save and the static lookups build file paths
     * straight from configType and configName.
     */
    public String configType = "";
    /**
     * Relative paths resolve against the process working directory. Each type pairs one directory
     * with one body extension. The description file always uses descEXT in that same directory.
     */
    public static final String messageDir = "cfg/isotest/isomsg/";
    public static final String packagerDir = "cfg/isotest/packagers/";
    public static final String channelDir = "cfg/isotest/channels/";
    public static final String isomsgEXT = ".msg";
    public static final String channelEXT = ".bsh";
    public static final String packagerEXT = ".xml";
    public static final String descEXT = ".desc";
    public String content = "";
    public String desc = "";
    public String configName = "";
    
    
    public ConfigDef() {
    }
    
    public ConfigDef(String configName,String content,String desc,String configType) {
        this.configName = configName;
        this.content    = content;
        this.desc    = desc;
        this.configType = configType;
    }
    
    /**
     * Reads both files for one name and type. For example, name "a" with type CHANNEL reads
     * cfg/isotest/channels/a.bsh and cfg/isotest/channels/a.desc. A missing body file gives
     * "Config Doesn't Exist". A missing or unreadable description gives "Unable to read desc
     * file", so a body file without a .desc can never be loaded.
     */
    public static ConfigDef getConfigDef(String configName,String configType) throws Exception {
        String configDir = getConfigDir(configType);
        String configEXT = getConfigEXT(configType);
        File configFile = new File(configDir+configName+configEXT);
        File descFile = new File(configDir+configName+descEXT);
        
        // A name such as "../x" that resolves outside the type directory is rejected here, before
        // any file is touched.
        if (!isWithinDir(configDir, configFile) || !isWithinDir(configDir, descFile))
            throw new ConfigException("Invalid config name");
        
        if (!configFile.exists())
            throw new ConfigException("Config Doesn't Exist");
        
        
        // Each line is appended with "\n" after Scanner strips its separator, so CRLF files come
        // back with LF endings and any non-empty file ends in a newline.
        StringBuffer text     = new StringBuffer();
        String       content  = "";
        String       desc  = "";
        
        try
        {
            Scanner scanner = null;
            try
            {
                
                scanner = new Scanner(configFile,"UTF-8");
                while (scanner.hasNextLine()){
                    text.append(scanner.nextLine() + "\n");
                    
                }
                content = text.toString();
                scanner.close();
                
            } catch (Exception e) {
                throw new ConfigException("Unable to read content file :"+configFile.getName());
                
            } finally {
                try {
                    scanner.close();
                } catch (Exception e) {System.out.println("SCANNER : " + e.getMessage());}
            }
            try
            {
                
                text     = new StringBuffer();
                scanner = new Scanner(descFile,"UTF-8");
                while (scanner.hasNextLine()){
                    text.append(scanner.nextLine() + "\n");
                    
                }
                desc = text.toString();
                
                scanner.close();
                
            } catch (Exception e) {
                throw new ConfigException("Unable to read desc file :"+descFile.getName());
                
            } finally {
                try {
                    scanner.close();
                } catch (Exception e) {System.out.println("SCANNER : " + e.getMessage());}
            }
        } catch (ConfigException e) {
            throw e;
        }
        
        ConfigDef cDef = new ConfigDef(configName,content,desc,configType);
        configFile.setWritable(true);
        return cDef;
    }
    
    /**
     * Returns one slot per body file in the type's directory, named by stripping the extension.
     * Slots whose getConfigDef call throws stay null, so callers must expect null entries.
     */
    public static ConfigDef[] getConfigDefList(String configType) {
        String configDir = getConfigDir(configType);
        String configEXT = getConfigEXT(configType);
        File dir = new File(configDir);
        
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.endsWith(configEXT));
            }
        };
        
        String [] children = dir.list(filter);
        // A missing or unreadable directory makes File.list return null; it is treated as an empty
        // listing.
        if (children == null)
            children = new String[0];
        System.out.println("DIR LIST LENGTH : " + children.length);
        ConfigDef lists[] = new ConfigDef[children.length];
        
        System.out.println(children.toString());
        System.out.println("SERVICE NUM :" + children.length);
        for (int i = 0; i < children.length; i++) {
            try {
                String tmpfname = children[i];
                // The extension is removed by length, so "a.b.msg" with ".msg" yields "a.b".
                tmpfname = tmpfname.substring(0, tmpfname.length() - configEXT.length());
                lists[i] =  getConfigDef(tmpfname,configType);
            } catch (Exception e) {
                System.out.println("Exception "+ e.getMessage());
            }
        }
        
        return lists;
    }
    
    public static void deleteConfigDef(ConfigDef configDef) {
        deleteConfigDef(configDef.configName,configDef.configType);
    }
    
    /**
     * Removes the body and description files for a name. A name that resolves outside the
     * directory makes the call return quietly, and a file that is already absent raises nothing.
     */
    public static void deleteConfigDef(String configName,String configType) {
        String configDir = getConfigDir(configType);
        String configEXT = getConfigEXT(configType);
        File f1 = new File(configDir+configName+configEXT);
        File f2 = new File(configDir+configName+descEXT);
        if (!isWithinDir(configDir, f1) || !isWithinDir(configDir, f2))
            return;
        f1.delete();
        f2.delete();
    }
    
    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. Any
     * IOException counts as outside.
     */
    private static boolean isWithinDir(String configDir, File file) {
        try {
            String base = new File(configDir).getCanonicalPath();
            // Adding the separator stops a sibling such as "cfg/isotest/isomsg-x/f" from matching
            // the base "cfg/isotest/isomsg". It also rejects the base directory itself.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Overwrites the body file, then the description file, both as UTF-8, at the paths
     * getConfigDef reads. Any write failure becomes ConfigException "Fail writing". If the
     * description write fails, the body already written stays on disk.
     */
    public void save() throws ConfigException {
        
        String configDir = getConfigDir(configType);
        String configEXT = getConfigEXT(configType);
        File f1 = new File(configDir+configName+configEXT);
        File f2 = new File(configDir+configName+descEXT);
        if (!isWithinDir(configDir, f1) || !isWithinDir(configDir, f2))
            throw new ConfigException("Invalid config name");
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(f1), "UTF-8");
            out.write(content);
            out.close();
            
            
            out = new OutputStreamWriter(new FileOutputStream(f2), "UTF-8");
            
            out.write(desc);
        } catch (Exception e){
            throw new ConfigException("Fail writing");
        } finally {
            try {
                out.close();
            } catch (Exception e){};
        }
        
    }
    
    public void delete() {
    }
    
    /**
     * Null or unknown types fall back to the ISO message directory, and getConfigEXT falls back to
     * ".msg" in the same way, so both stay consistent.
     */
    public static String getConfigDir(String configType) {
        if (ISOMSG.equals(configType)) {
            return messageDir;
        } else if(CHANNEL.equals(configType)) {
            return channelDir;
        }else if(PACKAGER.equals(configType)) {
            return packagerDir;
        } else {
            return messageDir;
        }
    }
    
    public static String getConfigEXT(String configType) {
        if (ISOMSG.equals(configType)) {
            return isomsgEXT;
        } else if(CHANNEL.equals(configType)) {
            return channelEXT;
        }else if(PACKAGER.equals(configType)) {
            return packagerEXT;
        } else {
            return isomsgEXT;
        }
    }
    
    /**
     * Builds an unsaved instance with an empty name, filled from the type's template and the
     * shared description template.
     */
    public ConfigDef(String configType) {
        String templateFile = "";
        String templateDescFile = "cfg/isotest/templates/desc.tpl";
        // configType must not be null, because equals is called on it. Unlike getConfigDir, any
        // type other than ISOMSG or CHANNEL gets the packager template.
        if (configType.equals(ISOMSG)) {
            templateFile = "cfg/isotest/templates/isomsg.tpl";
        } else if(configType.equals(CHANNEL)) {
            templateFile = "cfg/isotest/templates/channel.tpl";
        }else{
            templateFile = "cfg/isotest/templates/packager.tpl";
        }
        
        
        this.content = getFiletoString(templateFile);
        this.desc = getFiletoString(templateDescFile);
        this.configName = "";
        this.configType = configType;
        
        
    }
    
    /**
     * Reads a file as UTF-8 with each line ending in "\n", the same way getConfigDef does.
     */
    public String getFiletoString(String filename) {
        StringBuilder text  = new StringBuilder();
        String path = filename;
        File file = new File(path);
        String content="";
        Scanner scanner = null;
        try{
            scanner = new Scanner(file,"UTF-8");
            while (scanner.hasNextLine()){
                text.append(scanner.nextLine() + "\n");
                
            }
            content = text.toString();
        }catch(Exception e){
            content = "";
        }finally{
            try {
                scanner.close();
            } catch (Exception e) {System.out.println("SCANNER : " + e.getMessage());}
        }
        return content;
        
    }
    
}
