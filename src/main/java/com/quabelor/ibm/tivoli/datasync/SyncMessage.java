/*
 * Holds one step's outcome: the action taken, its readable text and an optional exception. The
 * exception stays null unless setReason is called, which the constructor never does.
 */
package com.quabelor.ibm.tivoli.datasync;

public class SyncMessage
{
	private SyncAction result;
	private String message;
	private Exception reason;
	
	public SyncMessage(SyncAction result, String message)
	{
		this.result = result;
		this.message = message;
	}
	
	public SyncAction getResult()
	{
		return result;
	}
	public void setResult(SyncAction result)
	{
		this.result = result;
	}
	public String getMessage()
	{
		return message;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}

	public Exception getReason()
	{
		return reason;
	}

	public void setReason(Exception reason)
	{
		this.reason = reason;
	}
}
