package com.quabelor.ibm.tivoli.util;

import com.quabelor.ibm.tivoli.datasync.SyncAction;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Configuration and decision helpers for data sync. Every listed key except the seedOnly/deletable
 * XPaths is mandatory.
 */
public class SyncUtil extends BaseUtil {
	private static final String SYNC_PERSON_DELETE_XPATH_PARAM = "sync_person_delete_xpath";
	private static final String SYNC_GROUP_DELETE_XPATH_PARAM = "sync_group_delete_xpath";
	private static final String SYNC_TEAM_GROUP_NAME_XPATH_PARAM = "sync_team_group_name_xpath";
	private static final String SYNC_PERSON_OBJECT_STRUCTURE_PARAM = "sync_person_object_structure";
	private static final String SYNC_GROUP_OBJECT_STRUCTURE_PARAM = "sync_group_object_structure";
	private static final String AP_URL = "ap_url";
	private static final String AP_WS_URL = "ap_webservice_url";
	private static final String AP_WS_USER = "ap_webservice_user";
	private static final String AP_WS_PASSWORD = "ap_webservice_password";
	private static final String AP_WS_COMPANY = "ap_webservice_company";
	private static final String MX_WEBSERVICE_URL = "tivoli_webservice_url";
	private static final String MX_WEBSERVICE_USER = "tivoli_webservice_user";
	private static final String MX_WEBSERVICE_PASS = "tivoli_webservice_password";
	private static final String SYNC_USER_ROOT_NODE = "sync_user_root_node";
	private static final String SYNC_PERSON_ROOT_NODE = "sync_person_root_node";
	private static final String SYNC_PHONE_NUM_XPATH = "sync_phone_num_xpath";
	private static final String SYNC_DEVICE_TRIGGER_NAME = "sync_device_trigger_name";
	
	public final String SEED_ONLY_XPATH = "/*/@seedOnly";
	public final String DELETABLE_XPATH = "/*/@deletable";
	
	private String personDeleteXPath;
	private String groupDeleteXPath;
	private String teamGroupNameXPath;
	private String personObjectStructure;
	private String groupObjectStructure;
	
	private String apUrl;
	private String apWSUrl;
	private String apWSUser;
	private String apWSPass;
	private String apWSCompany;
	
	private String maximoWSUrl;
	private String maximoWSUser;
	private String maximoWSPass;
	
	private String userRootNode;
	private String personRootNode;
	private String phoneNumXpath;
	private String deviceTrigger;
	
	public SyncUtil() {
		super();
		
		logger = Logger.getLogger(getClass());
		// A missing key stops reading at that key, leaving later fields null, and sets configured
		// to false.
		configured = readConfiguration();
	}
	
	/**
     * Matches a whole string against a regular expression and returns the full match.
     * @param string The string to be matched
     * @param regex The regular expression to match against
     * @return The matched string, an empty string if it does not match.
     */
    public static String regex(String string, String regex) {
    	return regex(string, regex, 0);
    }
    
    /**
     * Matches a whole string against a regular expression and returns the specified
     * group of the match.
     * @param string The string to be matched
     * @param regex The regular expression to match against
     * @param index The index of the match group of the regular expression.
     * @return The value of the group, an empty string if there is no match or the group is empty.
     */
    public static String regex(String string, String regex, int index)  {
        // matches() needs the whole string to match, not a substring. An unmatched optional group
        // returns null from group() and becomes "". An index beyond the group count throws
        // IndexOutOfBoundsException.
        String matchedValue = null;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);

