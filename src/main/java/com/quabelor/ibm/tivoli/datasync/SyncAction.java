/*
 * Names the possible outcomes of one sync step. Each constant turns an object kind and a name into
 * a SyncMessage with its own fixed wording. The three-argument form appends the exception text in
 * brackets and attaches the exception. succeeded() treats every outcome except FAILED as success,
 * so exclusions and skipped steps never count as failures.
 */
package com.quabelor.ibm.tivoli.datasync;

public enum SyncAction
{
	ADD, UPDATE, DELETE, SEED_ONLY, NOT_DELETABLE, EXCLUDED, FAILED, NO_ACTION;
	
	public SyncMessage getMessage(String object, String name, Exception reason)
	{
		SyncMessage message = getMessage(object, name);
		// For example, FAILED with Person, ABC and an exception reading "timeout" gives "Failed
		// Synchronizing Person: ABC [timeout]".
		message.setMessage(message.getMessage() + " [" + reason.getMessage() + "]");
		message.setReason(reason);
		return message;
	}
	
	public SyncMessage getMessage(String object, String name)
	{
		switch (this)
		{
		case ADD:
			return new SyncMessage(this, "Added " + object + ": " + name);
		case UPDATE:
			return new SyncMessage(this, "Updated " + object + ": " + name);
		case DELETE:
			return new SyncMessage(this, "Deleted " + object + ": " + name);
		case SEED_ONLY:
			return new SyncMessage(this, 
					"Marked as seed only will not update " + 
					object + ": " + name);
		case NOT_DELETABLE:
			return new SyncMessage(this, 
					"Marked as not deletable will not delete " + 
					object + ": " + name);
		case EXCLUDED:
			return new SyncMessage(this, "Excluding " + object + ": " + name);
		case FAILED:
			return new SyncMessage(this, 
					"Failed Synchronizing " + object + ": " + name);
		case NO_ACTION:
			return new SyncMessage(this, 
					"Invalid SRM details for " + object + ": " + name + 
					" will not be synchronized with AlarmPoint.");
		default:
			return new SyncMessage(this, "");
		}
	}
	
	/**
	 * @return {@code true} for every action except {@code FAILED}
	 */
	public boolean succeeded()
	{
		return this != FAILED;
	}
}
