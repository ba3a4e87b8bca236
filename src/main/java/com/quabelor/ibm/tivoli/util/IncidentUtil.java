/*
 * Loads incident settings from the same properties file the base class reads, after the base
 * constructor has read its own values. The delete XPath is required, and the event domain falls
 * back to "tivoli-srm" when absent.
 */
package com.quabelor.ibm.tivoli.util;

import java.util.Properties;

import org.apache.log4j.Logger;

public class IncidentUtil extends BaseUtil {
	private static final String INCIDENT_DELETE_XPATH = "delete_xpath";
	private static final String EVENT_DOMAIN = "ap_event_domain";
	
	private String deleteXPath;
	private String eventDomain;
	
	public IncidentUtil() {
		super();
		
		logger = Logger.getLogger(getClass());
		// The flag reports whether delete_xpath was found; the base class's own read result is not
		// stored in it.
		configured = readConfiguration();
	}
	
	private boolean readConfiguration() {
		try {
			Properties props = loadPropertiesFile(PROPERTIES_FILE);
			setDeleteXPath(props.getProperty(INCIDENT_DELETE_XPATH));
			if (getDeleteXPath() == null) {
				throw new Exception("Unable to load " + INCIDENT_DELETE_XPATH + " from properties file.");
			}
			
			// The default applies only when the key is missing; an empty value is kept as is.
			setEventDomain(props.getProperty(EVENT_DOMAIN, "tivoli-srm"));
			
			return true;
		} catch (Exception e) {
			logger.error("[quabeLor] Failed to load configuration", e);
			return false;
		}
	}
	
	public String getDeleteXPath() {
		return deleteXPath;
	}

	public void setDeleteXPath(String deleteXPath) {
		this.deleteXPath = deleteXPath;
	}

	public void setEventDomain(String eventDomain) {
		this.eventDomain = eventDomain;
	}

	public String getEventDomain() {
		return eventDomain;
	}
}
