package com.quabelor.ibm.tivoli.srm;

import com.quabelor.ibm.tivoli.util.TivoliWebServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * This class provides functions that read and write from Tivoli Service Request Manager
 */
public class TivoliSRMScriptObject {
	
	private static final Logger logger = Logger.getLogger(TivoliSRMScriptObject.class);
	
	private static final String INCIDENT_CLASS = "INCIDENT";
	private static final String UPDATE_ACTION = "Update";
	private static final String COMMODITY_OBJECT_STRUCTURE = "APCOMMODITIES";
    private static final String COMMODITY_OBJECT = "COMMODITIES";
	
	private String objectStructure = "APTICKET";
	private String object = "TICKET";
	
	private TivoliWebServiceUtil webServiceUtil;
	
	/**
	 * Default constructor; initialize must be called before use
	 */
	public TivoliSRMScriptObject() {
		
	}
	
	/**
	 * Explicit constructor that will initialize the webServiceUtil
	 * 
	 * @param url the url of the SRM server
	 * @param user the user to log into the SRM server with
	 * @param password the password of the given user
	 */
	public TivoliSRMScriptObject(String url, String user, String password) {
		initialize(url, user, password);
	}
	
	/**
	 * Explicit constructor that will initialize the webServiceUtil
	 * 
	 * @param url the url of the SRM server
	 * @param user the user to log into the SRM server with
	 * @param password the password of the given user
	 */
	public TivoliSRMScriptObject(String url, String user, String password, String objectStructure, String object) {
		initialize(url, user, password, objectStructure, object);
	}
	
	/**
	 * Initializes the webServiceUtil using the current object structure and object
	 * 
	 */
	public void initialize(String url, String user, String password) {
		initialize(url, user, password, objectStructure, object);
	}
	
	/**
	 * Implementation of the initialize operation that will initialize the webServiceUtil
	 * 
	 */
	public void initialize(String url, String user, String password, String objectStructure, String object) {
		// On a second initialize the existing client is pointed at the new server and user rather
		// than replaced.
		if (webServiceUtil == null) {
			webServiceUtil = new TivoliWebServiceUtil(url, user, password);	
		} else {
			webServiceUtil.initializeClient(url, user, password);
		}
		// The object structure and object set here replace any earlier values, including those
		// given through the setters.
		this.objectStructure = objectStructure;
		this.object = object;
	}
	
	/**
	 * Function that updates an incident with an annotation only
	 * 
	 * @param incidentId the id of the incident to update
	 * @param annotation the annotation to add to the incident
	 * @return return true if the update was successful
	 */
	public boolean annotateIncident(String incidentId, String annotation) {
		return updateIncident(incidentId, null, null, null, annotation);
	}
	
	/**
	 * Function that updates an incident with the given parameters
	 * 
	 * @param incidentId the id of the incident to update
	 * @param status the status to set the incident to
	 * @param owner the owner to assign to the incident
	 * @param ownerGroup the ownerGroup to assign to the incident
	 * @param annotation the annotation to add to the incident
	 * @return return true if the update was successful
	 */
	public boolean updateIncident(String incidentId, String status, String owner, String ownerGroup, String annotation) {
		return updateIncident(incidentId, status, owner, ownerGroup, annotation, null);
	}
	
