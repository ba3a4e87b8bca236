package com.quabelor.ibm.tivoli.datasync;

/**
 * The device kinds synced per person. toString() builds the stylesheet name, for example PHONE
 * becomes "PhoneDevice.xsl".
 */
public enum SupportedDeviceTypes
{
	EMAIL, PHONE, SMS;
	
	private final String DEVICE_OWNER_XPATH = "/ap:device/@owner";
	private final String DEVICE_NAME_XPATH = "/ap:device/*/ap:name";
	/**
	 * A device whose address or number is empty after transformation is treated as a delete.
	 */
	private final String EMAIL_DELETE_XPATH = "//ap:emailDevice[ap:address = '']";
	private final String VOICE_DELETE_XPATH = "//ap:voiceDevice[ap:number = '']";
	private final String SMS_DELETE_XPATH = "//ap:textPhoneDevice[ap:number = '']";
	private final String EMAIL_DEVICE_ID_XPATH = "//ap:emailDevice/ap:deviceIdentifier";
	private final String VOICE_DEVICE_ID_XPATH = "//ap:voiceDevice/ap:deviceIdentifier";
	private final String SMS_DEVICE_ID_XPATH = "//ap:textPhoneDevice/ap:deviceIdentifier";
	
	/**
	 * @return The string representation of this enum
	 */
	@Override
	public String toString()
	{
		// These display names are also used in stylesheet file names, so changing them changes
		// which file is loaded.
		switch (this)
		{
		case EMAIL:
			return "Email";
		case PHONE:
			return "Phone";
		case SMS:
			return "SMS";
		default:
			return "";
		}
	}
	
	/**
	 * @return The xPath matching a delete action for this {@code 
	 * 				SupportedDeviceTypes}
	 */
	public String getDeleteXPath()
	{
		switch (this)
		{
		case EMAIL:
			return EMAIL_DELETE_XPATH;
		case PHONE:
			return VOICE_DELETE_XPATH;
		case SMS:
			return SMS_DELETE_XPATH;
		default:
			return "";
		}
	}
	
	/**
	 * @return The xPath pointing to the device's owner. This is the same
	 * for all implemented device types
	 */
	public String getOwnerXPath()
	{
		return DEVICE_OWNER_XPATH;
	}
	
	/**
	 * @return The xPath pointing to the device name. This is the same for
	 * all implemented device types
	 */
	public String getDeviceNameXPath()
	{
		return DEVICE_NAME_XPATH;
	}
	/**
	 * @return The xPath pointing to the device ID. The result from this xPath
	 * is expected to be a string value that is suitable for UpdateDevice and
	 * DeleteDevice operations
	 */
	public String getDeviceIdXPath()
	{
		switch (this)
		{
		case EMAIL:
			return EMAIL_DEVICE_ID_XPATH;
		case PHONE:
			return VOICE_DEVICE_ID_XPATH;
		case SMS:
			return SMS_DEVICE_ID_XPATH;
		default:
			return "";
		}
	}
	
}
