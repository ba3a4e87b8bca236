/*
 * Fetches every person record from a source web service, splits the response into one document per
 * person, and pushes each one to a target web service as a user plus an email, a phone and an SMS
 * device. processAllPersons drives the loop and counts the records for which processPersonDocument
 * returns null. processPersonDocument runs processPerson first, then processDevice for each device
 * type, and joins the messages when any step fails. Each step transforms the record with an XSL
 * stylesheet through SyncUtil, queries the target to see whether the object exists, and lets
 * util.getSyncAction choose add, update or delete. The util and wsClient fields are shared by
 * every call on one instance.
 */
package com.quabelor.ibm.tivoli.datasync;

import com.quabelor.ibm.tivoli.util.SyncUtil;
import com.quabelor.ibm.tivoli.util.TivoliWebServiceUtil;
import com.quabelor.integrations.ws.AlarmPointWebServiceClient;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

public class PersonDataSync
{
    /**
     * Read from the transformed person document, so it uses the ap prefix of the target format
     * rather than the mx prefix of the source records.
     */
    private static final String PERSON_TARGETNAME_XPATH = "/ap:person/ap:targetName";
	/**
	 * Element name used both for the empty record inside the query request and for each record
	 * selected from the response set.
	 */
	private static final String TIVOLI_SRM_PERSON_OBJECT = "PERSON";
	private static final Logger logger = Logger.getLogger(PersonDataSync.class);
	
	/**
	 * Supplies configuration values (URLs, credentials, XPaths, conf path) and the transform and
	 * XPath helpers; it must stay declared above wsClient, because that initializer reads its URL
	 * and credentials from util and fields initialize in declaration order.
	 */
	private SyncUtil util = new SyncUtil();
	private AlarmPointWebServiceClient wsClient = new AlarmPointWebServiceClient(
			util.getApWSUrl(), util.getApWSUser(), util.getApWSPass(),util.getApWSCompany());

	public PersonDataSync()
	{
	}
	
	/**
	 * Returns a one-line summary. For example, with 10 records where 8 come back null it returns
	 * "Failed to Synchronize 2 out of 10 Persons". A record that fails to parse still counts
	 * toward the total but never as a success.
	 */
	public String processAllPersons()
	{
		logger.warn("[quabeLor] Person Sync Start");
		// All Person Details are obtained from TSRM Application
		TivoliWebServiceUtil webServiceUtil = new TivoliWebServiceUtil(util.getMaximoWSUrl(), util.getMaximoWSUser(), util.getMaximoWSPass());

		DocumentFactory factory = DocumentFactory.getInstance();
		// The same mx namespace names the request elements, appears in the response XPath, and is
		// added to the root of each split record.
		Namespace mxNameSpace = factory.createNamespace("mx","http://www.ibm.com/maximo");

		// Build a query for all person records of the configured object structure
		String objStructure = util.getPersonObjectStructure();
		
		// For an object structure named MXPERSON, this builds mx:QueryMXPERSON containing
		// mx:MXPERSONQuery containing an empty mx:PERSON, and the records are then selected with
		// //mx:MXPERSONSet/mx:PERSON.
		Element payload = factory.createElement(new QName("Query" + objStructure, mxNameSpace));
		Element query = factory.createElement(new QName(objStructure + "Query", mxNameSpace));
		Element person = factory.createElement(new QName(TIVOLI_SRM_PERSON_OBJECT, mxNameSpace));
		payload.add(query);
		query.add(person);		
		
		Node response = webServiceUtil.sendReceive(objStructure, payload);
		String xpath = "//mx:" + objStructure + "Set/mx:" + TIVOLI_SRM_PERSON_OBJECT;
		@SuppressWarnings("unchecked")
		List<Node> personNodes = response.selectNodes(xpath);
		
		int totalPersons = personNodes.size();
		int successfulSyncs = 0;
		// Each record is serialized and parsed again into its own Document, so the stylesheets and
		// absolute XPaths used later see only that one person, not the whole response.
		for (Node personNode : personNodes)
		{
			SAXReader reader = new SAXReader();
			StringReader stringReader = new StringReader(personNode.asXML());
			try {
				Document document = reader.read(stringReader);
				document.getRootElement().add(mxNameSpace);
				// A null result means every step succeeded. The failure text was already logged
				// inside processPersonDocument, so here it is only counted.
				if (processPersonDocument(document) == null)
					successfulSyncs++;
			}
			catch (DocumentException e) {
				logger.error("[quabeLor] Failed to parse person record:\n" + personNode.asXML(), e);
			}
		}
		String statusString;
		if (totalPersons != successfulSyncs)
		{
			statusString = "Failed to Synchronize " + (totalPersons - successfulSyncs) + 
						" out of " + totalPersons + " Persons";
			logger.error("[quabeLor] " + statusString);
		}
		else
		{
			statusString = "Successfully Synchronized " + successfulSyncs + " Persons.";
			logger.info("[quabeLor] " + statusString);
		}
		return statusString;
	}

