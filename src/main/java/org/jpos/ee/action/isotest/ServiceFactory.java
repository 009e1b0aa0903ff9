/*
 * Generates, reads and removes file-based service definitions for test servers and client
 * channels, driven by HTTP request parameters. A create request first removes any earlier
 * definition of the same name and validates the parameters. It then fills placeholder tokens in a
 * template from cfg/isotest/templates/ and writes the result to cfg/isotest/servicedef/<name>.def,
 * with support files in the support/ subfolder: a log definition, a .bsh script and, for clients,
 * a mux definition. Reading works the other way: the .def file is parsed as XML, and its root tag
 * picks the server or client parser that rebuilds a ServiceDef. Each method that builds a file
 * path from a service name first checks the name with checkServiceName.
 */
package org.jpos.ee.action.isotest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.apache.commons.text.StringEscapeUtils.escapeXml10;

import org.jpos.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServiceFactory {
    
    /**
     * Names of the HTTP request parameters read by the request-based create methods. A servicetype
     * value of SERVER, in any letter case, selects the server path in createService.
     */
    static final String servicename_param = "servicename";
    static final String servicetype_param = "servicetype"; //SERVER or CLIENT
    static final String channel_param = "channel";
    static final String packager_param = "packager";
    static final String port_param = "port";
    static final String channeltype_param = "channeltype";
    static final String destAddr_param = "destip";
    static final String incomingURL_param = "incomingURL";
    
    /**
     * These are relative paths, so java.io.File resolves them against the process working
     * directory. Templates are read from templatePath; generated files go under servicePath.
     */
    static final String templatePath = "cfg/isotest/templates/";
    static final String deployPath = "deploy/";
    static final String serverTemplate = "createserver.tpl";
    static final String customserverTemplate = "createserver_custom.tpl";
    /**
     * Main definitions are written as servicePath/<name>.def. Support files (<name>-log.def,
     * <name>.bsh and <name>-mux.def) go in servicePath plus serviceSupportDir.
     */
    static final String servicePath = "cfg/isotest/servicedef/";
    static final String serviceSupportDir = "support/";
    static final String serverScriptTemplate = "serverdefaultscript.bsh";
    static final String logTemplate = "logTemplate.tpl";
    static final String clientTemplate = "createclient.tpl";
    static final String clientcustomTemplate = "createclientcustom.tpl";
    static final String clientTemplateMux = "createclient_mux.tpl";
    
    static final String logName = "Q2";
    /**
     * jPOS logger obtained with log name Q2 and realm ServiceFactory; it is shared by all static
     * methods.
     */
    static Log log = Log.getLog(logName, "ServiceFactory");
    
    public ServiceFactory() {
    }
    
    /**
     * Entry point for a create request. It removes any existing definition of the same name, then
     * hands the request to the server or client builder.
     */
    public static ServiceDef createService (HttpServletRequest request) throws Exception {
        String servicename = request.getParameter(servicename_param);
        String servicetype = request.getParameter(servicetype_param); //SERVER or CLIENT
        
        // deleteService throws when no definition exists yet, so the empty catch lets a brand-new
        // name go ahead. For an existing name, the old files are removed before the new ones are
        // written.
        try {
            deleteService(servicename);
        } catch (Exception e) {
        }
        
        // A null or any other value than SERVER, including CLIENT, takes the client path.
        if ("SERVER".equalsIgnoreCase(servicetype))
            return createServer(request);
        else
            return createClient(request);
        
        
    }
    
    /**
     * Pulls the server parameters from the request and rejects a missing one with a plain
     * Exception, before any file is touched.
     */
    public static ServiceDef createServer(HttpServletRequest request)  throws Exception
    {
        
        log.info("Creating Server Service");
        
        String servicename = request.getParameter(servicename_param);
        if (servicename == null)
            throw new Exception("Invalid ServiceName");
        String servicetype = request.getParameter(servicetype_param); //SERVER or CLIENT
        String channel = request.getParameter(channel_param);
        if (channel == null)
            throw new Exception("Invalid ChannelName");
        String packager = request.getParameter(packager_param);
        if (packager == null)
            throw new Exception("Invalid PackagerName");
        String port = request.getParameter(port_param.trim());
        // The port goes through Integer.parseInt and back to text, so "08000" becomes "8000". A
        // missing, blank or non-numeric value such as "abc" or " 8000" ends in "Invalid
        // PortNumber".
        try {
            int tmp_port = Integer.parseInt(port);
            port = (new Integer(tmp_port)).toString();
        } catch (Exception e) {
            throw new Exception("Invalid PortNumber");
        }
        String channeltype = request.getParameter(channeltype_param);
        if (channeltype == null)
            throw new Exception("Invalid ChannelType");
        String incomingURL = request.getParameter(incomingURL_param);
        if (incomingURL == null)
            throw new Exception("Invalid IncomingURL");
        
        // Delegates to the string overload, which does the template filling and file writing.
        return createServer (servicename, servicetype, channel, packager, port, channeltype, incomingURL);
    }
    
    /**
     * Client counterpart of the request reader. It also requires servicetype and the destination
     * address (parameter destip) before building the client files.
     */
    public static ServiceDef createClient(HttpServletRequest request) throws Exception
    {
        String servicename = request.getParameter(servicename_param);
        if (servicename == null)
            throw new Exception("Invalid ServiceName");
        
        String servicetype = request.getParameter(servicetype_param); //SERVER or CLIENT
        if (servicetype == null)
            throw new Exception("Invalid ServiceType");
        
        String channel = request.getParameter(channel_param);
        if (channel == null)
            throw new Exception("Invalid ChannelName");
        
        String packager = request.getParameter(packager_param);
        if (packager == null)
            throw new Exception("Invalid PackagerName");
        
        // Same port normalisation as for servers: the value is parsed and re-rendered as plain
        // decimal digits, or rejected.
        String port = request.getParameter(port_param.trim());
        try {
            int tmp_port = Integer.parseInt(port);
            port = (new Integer(tmp_port)).toString();
        } catch (Exception e) {
            throw new Exception("Invalid PortNumber");
        }
        if (port == null)
            throw new Exception("Invalid PortNumber");
        
        String channeltype = request.getParameter(channeltype_param);
        if (channeltype == null)
            throw new Exception("Invalid ChannelType");
        String destAddr= request.getParameter(destAddr_param);
        if (destAddr == null)
            throw new Exception("Invalid DestAddr");
        String incomingURL= request.getParameter(incomingURL_param);
        if (incomingURL == null)
            throw new Exception("Invalid IncomingURL");
        
        return createClient (servicename, servicetype, channel, packager, port, channeltype, destAddr, incomingURL);
    }
    
    /**
     * Builds a server definition from its parts. It writes <name>.def from the server template,
     * then the support script and log definition, and returns a ServiceDef that mirrors the
     * inputs.
     */
    public static ServiceDef createServer (String servicename, String servicetype, String channel, String packager, String port, String channeltype, String incomingURL)
    throws ServiceException{
        
        log.info("1");
        // An empty name is rejected here. checkServiceName then rejects any name that carries a
        // directory component.
        if (servicename.length() < 1)
            throw new ServiceException (ServiceException.parametersError, "Invalid ServiceName");
        checkServiceName(servicename);
        
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator");
        File file = new File(templatePath+serverTemplate);
        
        // A channel type of CUSTOM, in any letter case, switches to the custom server template;
        // any other value uses the default one.
        if (channeltype.toUpperCase().equals("CUSTOM"))
            file = new File(templatePath+customserverTemplate);
        
        Scanner scanner = null;
        
        log.info("2");
        // The template is read line by line and rejoined with the platform line separator. A
        // missing template gives a FileNotFoundException, which is reported as fileIOError.
        try {
            scanner = new Scanner(file, "UTF-8");
            while (scanner.hasNextLine()){
                text.append(scanner.nextLine() + NL);
            }
        } catch (IOException e){
            throw new ServiceException(ServiceException.fileIOError, "Unable to read from Template File");
        } finally {
            if (scanner != null)
                scanner.close();
        }
        
        log.info("2a");
        String text_tmp = text.toString();
        
        log.info("2a1");
        // Each placeholder is replaced at every occurrence. Values are XML 1.0-escaped, so
        // characters such as < or & in user input stay valid inside the generated XML.
        text_tmp = text_tmp.replace("<servicename>", escapeXml10(servicename));
        log.info("2a2");
        text_tmp = text_tmp.replace("<servicetype>", escapeXml10(servicetype));
        log.info("2a3");
        // The port goes in unescaped; the request-based caller has already reduced it to decimal
        // digits.
        text_tmp = text_tmp.replace("<port>", port);
        log.info("2a4");
        text_tmp = text_tmp.replace("<channel>", escapeXml10(channel));
        log.info("2a5");
        text_tmp = text_tmp.replace("<packager>", escapeXml10(packager));
        log.info("2a6");
        text_tmp = text_tmp.replace("<incomingURL>", escapeXml10(incomingURL));
        
        log.info("2b");
        // FileOutputStream truncates an existing file, so a definition with the same name is
        // overwritten.
        String fFileName = servicePath+servicename+".def";
        log.info("3");
        File file2 = new File(fFileName);
        if (file2.exists()){
        }
        
        Writer out = null;
        try{
            out = new OutputStreamWriter(new FileOutputStream(fFileName), "UTF-8");
            out.write(text_tmp);
        } catch (IOException e){
            throw new ServiceException (ServiceException.fileIOError, "Unable to write to output def file");
        } finally {
            try{
                out.close();
            } catch (Exception e) {
            }
        }
        
        // Support files are written after the main definition. If one fails, the .def file already
        // written stays on disk, and the error message is folded into a fileIOError
        // ServiceException.
        try{
            createServerScript(servicename, incomingURL);
            createServerLog(servicename);
        } catch (Exception e){
            throw new ServiceException (ServiceException.fileIOError, e.getMessage()+" : Unable to generate supporting template files");
        }
        
        log.info("4");
        // Servers have no destination address, so an empty string is stored. The port text is
        // parsed back into an int.
        ServiceDef sDef = new ServiceDef(servicename, servicetype, "", Integer.parseInt(port), channel, packager, incomingURL, channeltype);
        return sDef;
    }
    
    /**
     * Writes support/<name>-log.def from the log template, with the service name XML-escaped into
     * the <servicename> placeholder.
     */
    public static void createServerLog (String servicename) throws Exception{
        if (servicename.length() <1){
            throw new Exception ("ServerLog Creation : Invalid ServiceName");
        }
        checkServiceName(servicename);
        
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator");
        File file = new File(templatePath+logTemplate);
        // The Scanner is opened outside the try, so a missing template propagates to the caller as
        // FileNotFoundException rather than being printed.
        Scanner scanner = new Scanner(file, "UTF-8");
        try{
            while (scanner.hasNextLine()){
                text.append(scanner.nextLine() + NL);
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }finally{
            scanner.close();
        }
        String text_tmp = text.toString();
        text_tmp = text_tmp.replace("<servicename>", escapeXml10(servicename));
        
        String fFileName = servicePath+serviceSupportDir+servicename+"-log.def";
        File file2 = new File(fFileName);
        if (file2.exists()){
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(fFileName), "UTF-8");
        try{
            out.write(text_tmp);
        } finally {
            out.close();
        }
        
    }
    
    /**
     * Writes support/<name>.bsh from the default server script template. The name is substituted
     * without XML escaping because the output is a script, not XML.
     */
    public static void createServerScript (String servicename, String incomingURL) throws Exception{
        if (servicename.length() <1){
            throw new Exception ("ServerScript Creation : Invalid ServiceName");
        }
        checkServiceName(servicename);
        
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator");
        File file = new File(templatePath+serverScriptTemplate);
        Scanner scanner = new Scanner(file, "UTF-8");
        try{
            while (scanner.hasNextLine()){
                text.append(scanner.nextLine() + NL);
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }finally{
            scanner.close();
        }
        String text_tmp = text.toString();
        text_tmp = text_tmp.replace("<servicename>", servicename);
      
               
        
        String fFileName = servicePath+serviceSupportDir+servicename+".bsh";
        File file2 = new File(fFileName);
        if (file2.exists()){
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(fFileName), "UTF-8");
        try{
            out.write(text_tmp);
        } finally {
            out.close();
        }
        
    }
    
    
    
    /**
     * Loads servicePath/<name>.def, parses it as XML and converts it with parseToService. A
     * missing file gives ServiceNotFound; any read, parse or conversion failure is reported as
     * UnabletoRead with the underlying message.
     */
    public static ServiceDef getServiceDef (String serviceName) throws ServiceException{
        
        checkServiceName(serviceName);
        File f = new File(servicePath+serviceName+".def");
        if (!f.exists())
            throw new ServiceException (ServiceException.ServiceNotFound, "Service Doesn't Exist");
        
        StringBuffer text = new StringBuffer();
        String desc = "";
        ServiceDef sDef;
        
        try {
            
            Scanner scanner = null;
            try {
                scanner = new Scanner(f, "UTF-8");
                // The file is read fully into memory with "\n" line endings before parsing.
                while (scanner.hasNextLine())
                    text.append(scanner.nextLine()+"\n");
                desc = text.toString();
                scanner.close();
            } catch (Exception e){
                throw new ServiceException(ServiceException.UnabletoRead, e.getMessage());
            } finally {
                System.out.println("============= CLOSING SCANNER ==========");
                // The scanner is closed again here, so a failure during reading still releases it;
                // the second close after a normal read is caught and only printed.
                try {scanner.close();} catch (Exception e) {System.out.println("SCANER : " + e.getMessage());}
            }
            
            // The parser reads from the in-memory string, so the file itself is no longer held
            // open while it is parsed.
            StringReader reader = new StringReader(desc);
            InputSource source = new InputSource(reader);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs out of the definition parse
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            System.out.println("READ DEFINITION : \n" + desc);
            
            org.w3c.dom.Document dom = db.parse(source);
            sDef = parseToService (dom);
        } catch (Exception e) {
            throw new ServiceException(ServiceException.UnabletoRead, e.getMessage());
        }
        
        // Grants the owner write permission on the definition file before the parsed result is
        // returned.
        f.setWritable(true);
        return sDef;
    }
    
    
      /**
       * Dispatches on the root tag: "server" goes to the server parser and "channel-adaptor" to
       * the client parser. Any other root yields an empty ServiceDef from the default constructor.
       */
      public static ServiceDef parseToService (org.w3c.dom.Document dom) {
        int srvT = 1;
        ServiceDef sDef = new ServiceDef();
        
        Element root = dom.getDocumentElement();
        String rootname = root.getTagName();
        if (rootname.equals("server")){
            sDef = parseServerDef(dom);
           
        } else if (rootname.equals("channel-adaptor")){
            sDef = parseClientDef(dom);
            
        }
        
        return sDef;
        
    }
    
      
      /**
       * Rebuilds a server ServiceDef. The name comes from the root's name attribute, the port from
       * a nested attr element, the channel and packager from the first channel element, and the
       * incoming URL from the request-listener's targeturl property.
       */
      public static ServiceDef parseServerDef (org.w3c.dom.Document dom) {
        ServiceDef sDef = new ServiceDef();
        sDef.setServiceType("Server");
        
        Element root = dom.getDocumentElement();
        sDef.setServiceName(root.getAttribute("name"));
        
        System.out.println("SERVER SERVICE NAME : " + sDef.getServiceName());
        
        // getElementsByTagName searches all descendants. When several attr elements are named
        // port, the last one wins. Its text is trimmed before parsing, and a non-numeric value
        // throws NumberFormatException.
        NodeList n2 = root.getElementsByTagName("attr");
        System.out.println("N2 LEngth "+n2.getLength());
        
        for (int i=0;i<n2.getLength(); i++){
            Element tEL = (Element) n2.item(i);
            if (tEL.getAttribute("name").equals("port")){
                sDef.setPort(Integer.parseInt(tEL.getFirstChild().getNodeValue().trim()));
            }
        }
        
        
        NodeList nl = root.getElementsByTagName("channel");
        Element el = null;
        // Only the first channel element is used. With none, el stays null, the following
        // getAttribute throws NullPointerException, and getServiceDef reports that as
        // UnabletoRead.
        if (nl != null && nl.getLength() > 0)
            el = (Element) nl.item(0);
        
        // extract channel name and packager name
        
        String chanClass = el.getAttribute("class");
       
        
         
        // A channel class of HarBSHChannel marks a custom channel: the channel and packager names
        // are then taken from the base names of their config file paths.
        if (chanClass.equals("org.jpos.ee.action.isotest.HarBSHChannel")){
            sDef.setChannelType("Custom");
            NodeList nl2 = el.getElementsByTagName("property");
            for (int i=0;i<nl2.getLength(); i++){
                Element tmp1 = (Element) nl2.item(i);
                if (tmp1.getAttribute("name").equals("channel-config")){
                    sDef.setServiceChannel(parseValueFromPath(tmp1.getAttribute("value")));
                    
                }
                if (tmp1.getAttribute("name").equals("packager-config")){
                    sDef.setServicePackager(parseValueFromPath(tmp1.getAttribute("value")));
                }
            }
            
        } else {
              // For any other channel class, the channel name is the last dotted segment of the
              // class. For example, org.jpos.iso.channel.ASCIIChannel gives ASCIIChannel.
              sDef.setChannelType("JPOSDefault");
            
              sDef.setServiceChannel(parseValueFromPackage(chanClass)); 
            
              NodeList nl2 = el.getElementsByTagName("property");
            for (int i=0;i<nl2.getLength(); i++){
                Element tmp1 = (Element) nl2.item(i);
                if (tmp1.getAttribute("name").equals("packager-config")){
                    sDef.setServicePackager(parseValueFromPath(tmp1.getAttribute("value")));
                }
            }
        }
        
          //extract request listener parameter
        NodeList nl2 = root.getElementsByTagName("request-listener");
        Element el2 = null;
        // The first request-listener supplies the incoming URL. If a server definition has none,
        // el2 is null and the lookup below throws NullPointerException.
        if (nl2 != null && nl2.getLength()>0)
            el2 = (Element) nl2.item(0);
        
        NodeList nl3= el2.getElementsByTagName("property");
        for (int i=0; i<nl3.getLength(); i++){
            Element tmp1 = (Element) nl3.item(i);
            if (tmp1.getAttribute("name").equals("targeturl")){
                sDef.setIncomingURL(tmp1.getAttribute("value"));
            }
                   
        }
        return sDef;
    }
      
        /**
         * Rebuilds a client ServiceDef from a channel-adaptor document. The host, port, channel
         * and packager come from the channel's properties. In the default branch, the incoming URL
         * is read from the separate mux definition. The channel type is not set in either branch.
         */
        public static ServiceDef parseClientDef (org.w3c.dom.Document dom) {
        ServiceDef sDef = new ServiceDef();
        sDef.setServiceType("Client");
       
        
        Element root = dom.getDocumentElement();
        // The service name is the text before the first hyphen of the root name. For example, an
        // adaptor named "acq-channel" yields "acq".
        sDef.setServiceName(root.getAttribute("name").split("-")[0]);
        
        NodeList nl = root.getElementsByTagName("channel");
        Element el = null;
        if (nl != null && nl.getLength() > 0)
            el = (Element) nl.item(0);
        
        String chanClass = el.getAttribute("class");
        
        // The custom branch reads the channel and packager from config paths, plus host and port.
        // It does not look up an incoming URL.
        if (chanClass.equals("org.jpos.ee.action.isotest.HarBSHChannel")){
            
             NodeList nl2 = el.getElementsByTagName("property");
            for (int i=0;i<nl2.getLength(); i++){
                Element tmp1 = (Element) nl2.item(i);
                if (tmp1.getAttribute("name").equals("channel-config")){
                    sDef.setServiceChannel(parseValueFromPath(tmp1.getAttribute("value")));
                    
                }
                if (tmp1.getAttribute("name").equals("packager-config")){
                    sDef.setServicePackager(parseValueFromPath(tmp1.getAttribute("value")));
                }
                
                if (tmp1.getAttribute("name").equals("host")){
                    sDef.setDestAddr(tmp1.getAttribute("value"));
                }
                
                if (tmp1.getAttribute("name").equals("port")){
                    // new Integer parses the attribute as decimal, and a non-numeric port throws
                    // NumberFormatException.
                    sDef.setPort(new Integer(tmp1.getAttribute("value")));
                }
            }
           
            
        } else {
               sDef.setServiceChannel(parseValueFromPackage(chanClass));  
             
            NodeList nl2 = el.getElementsByTagName("property");
            for (int i=0;i<nl2.getLength(); i++){
                Element tmp1 = (Element) nl2.item(i);
                if (tmp1.getAttribute("name").equals("packager-config")){
                    sDef.setServicePackager(parseValueFromPath(tmp1.getAttribute("value")));
                }
                
                if (tmp1.getAttribute("name").equals("host")){
                    sDef.setDestAddr(tmp1.getAttribute("value"));
                }
                
                if (tmp1.getAttribute("name").equals("port")){
                    sDef.setPort(new Integer(tmp1.getAttribute("value")));
                }
                
                // This lookup sits inside the property loop, so it runs once per property.
                // Failures, such as a missing mux file, are ignored and leave the incoming URL
                // unset.
                try{
                    sDef.setIncomingURL(getClientIncomingURL(sDef.getServiceName()));
                }catch (Exception e){
                    
                }
            }
            
         
            
            
        }
        
      
        return sDef;
        
        }
        
        /**
         * Reads support/<name>-mux.def and returns the targeturl property of its first
         * request-listener. It gives ServiceNotFound when the file is absent and UnabletoRead for
         * read or parse failures.
         */
        public static String getClientIncomingURL (String serviceName) throws ServiceException{
       
        checkServiceName(serviceName);
        File f = new File(servicePath+serviceSupportDir+serviceName+"-mux.def");
        if (!f.exists())
            throw new ServiceException (ServiceException.ServiceNotFound, "Service Doesn't Exist");
        
        StringBuffer text = new StringBuffer();
        String desc = "";
        String returnVar = "";
        
        try {
            
            // The Scanner is created inside the outer try, so even a failure to open the file
            // becomes an UnabletoRead ServiceException.
            Scanner scanner = new Scanner(f, "UTF-8");
            
            try {
                while (scanner.hasNextLine())
                    text.append(scanner.nextLine()+"\n");
                desc = text.toString();
            } catch (Exception e){
                throw new ServiceException(ServiceException.UnabletoRead, e.getMessage());
            }finally{
                scanner.close();
            }
            
            StringReader reader = new StringReader(desc);
            InputSource source = new InputSource(reader);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs out of the definition parse
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            System.out.println("READ DEFINITION : \n" + desc);
            
            org.w3c.dom.Document dom = db.parse(source);
            
            Element root = dom.getDocumentElement();
            
         
            
            NodeList nl = root.getElementsByTagName("request-listener");
            Element el = null;
            if (nl != null && nl.getLength() > 0)
                el = (Element) nl.item(0);
            
            // If several targeturl properties exist, the last one wins. With none, the method
            // returns the empty string it started with.
            NodeList nl2 = el.getElementsByTagName("property");
            for (int i=0;i<nl2.getLength(); i++){
                Element tmp1 = (Element) nl2.item(i);
                if (tmp1.getAttribute("name").equals("targeturl")){
                   returnVar = tmp1.getAttribute("value");
                }
            }
            
        } catch (Exception e){
            throw new ServiceException(ServiceException.UnabletoRead,e.getMessage());
        }
        
        return returnVar;
        
    }
        
        
    /* samples:
     *       channel = HARBSHChannel => HARBSHChannel
     *       channel = org.jpos.iso.channel.CSChannel => CSChannel
     *       packager = cfg/iso87ascii.xml => iso87ascii
     *       packager = org.jpos.iso.packager.ISO93BPackager => ISO93BPackager
     */
    public static String parseValueFromPath (String s){
        // Keeps the last slash-separated token, then drops everything from its last dot onward.
        // For example, "cfg/packager/base1.xml" gives "base1".
        StringTokenizer st1 = new StringTokenizer(s, "/");
        String tmp = "";
        while (st1.hasMoreTokens()){
            tmp = st1.nextToken();
        }
        // The check uses > 0, so a token whose only dot is at the front, such as ".cfg", is kept
        // whole. A string without dots is returned unchanged, and an empty input returns "".
        if (tmp.lastIndexOf('.') > 0){
            tmp = tmp.substring(0, tmp.lastIndexOf('.'));
        }
        return tmp;
    }
    
     public static String parseValueFromPackage (String s){
        // Keeps the final dot-separated token. StringTokenizer skips empty tokens, so "a.b." gives
        // "b", and an empty input returns "".
        StringTokenizer st1 = new StringTokenizer(s, ".");
        String tmp = "";
        while (st1.hasMoreTokens()){
            tmp = st1.nextToken();
        }
        return tmp;
    }
    
    /**
     * Builds a client definition. It writes <name>.def from the default or custom client template,
     * then the log and script support files, then support/<name>-mux.def holding the incoming URL.
     * It returns a ServiceDef that mirrors the inputs.
     */
    public static ServiceDef createClient(String servicename, String servicetype, String channel, String packager, String port, String channeltype, String destAddr, String incomingURL) throws Exception
    {
        if (servicename.length() < 1)
            throw new Exception ("Invalid ServiceName");
        checkServiceName(servicename);
        
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator");
        File file = new File(templatePath+clientTemplate);
        
        // CUSTOM, in any letter case, selects the custom client template, as on the server side.
        if (channeltype.toUpperCase().equals("CUSTOM"))
            file = new File(templatePath+clientcustomTemplate);
        
        Scanner scanner = new Scanner(file, "UTF-8");
        try{
            while (scanner.hasNextLine()){
                text.append(scanner.nextLine() + NL);
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }finally{
            scanner.close();
        }
        
        String text_tmp = text.toString();
        text_tmp = text_tmp.replace("<servicename>", escapeXml10(servicename));
        text_tmp = text_tmp.replace("<servicetype>", escapeXml10(servicetype));
        // The port is inserted as given; the request-based caller has normalised it to decimal
        // digits. All other values are XML-escaped.
        text_tmp = text_tmp.replace("<port>", port);
        text_tmp = text_tmp.replace("<channel>", escapeXml10(channel));
        text_tmp = text_tmp.replace("<packager>", escapeXml10(packager));
        text_tmp = text_tmp.replace("<destAddr>", escapeXml10(destAddr));
        
        String fFileName = servicePath+servicename+".def";
        File file2 = new File(fFileName);
        if (file2.exists()){
        }
        
        // The main client definition overwrites any earlier file of the same name.
        Writer out = new OutputStreamWriter(new FileOutputStream(fFileName), "UTF-8");
        try{
            out.write(text_tmp);
        } finally {
            out.close();
        }
        
        //tambah mux def
        File fileM = new File(templatePath+clientTemplateMux);
        // A second template carries the mux definition. Only its <incomingURL> and <servicename>
        // placeholders are filled.
        text = new StringBuilder();
        Scanner scannerM = new Scanner(fileM, "UTF-8");
        try{
            while (scannerM.hasNextLine()){
                text.append(scannerM.nextLine() + NL);
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }finally{
            scannerM.close();
        }
        
        String text_tmpM = text.toString();
        text_tmpM = text_tmpM.replace("<incomingURL>", escapeXml10(incomingURL));
        text_tmpM = text_tmpM.replace("<servicename>", escapeXml10(servicename));
        
        String fFileNameM = servicePath+serviceSupportDir+servicename+"-mux.def";
        // The log and script support files are written before the mux file. A failure there leaves
        // the main .def in place without a mux definition.
        createServerLog(servicename);
        createServerScript(servicename, incomingURL);
        
        File fileM2 = new File(fFileNameM);
        if (fileM2.exists()){
        }
        
        out = new OutputStreamWriter(new FileOutputStream(fFileNameM), "UTF-8");
        try{
            out.write(text_tmpM);
        } finally {
            out.close();
        }
        
        
        // The port text is parsed again here. A non-numeric value passed directly to this overload
        // fails only at this point, after every file has been written.
        return new ServiceDef (servicename, servicetype, destAddr, Integer.parseInt(port), channel, packager, incomingURL, channeltype);
    }
    
    
    /**
     * Accepts a name only when it equals its own last path component, so "../x" or "a/b" are
     * rejected, while "acq" passes. A null name passes this check.
     */
    private static void checkServiceName(String name) throws ServiceException {
        if (name != null && !name.equals(new File(name).getName()))
            throw new ServiceException (ServiceException.parametersError, "Invalid ServiceName");
    }
    
    /**
     * Removes all files of a service and returns how many deletion steps ran. getServiceDef runs
     * first, so a missing or unreadable definition aborts before anything is deleted.
     */
    public static int deleteService(String serviceName) throws ServiceException{
        int i=0;
        checkServiceName(serviceName);
        getServiceDef(serviceName);
        
        File file1 = new File (servicePath+serviceName+".def");
        File file2 = new File(servicePath+serviceSupportDir+serviceName+"-mux.def");
        File file3 = new File(servicePath+serviceSupportDir+serviceName+"-log.def");
        File file4 = new File(servicePath+serviceSupportDir+serviceName+".bsh");
        boolean success = false;
        
        // The .def, -log.def and .bsh files must each be deleted successfully. Because &= on
        // booleans does not short-circuit, every deletion is still attempted after an earlier one
        // fails.
        success = file1.delete();
        System.out.println("FILE 1 STATUS DELETE : " + success);
        i++;
        System.out.println("========== DELETING FILE 1 ===========");
        success &= file3.delete();
        i++;
        success &= file4.delete();
        i++;
        // The mux file exists only for clients. Its absence counts as success, so server services
        // can be removed too.
        success &= !file2.exists() || file2.delete();
        i++;
        
        if (!success){
            System.out.println("Fail to delete FILES : " + i);
            throw new ServiceException (ServiceException.fileIOError, "Unable to delete sevice" ); 
        }
        
        // Four steps always run, so a successful call returns 4.
        return i;
    }
}
