/*
 * Synchronizes person groups to a remote web service in three stages per record: the group, then
 * its team, then its coverage. Each stage transforms the record with its own XSL through SyncUtil,
 * treats text in the transformed root as an exclusion reason, asks the remote side whether the
 * item exists, and lets SyncUtil choose add, update or delete. processGroupDocument runs one
 * record; the group exit calls it directly, and processAllGroups fetches records from the Maximo
 * web service and feeds them in one at a time. The SyncUtil and client built in the constructor
 * serve every call on the instance.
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
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;

/**
 * Pushes Maximo person groups, with their teams and coverages, to quabeLor through its web
 * service, choosing add, update or delete per record.
 */
public class GroupDataSync {
	/**
	 * Paths into the transformed documents: the group path is absolute from the document, while
	 * the team and coverage paths are relative and name the ap:team or ap:coverage element first.
	 */
	private static final String GROUP_NAME_XPATH = "/ap:group/ap:name";
	private static final String TEAM_GROUP_NAME_XPATH = "ap:team/@group";
	private static final String TEAM_NAME_XPATH = "ap:team/ap:name";
	/**
	 * The team name is bound to $name, so a name containing a quote is matched as it is.
	 */
	private static final String QUERY_GROUP_TEAM_XPATH = "//ap:teams/ap:team[ap:name = $name]";
	/**
	 * The group name for a coverage comes from an attribute on the coverage element, not from a
	 * child element.
	 */
	private static final String COVERAGE_GROUP_NAME_XPATH = "ap:coverage/@group";
	private static final String COVERAGE_NAME_XPATH = "ap:coverage/ap:name";
	/**
	 * Searches the whole QueryGroup response for a coverage with the bound name anywhere below an
	 * ap:coverages element.
	 */
	private static final String QUERY_GROUP_COVERAGE_XPATH = "//ap:coverages/ap:coverage[ap:name = $name]";
	/**
	 * Maximo object name used both as the empty element inside the query and as the element picked
	 * out of the query response.
	 */
	private static final String TIVOLI_SRM_GROUP_OBJECT = "PERSONGROUP";

	private Logger logger;

	/**
	 * Both are built once in the constructor and reused by every stage; the client keeps the URL,
	 * user, password and company read from SyncUtil at that moment.
	 */
	private SyncUtil util;
	private AlarmPointWebServiceClient wsClient;

	public GroupDataSync() {
		this.logger = Logger.getLogger(this.getClass());
		this.util = new SyncUtil();

		this.wsClient = new AlarmPointWebServiceClient(
				util.getApWSUrl(),
				util.getApWSUser(),
				util.getApWSPass(),
				util.getApWSCompany()
			);
	}

	/**
	 * Queries the Maximo web service for person group records and syncs each one, returning a
	 * one-line summary. Example: with 5 groups of which 2 fail, the result is "Failed to
	 * Synchronize 2 out of 5 Groups"; with none returned it is "Successfully Synchronized 0
	 * Groups.".
	 */
	public String processAllGroups() {
		logger.warn("[quabeLor] Group Sync Start");

		TivoliWebServiceUtil webServiceUtil = new TivoliWebServiceUtil(util.getMaximoWSUrl(), util.getMaximoWSUser(), util.getMaximoWSPass());

		DocumentFactory factory = DocumentFactory.getInstance();
		Namespace mxNameSpace = factory.createNamespace("mx", "http://www.ibm.com/maximo");

		String objStructure = util.getGroupObjectStructure();
		// The payload nests an empty PERSONGROUP element inside Query<structure> and
		// <structure>Query, so no filter values are sent.
		Element payload = factory.createElement(new QName("Query" + objStructure, mxNameSpace));
		Element query = factory.createElement(new QName(objStructure + "Query", mxNameSpace));
		Element group = factory.createElement(new QName(TIVOLI_SRM_GROUP_OBJECT, mxNameSpace));

		payload.add(query);
		query.add(group);

		Node response = webServiceUtil.sendReceive(objStructure, payload);
		// With a structure named X the response is searched for //mx:XSet/mx:PERSONGROUP; an empty
		// list leaves both counters at zero.
		String xpath = "//mx:" + objStructure + "Set/mx:" + TIVOLI_SRM_GROUP_OBJECT;
		List<Node> groupNodes = response.selectNodes(xpath);

		int totalGroups = groupNodes.size();
		int successfulSyncs = 0;

		for (Node groupNode : groupNodes) {
			// Each group node is serialized and reparsed so it becomes the root of its own
			// document, the same shape the exits pass in.
			SAXReader reader = new SAXReader();
			StringReader stringReader = new StringReader(groupNode.asXML());

			try {
				Document document = reader.read(stringReader);
				document.getRootElement().add(mxNameSpace);

				// Only a null return counts as success; a record that fails to parse never
				// increments successfulSyncs, so it counts as a failure in the summary.
				if (processGroupDocument(document) == null) {
					successfulSyncs++;
				}
			} catch (DocumentException e) {
				// try to parse the next group
				logger.error("[quabeLor] Failed to parse group record:\n" + groupNode.asXML(), e);
			}
		}

		String statusString;
		if (totalGroups != successfulSyncs) {
			statusString = "Failed to Synchronize " + (totalGroups - successfulSyncs) + " out of " + totalGroups + " Groups";
			logger.error("[quabeLor] " + statusString);
		} else {
			statusString = "Successfully Synchronized " + successfulSyncs + " Groups.";
			logger.info("[quabeLor] " + statusString);
		}

		return statusString;
	}