	/**
	 * Function that updates an incident with the given parameters
	 * 
	 * @param incidentId the id of the incident to update
	 * @param status the status to set the incident to
	 * @param owner the owner to assign to the incident
	 * @param ownerGroup the ownerGroup to assign to the incident
	 * @param annotation the annotation to add to the incident
	 * @return return true if the update was successful
	 */
	public boolean updateIncident(String incidentId, String status, String owner, String ownerGroup, String annotation, Date date) {

		if (logger.isInfoEnabled())
			logger.info("[quabeLor] Update Incident: Incident ID - " + incidentId + ", Status - " + status + 
					", Owner - " + owner + ", Owner Group - " + ownerGroup + ", Annotation - " + annotation);
		// The request nests as Update<structure> / <structure>Set / <object>, for example
		// UpdateAPTICKET / APTICKETSet / TICKET with the defaults.
		Element update = createElement(UPDATE_ACTION + getObjectStructure(), null, null);
		Element set = createElement(getObjectStructure() + "Set", null, update);
		Element ticket = createElement(getObject(), null, set);	
		
		//set the action of the update
		createAttribute("action", UPDATE_ACTION, ticket);
		
        //set the ticket class since all quabeLor will be updating are incidents
		createElement("CLASS", INCIDENT_CLASS, ticket);
        
        //set the owner if there is one
		if (owner != null && !"".equals(owner)) {
		    createElement("OWNER", owner, ticket);
		}
        
        //set the owner group if there is one
		if (ownerGroup != null && !"".equals(ownerGroup)) {
		    createElement("OWNERGROUP", ownerGroup, ticket);
		}
		
        //set the status if there is one
		if (status != null && !"".equals(status)) {
		    createElement("STATUS", status, ticket);
		}
		
        //set the target start date if there is one
		if (date != null) {
		    createElement("TARGETSTART", formatTimezoneForXMLSchema(date), ticket);
		}		
		
		//set the ticket id to the incident to update
		createElement("TICKETID", incidentId, ticket);
		//set the annotation if there is one
		if (annotation != null && !"".equals(annotation)) {
			Element worklog = createElement("WORKLOG", null, ticket); 
			createAttribute("action", "Add", worklog);
			createElement("CLIENTVIEWABLE", "0", worklog);
			createElement("DESCRIPTION", annotation, worklog);
			createElement("LOGTYPE", "CLIENTNOTE", worklog);
			createElement("RECORDKEY", incidentId, worklog);
	    }
		
		//update the incident
		Node response = webServiceUtil.sendReceive(getObjectStructure(), update);
		
		//if the response is not null, then the update was successful
		return (response != null);
	}
	
	/**
	 * Format the given Date object into a string according to the XMLSchema DateTime specification
	 * 
	 * Function depends on a simple hack to insert a ':' into the datestring between the hours and minutes for the timezone 
	 * 
	 * @param date Date representing a datetime in the current timezone
	 * @return String representation of the date
	 */
	String formatTimezoneForXMLSchema(Date date) {
		// The pattern yields an offset such as "2024-01-05T09:30:00-0500", where Z gives the zone
		// as a sign plus four digits with no colon.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		StringBuilder formattedDate = new StringBuilder(dateFormat.format(date));
		// Index 22 sits between the zone hours and minutes, since the date and time part before it
		// is always 22 characters long, so "-0500" becomes "-05:00" as XML Schema dateTime
		// expects.
		return formattedDate.insert(22, ":").toString();
	}
	
	/**
	 * Function that finds all non-empty values of the given field name within the given object and object structure
	 * 
	 * @param objectStructure A specific object structure of the object to look for fields in
	 * @param object A specific object in the object structure to look for fields in
	 * @param field A specific field name in the object structure and object to look for values for
	 * @return Returns a sorted list of all values for the given field name within the given object and object structure
	 */
	public List<String> getSortedSet(String objectStructure, String object, String field) {
		//get back a document containing a list of all the objects with the given object structure and object
		Node response = invokeQueryWebservice(objectStructure, object);
        
        //create list to hold the values
        List<String> values = new ArrayList<String>();
        
        if (response == null) {
            return values;
        }
		
        //$objectList contains the set of objects of the given object structure
		Node objectList = response.selectSingleNode("mx:Query" + objectStructure + "Response/mx:" + objectStructure + "Set");
		
		if (objectList == null) {
			return values;
		}
		
		//$objectNodes will contain the fields of the objects whose name matches the parameter $field
		List<Node> objectNodes = objectList.selectNodes("mx:" + object + "/mx:" + field);

		//for each of the objects, if the field name value does not have any text then do nothing.
		//otherwise collect the value of the field name of the given object structure and object
		for (Node objectNode : objectNodes) {
		
			if (objectNode.getText() != null && !"".equals(objectNode.getText()) && !values.contains(objectNode.getText())) {
				values.add(objectNode.getText());
			}
		}
			
		//this is to make sure that the values in the list are sorted
		Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
		
		//return the sorted values of each object found in the object structure for the given parameter field
		return values;
	}
	