        if (matcher.matches()) {
            matchedValue = matcher.group(index);
        }
        return (matchedValue != null) ? matchedValue : "";
    }
	
	private boolean readConfiguration() {
		try {
			Properties props = loadPropertiesFile(PROPERTIES_FILE);
			setPersonDeleteXPath(props.getProperty(SYNC_PERSON_DELETE_XPATH_PARAM));
			if (getPersonDeleteXPath() == null) {
				throw new IOException("Unable to load " + SYNC_PERSON_DELETE_XPATH_PARAM + " from properties file.");
			}
			
			setGroupDeleteXPath(props.getProperty(SYNC_GROUP_DELETE_XPATH_PARAM));
			if (getGroupDeleteXPath() == null) {
				throw new IOException("Unable to load " + SYNC_GROUP_DELETE_XPATH_PARAM + " from properties file.");
			}
			
			setTeamGroupNameXPath(props.getProperty(SYNC_TEAM_GROUP_NAME_XPATH_PARAM));
			if (getTeamGroupNameXPath() == null) {
				throw new IOException("Unable to load " + SYNC_TEAM_GROUP_NAME_XPATH_PARAM + " from properties file.");
			}
			
			setPersonObjectStructure(props.getProperty(SYNC_PERSON_OBJECT_STRUCTURE_PARAM));
			if (getPersonObjectStructure() == null) {
				throw new IOException("Unable to load " + SYNC_PERSON_OBJECT_STRUCTURE_PARAM + " from properties file.");
			}
			
			setGroupObjectStructure(props.getProperty(SYNC_GROUP_OBJECT_STRUCTURE_PARAM));
			if (getGroupObjectStructure() == null) {
				throw new IOException("Unable to load " + SYNC_GROUP_OBJECT_STRUCTURE_PARAM + " from properties file.");
			}
			
			setApUrl(props.getProperty(AP_URL));
			if (getApUrl() == null) {
				throw new IOException("Unable to load " + AP_URL + " from properties file.");
			}
			String apWSPath = props.getProperty(AP_WS_URL);
			if (apWSPath == null) {
				throw new IOException("Unable to load " + AP_WS_URL + " from properties file.");
			}
			setApWSUrl(getApUrl() + apWSPath);
			setApWSUser(props.getProperty(AP_WS_USER));
			if (getApWSUser() == null) {
				throw new IOException("Unable to load " + AP_WS_USER + " from properties file.");
			}
			setApWSPass(props.getProperty(AP_WS_PASSWORD));
			if (getApWSPass() == null) {
				throw new IOException("Unable to load " + AP_WS_PASSWORD + " from properties file.");
			}
			setApWSCompany(props.getProperty(AP_WS_COMPANY));
			if (getApWSCompany() == null) {
				throw new IOException("Unable to load " + AP_WS_COMPANY + " from properties file.");
			}
			
			setMaximoWSUrl(props.getProperty(MX_WEBSERVICE_URL));
			if (getMaximoWSUrl() == null) {
				throw new IOException("Unable to load " + MX_WEBSERVICE_URL + " from properties file.");
			}
			setMaximoWSUser(props.getProperty(MX_WEBSERVICE_USER));
			if (getMaximoWSUser() == null) {
				throw new IOException("Unable to load " + MX_WEBSERVICE_USER + " from properties file.");
			}
			setMaximoWSPass(props.getProperty(MX_WEBSERVICE_PASS));
			if (getMaximoWSPass() == null) {
				throw new IOException("Unable to load " + MX_WEBSERVICE_PASS + " from properties file.");
			}
			
			setUserRootNode(props.getProperty(SYNC_USER_ROOT_NODE));
			if (getUserRootNode() == null) {
				throw new IOException("Unable to load " + SYNC_USER_ROOT_NODE + " from properties file.");
			}
			setPersonRootNode(props.getProperty(SYNC_PERSON_ROOT_NODE));
			if (getPersonRootNode() == null) {
				throw new IOException("Unable to load " + SYNC_PERSON_ROOT_NODE + " from properties file.");
			}
			setPhoneNumXpath(props.getProperty(SYNC_PHONE_NUM_XPATH));
			if (getPhoneNumXpath() == null) {
				throw new IOException("Unable to load " + SYNC_PHONE_NUM_XPATH + " from properties file.");
			}
			setDeviceTrigger(props.getProperty(SYNC_DEVICE_TRIGGER_NAME));
			if (getDeviceTrigger() == null) {
				throw new IOException("Unable to load " + SYNC_DEVICE_TRIGGER_NAME + " from properties file.");
			}
			return true;
		} catch (IOException e) {
			logger.error("[quabeLor] Failed to load configuration", e);
			return false;
		}
	}
	
	/**
	 * Determines if the document should only be seeded, and never cause 
	 * an update in the data sync process.
	 * 
	 * @param document
	 *            The Document to inspect
	 * @return True if the Document should only be seeded
	 */
	public boolean isSeedOnly(Document document) {
		Node seedOnlyAttr = document.selectSingleNode(SEED_ONLY_XPATH);
		if (seedOnlyAttr == null) {
			// If seedOnly is not set to true or false, treat this like it was set to false.
			return false;
		}
		// Only case-insensitive "true" yields true; any other text, including an empty value,
		// counts as false.
		return Boolean.valueOf(seedOnlyAttr.getText());
	}

	/**
	 * Determines if the object described by the document may be deleted
	 * in the data sync process.
	 * 
	 * @param document
	 *            The Document to inspect
	 * @return True if the Document may be deleted
	 */
	public boolean isDeletable(Document document) {
		Node deletableAttr = document.selectSingleNode(DELETABLE_XPATH);
		if (deletableAttr == null) {
			// If deletable is not set to true or false, treat this like it was set to true.
			return true;
		}
		// A present attribute with any text other than "true" makes the object not deletable,
		// unlike an absent attribute.
		return Boolean.valueOf(deletableAttr.getText());
	}
	
	/**
	 * Based on the transaction, see if the Document is a delete action.
	 * 
	 * @param document
	 *            The Document to inspect
	 * @param deleteXPath
	 *            The xpath to use to search for
	 * @return True if the xpath matches a node in the Document
	 */
	public boolean isDeleteAction(Document document, String deleteXPath) {
		Node action = document.selectSingleNode(deleteXPath);
		return (action != null);  
	}
	
	/**
	 * Get the text for a given node.
	 * 
	 * @param document
	 *            The parent node
	 * @param xpath
	 *            The xpath of the node to read
	 * @return The text of the specified node, an empty string if it is not found
	 */
	public String getElementValue(Node document, String xpath) {
		Node targetNode = document.selectSingleNode(xpath);
		String targetValue = "";
		if (targetNode != null) {
			targetValue = targetNode.getText();
		}
		return targetValue;
	}
	
	/**
	 * Based on the document action and whether or not the object exists, determine 
	 * what action should be taken with it, taking seedOnly and deletable into account.
	 * 
	 * @param seedOnlyDeletableDocument
	 * 			  The document to check for the seedOnly and deletable flags
	 * @param deleteDocument
	 * 			  The document to check for the deleteXPath
	 * @param deleteXPath
	 * 			  The XPath to check for the delete flag
	 * @param existsInAlarmPoint
	 *            True if the Set exists in Alarm Point, False otherwise
	 * @return The SyncAction that should be taken
	 */
	public SyncAction getSyncAction(Document seedOnlyDeletableDocument, Document deleteDocument, String deleteXPath, boolean existsInAlarmPoint) {
		SyncAction action = SyncAction.NO_ACTION;
		boolean deleteAction = isDeleteAction(deleteDocument, deleteXPath);
		boolean deletable = isDeletable(seedOnlyDeletableDocument);
		boolean seedOnly = isSeedOnly(seedOnlyDeletableDocument);
		
		// A delete for an object that does not exist falls through every branch and stays
		// NO_ACTION.
		if (!existsInAlarmPoint && !deleteAction) {
			action = SyncAction.ADD;
		} else if (existsInAlarmPoint && !deleteAction) {
			action = SyncAction.UPDATE;
		} else if (existsInAlarmPoint && deleteAction) {
			action = SyncAction.DELETE;
		}
		
		// Handle seed only and deletable
		if (action == SyncAction.UPDATE && seedOnly) {
			action = SyncAction.SEED_ONLY;
		} else if (action == SyncAction.DELETE && !deletable) {
			action = SyncAction.NOT_DELETABLE;
		}
		
		return action;
	}
	
	public String getApWSUrl() {
		return apWSUrl;
	}

	public void setApWSUrl(String apWSUrl) {
		this.apWSUrl = apWSUrl;
	}

	public String getApWSUser() {
		return apWSUser;
	}

	public void setApWSUser(String apWSUser) {
		this.apWSUser = apWSUser;
	}

	public String getApWSPass() {
		return apWSPass;
	}

	public void setApWSPass(String apWSPass) {
		this.apWSPass = apWSPass;
	}

	public String getApWSCompany() {
		return apWSCompany;
	}

	public void setApWSCompany(String apWSCompany) {
		this.apWSCompany = apWSCompany;
	}

	public String getMaximoWSUrl() {
		return maximoWSUrl;
	}

	public void setMaximoWSUrl(String maximoWSUrl) {
		this.maximoWSUrl = maximoWSUrl;
	}

	public String getMaximoWSUser() {
		return maximoWSUser;
	}

	public void setMaximoWSUser(String maximoWSUser) {
		this.maximoWSUser = maximoWSUser;
	}

	public String getMaximoWSPass() {
		return maximoWSPass;
	}

	public void setMaximoWSPass(String maximoWSPass) {
		this.maximoWSPass = maximoWSPass;
	}

	public String getPersonDeleteXPath() {
		return personDeleteXPath;
	}

	public void setPersonDeleteXPath(String personDeleteXPath) {
		this.personDeleteXPath = personDeleteXPath;
	}

	public String getGroupDeleteXPath() {
		return groupDeleteXPath;
	}

	public void setGroupDeleteXPath(String groupDeleteXPath) {
		this.groupDeleteXPath = groupDeleteXPath;
	}

	public String getTeamGroupNameXPath() {
		return teamGroupNameXPath;
	}
	
	public void setTeamGroupNameXPath(String teamGroupNameXPath) {
		this.teamGroupNameXPath = teamGroupNameXPath;
	}
	
	public String getPersonObjectStructure() {
		return personObjectStructure;
	}

	public void setPersonObjectStructure(String personObjectStructure) {
		this.personObjectStructure = personObjectStructure;
	}

	public String getGroupObjectStructure() {
		return groupObjectStructure;
	}

	public void setGroupObjectStructure(String groupObjectStructure) {
		this.groupObjectStructure = groupObjectStructure;
	}

	public void setUserRootNode(String userRootNode) {
		this.userRootNode = userRootNode;
	}

	public String getUserRootNode() {
		return userRootNode;
	}

	public void setPersonRootNode(String personRootNode) {
		this.personRootNode = personRootNode;
	}

	public String getPersonRootNode() {
		return personRootNode;
	}

	public void setPhoneNumXpath(String phoneNumXpath) {
		this.phoneNumXpath = phoneNumXpath;
	}

	public String getPhoneNumXpath() {
		return phoneNumXpath;
	}

	public void setDeviceTrigger(String deviceTrigger) {
		this.deviceTrigger = deviceTrigger;
	}

	public String getDeviceTrigger() {
		return deviceTrigger;
	}

	public void setApUrl(String apUrl) {
		if (apUrl != null) {
			// Removes at most one trailing slash, so "x//" becomes "x/". A null argument keeps the
			// previous value.
			this.apUrl = apUrl.endsWith("/") ? apUrl.substring(0, apUrl.length() - 1) : apUrl;
		}
	}

	public String getApUrl() {
		return apUrl;
	}
}