	/**
	 * Runs the stages for one record and logs each stage's message at info or error with its
	 * reason. Team and coverage run only after the group stage succeeds, so otherwise their
	 * results stay null and are neither logged nor reported. Returns null when every stage
	 * succeeds, else the stage messages joined by newlines, which the exits show to the user.
	 */
	public String processGroupDocument(Document document) {
		SyncMessage groupResult = processGroup(document);
		SyncMessage teamResult = null;
		SyncMessage coverageResult = null;

		if (groupResult.getResult().succeeded()) {
			teamResult = processTeam(document);
			coverageResult = processCoverage(document);
		}

		if (groupResult.getResult().succeeded()) {
			logger.info("[quabeLor] " + groupResult.getMessage(), groupResult.getReason());
		} else {
			logger.error("[quabeLor] " + groupResult.getMessage(), groupResult.getReason());
		}

		if (teamResult != null) {
			if (teamResult.getResult().succeeded()) {
				logger.info("[quabeLor] " + teamResult.getMessage(), teamResult.getReason());
			} else {
				logger.error("[quabeLor] " + teamResult.getMessage(), teamResult.getReason());
			}
		}

		if (coverageResult != null) {
			if (coverageResult.getResult().succeeded()) {
				logger.info("[quabeLor] " + coverageResult.getMessage(), coverageResult.getReason());
			} else {
				logger.error("[quabeLor] " + coverageResult.getMessage(), coverageResult.getReason());
			}
		}

		// Short-circuits on an unsuccessful group before reading the team and coverage results,
		// which are null in that case.
		if (groupResult.getResult().succeeded() && teamResult.getResult().succeeded() && coverageResult.getResult().succeeded()) {
			return null;
		} else {
			// Example: a group that updates but whose team fails yields the group message, a
			// newline, the team message, a newline, then the coverage message.
			String failedMessage = groupResult.getMessage();
			if (teamResult != null) {
				failedMessage += "\n" + teamResult.getMessage();
			}
			if (coverageResult != null) {
				failedMessage += "\n" + coverageResult.getMessage();
			}
			return failedMessage;
		}
	}