	/**
	 *  Send a request to hit the 'QUERY' of the web service and return a list of results
	 *  
	 * @param objectStructure The object structure to query
	 * @param object The object within the object structure to query
	 * @return Node containing the XML result of the query
	 */
	Node invokeQueryWebservice(String objectStructure, String object) {
		DocumentFactory factory = DocumentFactory.getInstance();	
		Namespace mxNameSpace = factory.createNamespace("mx", "http://www.ibm.com/maximo");
		
		//generate the query web services header xml stuff
		Element payload = factory.createElement(new QName("Query"+objectStructure, mxNameSpace));
		// The query element is empty apart from the object element, so there is no filter and
		// every record of the object is asked for.
		Element query = factory.createElement(new QName(objectStructure + "Query", mxNameSpace));
		Element objectFilter = factory.createElement(new QName(object, mxNameSpace));
		payload.add(query);
		query.add(objectFilter);
		
		//send the request to the webservice and return the response
		return webServiceUtil.sendReceive(objectStructure, payload);
	}
	
	/**
     * Get a list of all the service commodities and service commodity groups from Maximo
     * 
     * @return The list of commodities
     */
	public List<Commodity> getServiceCommodities() {
	    
	    Node response = invokeQueryWebservice(COMMODITY_OBJECT_STRUCTURE, COMMODITY_OBJECT);
	    
	    if (response == null) {
	        return new ArrayList<Commodity>();
	    }
	    
	    //get back the service commodity nodes
        List<Element> serviceNodes = response.selectNodes("//*[name() = 'COMMODITIES' and *[name() = 'ISSERVICE'] = '1']");
        List<Commodity> commodities = new ArrayList<Commodity>(serviceNodes.size());
        for (Element node : serviceNodes) {
            Commodity commodity;
            // This assumes PARENT and COMMODITY are always present; if either is missing,
            // element() returns null and the call throws.
            if (node.element("PARENT").getTextTrim().length() > 0) {
                // A commodity with a parent becomes a service described as parent/commodity, for
                // example "NET/VPN"; one with no parent becomes a service group named after
                // itself.
                commodity = new Commodity(node.element("COMMODITY").getTextTrim(), node.element("PARENT").getTextTrim() + '/' +
                        node.element("COMMODITY").getTextTrim(), Commodity.Type.SERVICE);
            } else {
                commodity = new Commodity(node.element("COMMODITY").getTextTrim(), node.element("COMMODITY").getTextTrim(),
                        Commodity.Type.SERVICE_GROUP);
            }
            commodities.add(commodity);
        }
        //service groups first, then by description
        Collections.sort(commodities, new Comparator<Commodity>() {
            // Service groups sort before services, and within each type the order is by
            // description, ignoring case.
            public int compare(Commodity first, Commodity second) {
                if (first.getType().equals(second.getType())) {
                    return first.getDescription().compareToIgnoreCase(second.getDescription());
                } else if (first.getType().equals(Commodity.Type.SERVICE_GROUP)) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
		return commodities;
	}
    
    /**
     * Returns an new element (named with prefix and using the given parent as its parent)
     * 
     * @param name Name of the element
     * @param value Value of element
     * @param parent Parent element to attach to
     * @return Newly created element with given elements as parent
     */
    private Element createElement(String name, String value, Element parent) {
        DocumentFactory factory = DocumentFactory.getInstance();  
        Namespace mxNameSpace = factory.createNamespace("mx", "http://www.ibm.com/maximo");
        // Every element is created in the mx namespace, so the names passed in carry no prefix.
        Element element = factory.createElement(new QName(name, mxNameSpace));
        if (value != null)
        {
            element.setText(value);
        }
        
        //if there is a parent object passed in, then add the current element as a child
        if (parent != null)
        {
            parent.add(element);
        }
        
        return element;
    }	
    
	/**
	 * Sets the given attribute name with the given value as an attribute of the given node
	 * 
	 * @param name String containing the name of the Attribute to be set
	 * @param value String containing the value of the Attribute to be set
	 * @param parent Element containing reference to the parent element of the attribute to be set
	 */
	private void createAttribute(String name, String value, Element parent) {
		DocumentFactory factory = DocumentFactory.getInstance();	
		Attribute attribute = factory.createAttribute(parent, name, value);
		parent.add(attribute);
	}

	public String getObjectStructure() {
		return objectStructure;
	}

	public void setObjectStructure(String objectStructure) {
		this.objectStructure = objectStructure;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}
}
