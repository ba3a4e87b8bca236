package com.quabelor.ibm.tivoli.srm;

/**
 * A service commodity or service commodity group as read from Maximo, for integration-agent
 * scripts.
 */
public class Commodity
{
	public enum Type
	{
		/**
		 * SERVICE_GROUP marks a service commodity group, not a single service.
		 */
		SERVICE, SERVICE_GROUP
	}

	private String name;
	private String description;
	private Type type;

	/**
	 * Fields are set only here. There are no setters.
	 */
	public Commodity(String name, String description, Type type)
	{
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Type getType()
	{
		return type;
	}
}