	/**
	 * Transforms the record with Group.xsl, queries quabeLor for the group, and sends the add,
	 * update or delete that SyncUtil picks.
	 */
	private SyncMessage processGroup(Document originalDocument) {
		logger.debug("[quabeLor] Sync group: \n" + originalDocument.asXML());

		// Convert the XML from Maximo format to quabeLor format
		Document transformedDocument = util.transformDocument(originalDocument, "Group.xsl");

		// If the root element text is empty, then the transformation was successful.
		if (transformedDocument != null && transformedDocument.hasContent() && "".equals(transformedDocument.getRootElement().getText())) {
			// The group name drives the existence query, the add, update or delete request and the
			// returned message.
			String targetName = util.getElementValue(transformedDocument, GROUP_NAME_XPATH);

			// The same name is wrapped in two element names: groupName for the query and update
			// requests, group for the delete request.
			Element groupNameElm = wsClient.createElement("groupName", targetName);
			Element groupElm = wsClient.createElement("group", targetName);

			try {
				String returnStatus = "OK";
				// The existence flag is true only when QueryGroup answers with status OK; any
				// other status is treated as the group not existing.
				SyncAction result = util.getSyncAction(
						transformedDocument,
						originalDocument,
						util.getGroupDeleteXPath(),
						wsClient.sendCheckStatus("QueryGroup", groupNameElm).equals("OK"));

				// An action other than ADD, UPDATE or DELETE sends nothing and keeps returnStatus
				// at OK, so that action's own message is returned.
				if (result == SyncAction.ADD) {
					returnStatus = wsClient.sendCheckStatus("AddGroup", transformedDocument.getRootElement());
				} else if (result == SyncAction.UPDATE) {
					returnStatus = wsClient.sendCheckStatus("UpdateGroup", groupNameElm, transformedDocument.getRootElement());
				} else if (result == SyncAction.DELETE) {
					returnStatus = wsClient.sendCheckStatus("DeleteGroup", groupElm);
				}

				// A non-OK status is raised as an IOException so it reaches the same FAILED
				// message as any other IOException in this block, with the status text as its
				// message.
				if (!returnStatus.equals("OK")) {
					throw new IOException(returnStatus);
				}

				return result.getMessage("Group", targetName);
			} catch (IOException e) {
				return SyncAction.FAILED.getMessage("Group", targetName, e);
			}
		}

		// Reached when the transform returns null, an empty document or a root with text; that
		// text becomes the exclusion reason.
		if (transformedDocument != null && transformedDocument.hasContent() && "" != transformedDocument.getRootElement().getText()) {
			return SyncAction.EXCLUDED.getMessage("Group", transformedDocument.getRootElement().getText());
		} else {
			return SyncAction.EXCLUDED.getMessage("Group", "Parsed document contained no content");
		}
	}

	/**
	 * Syncs the team carried in the record through Team.xsl, reading the group and team names from
	 * the transformed ap:team; existence comes from searching the full QueryGroup response rather
	 * than from its status.
	 */
	private SyncMessage processTeam(Document originalDocument) {
		logger.debug("[quabeLor] Sync team: \n" + originalDocument.asXML());

		// Convert the XML from Maximo format to quabeLor format
		Document transformedDocument = util.transformDocument(originalDocument, "Team.xsl");

		// If the root element text is empty, then the transformation was successful.
		if (transformedDocument != null && transformedDocument.hasContent() && "".equals(transformedDocument.getRootElement().getText())) {
			String groupName = util.getElementValue(transformedDocument, TEAM_GROUP_NAME_XPATH);
			String teamName = util.getElementValue(transformedDocument, TEAM_NAME_XPATH);

			Element groupNameElm = wsClient.createElement("groupName", groupName);
			Element teamNameElm = wsClient.createElement("teamName", teamName);
			Element teamElm = wsClient.createElement("team", teamName);

			// A record marking the group itself for deletion ends here with NO_ACTION, before any
			// web call, so no team request is sent.
			if (util.isDeleteAction(originalDocument, util.getGroupDeleteXPath())) {
				/*
				 * The group itself is being deleted, so no team action is taken.
				 */
				return SyncAction.NO_ACTION.getMessage("Team", teamName);
			}

			try {
				// We need to check if the team exists already or not to know what action to take
				String returnStatus = "OK";
				// send is used here because the response body is searched for the team, not just
				// its status.
				Node queryGroupResponse = wsClient.send("QueryGroup", groupNameElm);
				// False whenever no team of that name appears under ap:teams in the response.
				boolean teamExists = selectNamed(queryGroupResponse, QUERY_GROUP_TEAM_XPATH, teamName) != null;
				SyncAction result = util.getSyncAction(
						transformedDocument,
						originalDocument,
						util.getGroupDeleteXPath(),
						teamExists);
				if (result == SyncAction.ADD) {
					returnStatus = wsClient.sendCheckStatus("AddTeam", groupNameElm, transformedDocument.getRootElement());
				} else if (result == SyncAction.UPDATE) {
					// Update names the team through a teamName element, while delete below wraps
					// the same name as a team element.
					returnStatus = wsClient.sendCheckStatus("UpdateTeam", groupNameElm, teamNameElm, transformedDocument.getRootElement());
				} else if (result == SyncAction.DELETE) {
					returnStatus = wsClient.sendCheckStatus("DeleteTeam", groupNameElm, teamElm);
				}

				if (!returnStatus.equals("OK")) {
					throw new IOException(returnStatus);
				}

				return result.getMessage("Team", teamName);
			} catch (IOException e) {
				return SyncAction.FAILED.getMessage("Team", teamName, e);
			}
		}

		if (transformedDocument != null && transformedDocument.hasContent() && "" != transformedDocument.getRootElement().getText()) {
			return SyncAction.EXCLUDED.getMessage("Team", transformedDocument.getRootElement().getText());
		} else {
			return SyncAction.EXCLUDED.getMessage("Team", "Parsed document contained no content");
		}
	}

