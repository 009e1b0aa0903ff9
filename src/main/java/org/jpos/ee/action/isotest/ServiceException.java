/*
 * Checked exception that pairs a message with an integer flag; the constants 1 to 9 declared here
 * name the kinds of service failure the flag reports.
 */
package org.jpos.ee.action.isotest;

public class ServiceException extends Exception {
	
	public static final int ServiceNotFound = 1;
	public static final int UnabletoSend =2;
	public static final int StartFail=3;
	public static final int StopFail =4;
	public static final int deleteFail =5;
	public static final int createFail=6;
	public static final int UnabletoRead =7;
	public static final int parametersError =8;
	public static final int fileIOError =9;
	

	
	public int serviceFlag ;
		
	public ServiceException(int serviceFlag, String msg)
	{
		super(msg);
		this.serviceFlag = serviceFlag;
	}
	
	
}