	/**
	 * Creates, updates or deletes a corresponding person object in AlarmPoint
	 * and their associated devices, logging the result of each operation.
	 * 
	 * @param document
	 * @return {@code null} if all operations succeeded, otherwise the
	 * 			collected result messages
	 */
	public String processPersonDocument(Document document)
	{
		// The person is processed first. Devices are attempted only when that step succeeded or
		// the record holds the configured user root node. EXCLUDED and NO_ACTION also count as
		// success here, because succeeded() is false only for FAILED.
		SyncMessage personResult = processPerson(document);
		SyncMessage emailResult = null;
		SyncMessage phoneResult = null;
		SyncMessage smsResult = null;
		if (personResult.getResult().succeeded() || 
				document.selectSingleNode(util.getUserRootNode()) != null)
		{
			emailResult = processDevice(
					SupportedDeviceTypes.EMAIL, document);
			phoneResult = processDevice(
					SupportedDeviceTypes.PHONE, document);
			smsResult = processDevice(
					SupportedDeviceTypes.SMS, document);
			// Retry the email device once the phone device has been added
			if (phoneResult.getResult() == SyncAction.ADD && 
					emailResult.getResult() == SyncAction.FAILED)
			{
				// The retry transforms the same document again. By then parsePhoneNumber has
				// already added the phone-number parts to it during the phone step.
				emailResult = processDevice(SupportedDeviceTypes.EMAIL, document);
			}
		}
		// Each result is logged at info or error according to succeeded(). Its reason is passed as
		// the throwable and is set only when the message was built from an exception.
		if (personResult.getResult().succeeded())
			logger.info("[quabeLor] " + personResult.getMessage(), personResult.getReason());
		else
			logger.error("[quabeLor] " + personResult.getMessage(), personResult.getReason());
		if (emailResult != null)
		{
			if (emailResult.getResult().succeeded())
				logger.info("[quabeLor] " + emailResult.getMessage(), emailResult.getReason());
			else
				logger.error("[quabeLor] " + emailResult.getMessage(), emailResult.getReason());
		}
		if (phoneResult != null)
		{
			if (phoneResult.getResult().succeeded())
				logger.info("[quabeLor] " + phoneResult.getMessage(), phoneResult.getReason());
			else
				logger.error("[quabeLor] " + phoneResult.getMessage(), phoneResult.getReason());
		}
		if (smsResult != null)
		{
			if (smsResult.getResult().succeeded())
				logger.info("[quabeLor] " + smsResult.getMessage(), smsResult.getReason());
			else
				logger.error("[quabeLor] " + smsResult.getMessage(), smsResult.getReason());			
		}
		// Null is returned only when the person and all three devices succeeded.
		if (personResult.getResult().succeeded() &&
				emailResult.getResult().succeeded() && 
				phoneResult.getResult().succeeded() &&
				smsResult.getResult().succeeded())
			return null;	// return nothing if no errors
		
		// The failure text is the person message, then each device message that was produced, one
		// per line, in email, phone, SMS order.
		String failedMessage = personResult.getMessage();
		if (emailResult != null)
			failedMessage += "\n" + emailResult.getMessage();
		if (phoneResult != null)
			failedMessage += "\n" + phoneResult.getMessage();
		if (smsResult != null)
			failedMessage += "\n" + smsResult.getMessage();
		return failedMessage;
	}