	/**
	 * Coverage counterpart of processTeam, using Coverage.xsl and the ap:coverage paths; unlike
	 * the team stage, delete reuses the coverageName element.
	 */
	private SyncMessage processCoverage(Document originalDocument) {
		logger.debug("[quabeLor] Sync coverage: \n" + originalDocument.asXML());

		// Convert the XML from Maximo format to quabeLor format
		Document transformedDocument = util.transformDocument(originalDocument, "Coverage.xsl");

		// If the root element text is empty, then the transformation was successful.
		if (transformedDocument != null && transformedDocument.hasContent() && "".equals(transformedDocument.getRootElement().getText())) {
			String groupName = util.getElementValue(transformedDocument, COVERAGE_GROUP_NAME_XPATH);
			String coverageName = util.getElementValue(transformedDocument, COVERAGE_NAME_XPATH);

			Element groupNameElm = wsClient.createElement("groupName", groupName);
			Element coverageNameElm = wsClient.createElement("coverageName", coverageName);

			// A group delete ends the coverage stage with NO_ACTION, so no coverage request is
			// sent.
			if (util.isDeleteAction(originalDocument, util.getGroupDeleteXPath())) {
				/*
				 * The group itself is being deleted, so no coverage action is taken.
				 */
				return SyncAction.NO_ACTION.getMessage("Coverage", coverageName);
			}

			try {
				// We need to check if the coverage exists already or not to know what action to take
				String returnStatus = "OK";
				// QueryGroup is sent again here, apart from the team stage, so one record can cost
				// up to three QueryGroup calls.
				Node queryGroupResponse = wsClient.send("QueryGroup", groupNameElm);
				// True when the group response holds a coverage with this name.
				boolean coverageExists = selectNamed(queryGroupResponse, QUERY_GROUP_COVERAGE_XPATH, coverageName) != null;
				SyncAction result = util.getSyncAction(
						transformedDocument,
						originalDocument,
						util.getGroupDeleteXPath(),
						coverageExists);

				if (result == SyncAction.ADD) {
					returnStatus = wsClient.sendCheckStatus("AddCoverage", groupNameElm, transformedDocument.getRootElement());
				} else if (result == SyncAction.UPDATE) {
					returnStatus = wsClient.sendCheckStatus("UpdateCoverage", groupNameElm, coverageNameElm, transformedDocument.getRootElement());
				} else if (result == SyncAction.DELETE) {
					returnStatus = wsClient.sendCheckStatus("DeleteCoverage", groupNameElm, coverageNameElm);
				}

				if (!returnStatus.equals("OK")) {
					throw new IOException(returnStatus);
				}

				return result.getMessage("Coverage", coverageName);
			} catch (IOException e) {
				return SyncAction.FAILED.getMessage("Coverage", coverageName, e);
			}
		}

		// Same exclusion rule as the group stage: root text is the reason, otherwise a fixed
		// no-content message.
		if (transformedDocument != null && transformedDocument.hasContent() && "" != transformedDocument.getRootElement().getText()) {
			return SyncAction.EXCLUDED.getMessage("Coverage", transformedDocument.getRootElement().getText());
		} else {
			return SyncAction.EXCLUDED.getMessage("Coverage", "Parsed document contained no content");
		}
	}

	/**
	 * The node that the XPath selects in the response, with the name given as the variable $name.
	 */
	private Node selectNamed(Node response, String xpath, String name) {
		// The path is compiled and evaluated against the response node itself, so the // search
		// covers the whole response document.
		XPath query = response.createXPath(xpath);
		SimpleVariableContext variables = new SimpleVariableContext();
		// The team or coverage name is bound as the value of $name rather than written into the
		// path, so the path text stays fixed.
		variables.setVariableValue("name", name);
		query.setVariableContext(variables);
		// Returns the first match, or null when nothing matches, which both callers read as the
		// item not existing.
		return query.selectSingleNode(response);
	}
}
