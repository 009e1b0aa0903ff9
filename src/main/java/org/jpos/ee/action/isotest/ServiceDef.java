/*
 * Describes one test ISO service and manages its lifecycle through files. Starting copies its
 * template .def files from the service folder into the deploy folder as .xml files, and stopping
 * deletes them. Whether the service counts as started depends only on whether the main deploy .xml
 * exists. Every file name is resolved through resolveInBase so that it stays inside its base
 * folder. getInfo dumps the live object registered in NameRegistrar, and sendMessage parses an
 * XML-packed ISO message and puts it into the default space for the service to pick up.
 */
package org.jpos.ee.action.isotest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.packager.XMLPackager;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.Loggeable;
import org.jpos.util.NameRegistrar;

public class ServiceDef {
	private String serviceType ="";
	private String serviceName ="";
	private String destAddr ="";
	private int port =0;
	private String serviceChannel ="";
	private String servicePackager ="";
	private String channelType ="";
	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	/**
	 * Relative to the process working directory, like deployPath; the main templates live here,
	 * and the -log and -mux templates live in its support/ subfolder.
	 */
	private String servicePath = "cfg/isotest/servicedef/";
	private String deployPath = "deploy/";
	private String incomingURL ="";
	
	public String getIncomingURL() {
		return incomingURL;
	}

	public void setIncomingURL(String incomingURL) {
		this.incomingURL = incomingURL;
	}

	public ServiceDef()
	{
		
	}
	
	public ServiceDef(String serviceName, String serviceType, String destAddr, int  port, String serviceChannel, String servicePackager,
			String incomingURL, String channelType)
	{
		this.serviceName = serviceName;
		this.serviceType = serviceType;
		this.destAddr = destAddr;
		this.port = port;
		this.serviceChannel = serviceChannel;
		this.servicePackager = servicePackager;
		this.incomingURL = incomingURL;
		this.channelType = channelType;	
	}
	
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getDestAddr() {
		return destAddr;
	}
	public void setDestAddr(String destAddr) {
		this.destAddr = destAddr;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getServiceChannel() {
		return serviceChannel;
	}
	public void setServiceChannel(String serviceChannel) {
		this.serviceChannel = serviceChannel;
	}
	public String getServicePackager() {
		return servicePackager;
	}
	public void setServicePackager(String servicePackager) {
		this.servicePackager = servicePackager;
	}
	
	public String getInfo()
	{
		System.out.println("============ GET INFO ============");
		String info ="";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os, false, StandardCharsets.UTF_8);
		try{
			String queryName = this.serviceName;
			// The check ignores case, so "client" matches too. For serviceName acq, a client is
			// looked up as acq-adaptor and anything else as server.acq.
			if(this.serviceType.toUpperCase().equals("CLIENT"))
				queryName = queryName + "-adaptor";			
			else
			{
				queryName = "server." +queryName;
			}
			System.out.println("Query : "+queryName);
			// If nothing is registered under the name, or the object is not Loggeable, control
			// lands in the catch and the method returns an empty string.
			Loggeable o = (Loggeable)NameRegistrar.get(queryName);
			o.dump (ps, "");
			info = os.toString("UTF8");
			
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		System.out.println("================ END GET INFO ============");
		return info;
	}

	public boolean isStarted()
	{
		System.out.println("============ CHECK START SERVICE ======================= ");
		boolean returnVar =false;
		System.out.println(deployPath+this.serviceName+".xml");
		try{
			// A name that resolves outside deploy/ throws IOException, and the service is then
			// reported as not started.
			File f = resolveInBase(deployPath, this.serviceName+".xml");
			returnVar =  f.exists();
		}catch(IOException e)
		{
			System.out.println(e.getMessage());
		}
		return (returnVar);	
	}

	/**
	 * Canonicalises base plus name and rejects any result that is not under the canonical base
	 * folder; for name ../x.xml the path leaves deploy/ and IOException is thrown. The trailing
	 * separator stops a sibling folder such as deploy2/ from passing the prefix test.
	 */
	private static File resolveInBase(String base, String name) throws IOException
	{
		String baseDir = new File(base).getCanonicalPath();
		if(!baseDir.endsWith(File.separator))
			baseDir = baseDir + File.separator;
		File f = new File(base + name).getCanonicalFile();
		if(!f.getPath().startsWith(baseDir))
			throw new IOException("Invalid service name: " + name);
		return f;
	}
	public int startService()
	{
		int returnVar = 1;
		
		// If the service is already started, nothing is copied and 1 is still returned.
		if(!isStarted())
		{
			//Copy the service templates into the deploy folder
			try{
				FileUtils.copyFile(resolveInBase(this.servicePath, this.serviceName+".def"), resolveInBase(deployPath, this.serviceName+".xml"));
				FileUtils.copyFile(resolveInBase(this.servicePath+"support/", this.serviceName+"-log.def"), resolveInBase(deployPath, this.serviceName+"-log.xml"));
				// Only client services get a -mux file.
				if(this.serviceType.toUpperCase().equals("CLIENT"))
					FileUtils.copyFile(resolveInBase(this.servicePath+"support/", this.serviceName+"-mux.def"), resolveInBase(deployPath, this.serviceName+"-mux.xml"));
			}
			catch(Exception e)
			{	
				// Any copy or resolution failure yields -1; files copied before the failure stay
				// in deploy.
				returnVar = -1;
			}
			
		}
		
		
		return (returnVar);
	}
	
	public int stopService()
	{
		int returnVar =1;
		// Returns 1 without deleting anything when the main deploy file is absent.
		if(isStarted())
		{
			try{
				FileUtils.deleteFile(resolveInBase(this.deployPath, this.serviceName+".xml"));
				FileUtils.deleteFile(resolveInBase(this.deployPath, this.serviceName+"-log.xml"));
				if(this.serviceType.toUpperCase().equals("CLIENT"))
					FileUtils.deleteFile(resolveInBase(this.deployPath, this.serviceName+"-mux.xml"));
			}catch(Exception e)
			{
				returnVar =-1;
			}
		}
			
		return (returnVar);
	}
	
	
	public void sendMessage(String message) throws Exception
	{
	
	    //Load destination iso
		ISOMsg isomsg = getMessageString(message);
		
		//Send to service space
		Space sp = SpaceFactory.getSpace(); 
		// The space key is serviceName plus -send, for example acq-send.
		sp.out(this.serviceName+"-send", isomsg);
		System.out.println("SERVICENAME SEND :"+this.serviceName+"-send");
	}

	public static ISOMsg getMessageString(String isomsg) throws IOException, ISOException{
		ISOPackager packager  =new XMLPackager();
		// getBytes uses the platform default charset, and the XMLPackager then reads the bytes as
		// an XML-encoded ISO message.
		byte b[] = isomsg.getBytes();
		ISOMsg m = new ISOMsg();
		m.setPackager(packager);
		m.unpack(b);
		return(m);
	}
	
}