	/**
	 * Adds/Updates/Deletes a user in AlarmPoint after transforming the
	 * document with Person.xsl.
	 * @param originalDocument the untransformed person document
	 */
	private SyncMessage processPerson(Document originalDocument)
	{
		logger.info("[quabeLor] Sync person: \n" + originalDocument.asXML());

		Document transformedDocument = util.transformDocument(originalDocument, "Person.xsl");

		// The transform's result follows a convention: an empty root text means the record should
		// be synced. Non-empty root text is treated as an exclusion reason and reported as the
		// name. A null or empty document gives the generic exclusion below.
		if (transformedDocument != null && 
				transformedDocument.hasContent() && "".equals(transformedDocument.getRootElement().getText()))
		{
			// The target name is wrapped once as a targetName element and reused for the existence
			// query, the update and delete calls, and every message.
			String targetName = util.getElementValue(
					transformedDocument, PERSON_TARGETNAME_XPATH);
			Element targetElm = wsClient.createElement("targetName", targetName);

			try {
				String returnStatus = "OK";
		        				
				// getSyncAction gets both documents, the person delete XPath, and whether
				// QueryUser answered "OK", which is taken as the user already existing.
				SyncAction result = util.getSyncAction(transformedDocument, originalDocument, 
						util.getPersonDeleteXPath(), wsClient.sendCheckStatus("QueryUser", targetElm ).equals("OK"));
				// Any other action, such as SEED_ONLY or NOT_DELETABLE, sends nothing and keeps
				// returnStatus at "OK", so it returns its own message as a success.
				if (result == SyncAction.ADD)
					returnStatus = wsClient.sendCheckStatus("AddUser", transformedDocument.getRootElement());
				else if (result == SyncAction.UPDATE)
					returnStatus = wsClient.sendCheckStatus("UpdateUser", targetElm, 
							transformedDocument.getRootElement());
				else if (result == SyncAction.DELETE)
					returnStatus = wsClient.sendCheckStatus("DeleteUser", targetElm);
				// A non-OK status becomes an IOException, so a single catch builds the FAILED
				// message. For example, status "User not found" for target ABC yields "Failed
				// Synchronizing Person: ABC [User not found]".
				if (!returnStatus.equals("OK"))
					throw new IOException(returnStatus);
				return result.getMessage("Person", targetElm.getText());
			} catch (IOException e) {
				return SyncAction.FAILED.getMessage("Person", targetElm.getText(), e);
			}

		} else if (transformedDocument != null && 
				transformedDocument.hasContent() && "" != transformedDocument.getRootElement().getText())
		{
			return SyncAction.EXCLUDED.getMessage("Person", 
					transformedDocument.getRootElement().getText());
		}
		return SyncAction.EXCLUDED.getMessage("Person", "Parsed document contained no content");
	}

	/**
	 * Adds/Updates/Deletes a device as specified in the document after
	 * transforming it with the Email/Phone/SMS device stylesheet.
	 * @param deviceType
	 * @param originalDocument
	 */
	private SyncMessage processDevice(SupportedDeviceTypes deviceType,
			Document originalDocument)
	{
		logger.debug("[quabeLor] Sync " + deviceType + " device: \n" + 
				originalDocument.asXML());
		// Only the phone path enriches the source document in place before transforming, so the
		// phone stylesheet can read the parsed number parts.
		if (deviceType == SupportedDeviceTypes.PHONE)
			parsePhoneNumber(originalDocument);
		// The stylesheet name comes from the enum's toString: EmailDevice.xsl, PhoneDevice.xsl or
		// SMSDevice.xsl.
		Document transformedDocument = util.transformDocument(originalDocument, 
				deviceType + "Device.xsl");

		if (transformedDocument != null && 
				transformedDocument.hasContent() && "".equals(transformedDocument.getRootElement().getText()))
		{
			// Owner and device name are joined as "owner|name" to form the device key for the
			// lookup and the messages. For example, owner ABC with device Work Email gives
			// "ABC|Work Email".
			String personTargetName = util.getElementValue(transformedDocument, deviceType.getOwnerXPath());
			String deviceName = util.getElementValue(transformedDocument, deviceType.getDeviceNameXPath());
			// When the source record matches the person delete XPath, devices are skipped with
			// NO_ACTION, which counts as success, and no device call is made.
			if (util.isDeleteAction(originalDocument, util.getPersonDeleteXPath()))
				return SyncAction.NO_ACTION.getMessage(deviceType + " Device", 
						personTargetName + "|" + deviceName);

			// FindDevices searches by the composite key. An empty identifier read from its
			// response means the device does not exist, and that becomes the exists flag for
			// getSyncAction.
			Element searchParameters = wsClient.createElement("searchParameters", null);
			searchParameters.add(wsClient.createElement("targetName", personTargetName + "|" + deviceName));
			
			String deviceId = util.getElementValue(wsClient.send("FindDevices", searchParameters),
					deviceType.getDeviceIdXPath());
			
			try
			{
				String returnStatus = "OK";
				// The transformed document is passed as both arguments, and the type's delete
				// XPath matches a device whose address or number is empty.
				SyncAction result = util.getSyncAction(transformedDocument, transformedDocument, 
						deviceType.getDeleteXPath(), !"".equals(deviceId));
				
				// ADD names the owner, UPDATE names the found device identifier, and DELETE sends
				// a fresh searchParameters holding only that identifier.
				if (result == SyncAction.ADD)
					returnStatus = wsClient.sendCheckStatus("AddDevice",
							wsClient.createElement("owner", personTargetName), 
							transformedDocument.getRootElement());
				else if (result == SyncAction.UPDATE)
					returnStatus = wsClient.sendCheckStatus("UpdateDevice",
							wsClient.createElement("deviceIdentifier", deviceId),
							transformedDocument.getRootElement());
				else if (result == SyncAction.DELETE)
				{
					searchParameters = wsClient.createElement("searchParameters", null);
					searchParameters.add(wsClient
							.createElement("deviceIdentifier", deviceId));
					returnStatus = wsClient.sendCheckStatus("DeleteDevice",
							searchParameters);
				}
				if (!returnStatus.equals("OK"))
					throw new IOException(returnStatus);
				return result.getMessage(deviceType + " Device", personTargetName + "|" + deviceName);
			}
			catch (IOException e)
			{
				return SyncAction.FAILED.getMessage(deviceType + " Device", 
						personTargetName + "|" + deviceName, e);
			}
		} else if (transformedDocument != null && 
				transformedDocument.hasContent() && "" != transformedDocument.getRootElement().getText())
		{
			return SyncAction.EXCLUDED.getMessage(deviceType + " Device", 
					transformedDocument.getRootElement().getText());
		}
		return SyncAction.EXCLUDED.getMessage(deviceType + " Device", 
				"Parsed document contained no content");
	}

