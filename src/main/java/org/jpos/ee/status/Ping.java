/*
 * Checks whether a configured host is reachable by opening and at once closing a TCP connection,
 * reporting OK or WARN with the elapsed time; setConfiguration must set the host before
 * checkService is called.
 */
package org.jpos.ee.status;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.util.Log;

public class Ping extends Log implements MonitorTask, Configurable 
{
	String host;
	int    port;

	public Ping() 
	{
		super();
		port = 7;
	}
	@Override
	public String checkService()
	{
		boolean rc = false;
		long start = System.currentTimeMillis();
		String detail = "";
		try
		{
			java.net.Socket socket = new java.net.Socket(host,port);
			// Linger zero makes close reset the connection at once rather than wait on a graceful
			// shutdown.
			socket.setSoLinger(true,0);
			socket.close();
			rc = true;
		}
		catch (java.io.IOException e)
		{
			String msg = e.getMessage().toUpperCase();
			// a refused connection still means the host answered
			if (msg.indexOf("CONNECTION REFUSED") >= 0)
				rc = true;
			else
			{
				rc = false;
				detail = " " + msg;
			}
		}
		long elapsed = System.currentTimeMillis() - start;
		// A good check returns text like "OK time=12ms"; a failure puts the upper-cased exception
		// message after WARN.
		return (rc ? "OK" : "WARN") + detail + " time="+elapsed + "ms";
	}
	public void setConfiguration (Configuration cfg) 
		throws ConfigurationException 
	{
		host = cfg.get ("host", null);
		if (host == null)
			throw new ConfigurationException ("host property has not been specified");
		port = cfg.getInt ("port", 7); // default to echo
	}
}