	/**
	 * Creates the phone number elements and parses the phone number into the
	 * components. If the phone number does not match the required format then
	 * it sets phoneNumber element to phone number specified in the document.
	 * 
	 * @param document
	 *            The document to be parsed; the phone number components are
	 *            added to it
	 */
	private void parsePhoneNumber(Document document) {
		// The person root is used when present, otherwise the user root. The configured phone
		// XPath is appended to whichever root was chosen.
		String rootNode = document.selectSingleNode(util.getPersonRootNode()) != null ? util
				.getPersonRootNode() : util.getUserRootNode();
		Element person = (Element) document.selectSingleNode(rootNode);
		Node phoneNum = document.selectSingleNode(rootNode
				+ util.getPhoneNumXpath());
		boolean phoneNumberValid = false;

		// Without a phone node the document is left unchanged.
		if (phoneNum != null) {

			// All four part elements are appended before parsing, so they exist even when no
			// pattern matches. In that case only PHONE_NUMBER gets text.
			Element countryCode = person.addElement("COUNTRY_CODE");
			Element areaCode = person.addElement("AREA_CODE");
			Element phoneNumber = person.addElement("PHONE_NUMBER");
			Element extension = person.addElement("EXTENSION");

			String phoneNo = phoneNum.getText();
			logger.debug("[quabeLor] About to parse the phone number " + phoneNo);

			// Parse the phone number based on a list of Regex from an external
			// config file.
			try {
				SAXReader reader = new SAXReader();
				// The pattern file is read again from the conf path on every call. Each expression
				// holds a regex and four capture-group indices.
				Document doc = reader.read(util.getConfPath() + "tivoli-phone-regex.xml");
				@SuppressWarnings("unchecked")
				List<Node> expressionList = doc.selectNodes("//expression");
				for (Node expression : expressionList) {
					Node regex = expression.selectSingleNode("regex");
					// The first expression whose regex yields a non-empty match wins, and the
					// break skips the rest. Each captured part is then stripped of everything
					// except digits and dots.
					if (!"".equalsIgnoreCase(SyncUtil.regex(phoneNo, regex.getText()))) {
						logger.debug("[quabeLor] Phone Number: " + phoneNo + " is a valid phone number");
						countryCode
								.setText(SyncUtil.regex(
										phoneNo,
										regex.getText(),
										Integer.parseInt(expression
												.selectSingleNode(
														"country-code-group-index")
												.getText())).replaceAll("[^\\d\\.]+", ""));
						areaCode.setText(SyncUtil.regex(phoneNo, regex.getText(),
								Integer.parseInt(expression
										.selectSingleNode(
												"area-code-group-index")
										.getText())).replaceAll("[^\\d\\.]+", ""));
						phoneNumber
								.setText(SyncUtil.regex(
										phoneNo,
										regex.getText(),
										Integer.parseInt(expression
												.selectSingleNode(
														"phone-no-group-index")
												.getText())).replaceAll("[^\\d\\.]+", ""));
						extension
								.setText(SyncUtil.regex(
										phoneNo,
										regex.getText(),
										Integer.parseInt(expression
												.selectSingleNode(
														"extension-no-group-index")
												.getText())).replaceAll("[^\\d\\.]+", ""));
						phoneNumberValid = true;
						break;
					}
				}
				// A missing match is thrown as a DocumentException, so one catch handles both an
				// unreadable pattern file and an unrecognised number.
				if (!phoneNumberValid)
					throw new DocumentException("No match found");
			} catch (DocumentException e) {
				logger.warn("[quabeLor] - Exception parsing Phone Number " + phoneNo, e);
				logger.warn("[quabeLor] - Setting phone number field to " + phoneNo);
				// The fallback keeps only digits and dots. For example, "+1 (555) 123-4567"
				// becomes "15551234567".
				phoneNumber.setText(phoneNo.replaceAll("[^\\d\\.]+", ""));
			}
			logger.info("[quabeLor] - Updated XML Document: " + document.asXML());
		}
	}
}
