/*
 * Extends the Maximo workflow assignment so that its notification is sent from a background thread
 * through the first linked QuabeLorCommTemplate, and so that completing or inactivating it posts a
 * terminate document built from the assignment id. All instances share a static map of owner ids.
 * QuabeLorWorkflowInboundProcessor fills and clears it through setReady while it completes an
 * assignment. The notification thread polls this map until its owner id is gone, then waits a
 * configured delay before building the message. Subject and message text are resolved against this
 * assignment's fields, and the assignment's attributes and actions become extra template tokens.
 */
package com.quabelor.ibm.tivoli.workflow;

import com.quabelor.ibm.tivoli.commtmplt.QuabeLorCommTemplate;
import com.quabelor.ibm.tivoli.util.BaseUtil;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import psdi.app.person.PersonRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.workflow.WFActionRemote;
import psdi.workflow.WFAssignment;

/**
 * A workflow assignment that sends its notification through a quabeLor template and posts a
 * terminate message once it is completed or inactivated.
 */
public class QuabeLorWFAssignment extends WFAssignment
{

	private static final Logger log = Logger.getLogger(QuabeLorWFAssignment.class);

	/**
	 * Supplies the timeout and wait settings and the transform and post calls; it is transient and
	 * set only in the constructor.
	 */
	private transient BaseUtil util;

	/**
	 * Holds the owner ids whose completion is in progress. A key is present only while ready is
	 * false, so waiters check presence alone. The map is synchronized because notification threads
	 * and inbound processors use it concurrently.
	 */
	private static Map<String, Boolean> assignmentMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

	public QuabeLorWFAssignment(MboSet ms) throws RemoteException {
		super(ms);
		this.util = new BaseUtil();
	}

	public void sendNotification(final PersonRemote person) throws RemoteException, MXException
	{
		log.debug("Entering sendNotification");
		// The work runs on its own thread so this call returns at once; exceptions thrown inside
		// run end only that thread and never reach the caller.
		Runnable r = new Runnable() {

			public void run() {
				MboSetRemote templateSet = null;
				QuabeLorCommTemplate template = null;

				try
				{
					log.debug("Looking for ready status for ownerid: " + getString("ownerid"));
					log.debug("Ready Status: " + assignmentMap.get(getString("ownerid")));

					synchronized (this)
					{
						int count = 0;
						// Polls once a second; with a timeout of 30, the RuntimeException comes
						// after the 31st sleep, about 31 seconds.
						while(assignmentMap.containsKey(getString("ownerid"))) {
							log.debug("Waiting for the assignment transaction to complete...");
							Thread.sleep(1000L);
							++count;
							if(count > util.getWorkflowAssignmentTimeout()) {
								throw new RuntimeException("Workflow Assignment did not complete within the specified time period of " + util.getWorkflowAssignmentTimeout() + " seconds");
							}
						}
					}

					log.debug("Assignment transaction completed...waiting for " + util.getWorkflowAssignmentWaitTime() + " seconds");
					// The configured wait is in seconds, converted here to milliseconds; it starts
					// only after the owner id has cleared.
					Thread.sleep(util.getWorkflowAssignmentWaitTime() * 1000);

					templateSet = getMboSet("COMMTEMPLATE");
					// Uses only the first template of the COMMTEMPLATE relationship.
					template = (QuabeLorCommTemplate)templateSet.getMbo(0);

					MboSetRemote sendToSet = template.getMboSet("COMMTMPLT_TO");
					// Adds a recipient row to the template naming the notified person by PERSONID.
					MboRemote sendTo = sendToSet.add();
					sendTo.setValue("SENDTO", true, NOACCESSCHECK);
					sendTo.setValue("TYPE", "PERSON", 3L);
					sendTo.setValue("SENDTOVALUE", person.getString("PERSONID"), 3L);

					String subject = template.getString("SUBJECT");

					// Subject and message are formatted against this assignment, not the template,
					// so tokens in them take values from the assignment record; the formatted text
					// is written back into the template before sending.
					SqlFormat sqf = new SqlFormat(QuabeLorWFAssignment.this,subject);
					sqf.setIgnoreUnresolved(true);
					sqf.setNoSpaces(true);
					subject = sqf.simpleFormat();
					template.setValue("SUBJECT",subject,NOACCESSCHECK );

					String message = template.getString("MESSAGE");
					sqf = new SqlFormat(QuabeLorWFAssignment.this,message);
					sqf.setIgnoreUnresolved(true);
					sqf.setNoSpaces(true);
					message = sqf.simpleFormat();
					template.setValue("MESSAGE",message,NOACCESSCHECK);

					template.setPublishChannel("WFASSIGNMENT");
					template.setFyi("no");
					createAdditionalTokens(template);
					// The message is sent with the workflow's controlled record and the first
					// WFPROCESS record of its instance.
					template.sendMessage(getInstance().getControlledMbo(), getInstance().getMboSet("WFPROCESS").getMbo(0));
				}
				catch(InterruptedException ie) {
					// An interrupt during either wait ends the thread quietly without sending.
					log.info("Thread has been interrupted");
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
				finally
				{
					if(templateSet!=null) {
						try {
							log.debug("Resetting template");
							// Reset runs whether or not sending succeeded; an exception thrown
							// here replaces any exception already leaving run.
							templateSet.reset();	//this releases the template from memory
						}
						catch(Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		};

		Thread assignmentThread = new Thread(r, "AssignmentNotificationThread");
		assignmentThread.start();
		log.debug("Exiting sendNotification");
	}

	/**
	 * Tokens from assignment fields use an as_ prefix, plus incident_id, which carries the same
	 * assignid value as as_assignid.
	 */
	private void createAdditionalTokens(QuabeLorCommTemplate template) throws RemoteException, MXException {
		//wfassignment attributes
		template.getAdditionalTokens().put("as_app", getString("app"));
		template.getAdditionalTokens().put("as_assigncode", getString("assigncode"));
		template.getAdditionalTokens().put("incident_id", getString("assignid"));
		template.getAdditionalTokens().put("as_assignid", getString("assignid"));
		template.getAdditionalTokens().put("as_assignstatus", getString("assignstatus"));
		template.getAdditionalTokens().put("as_assign_01", getString("assign_01"));
		template.getAdditionalTokens().put("as_assign_02", getString("assign_02"));
		template.getAdditionalTokens().put("as_assign_03", getString("assign_03"));
		template.getAdditionalTokens().put("as_assign_04", getString("assign_04"));
		template.getAdditionalTokens().put("as_assign_05", getString("assign_05"));
		template.getAdditionalTokens().put("as_calendarbased", getString("calendarbased"));
		template.getAdditionalTokens().put("as_condition", getString("condition"));
		template.getAdditionalTokens().put("as_conditionclass", getString("conditionclass"));
		template.getAdditionalTokens().put("as_description", getString("description"));
		template.getAdditionalTokens().put("as_duedate", getString("duedate"));
		template.getAdditionalTokens().put("as_emailnotification", getString("emailnotification"));
		template.getAdditionalTokens().put("as_escrole", getString("escrole"));
		template.getAdditionalTokens().put("as_nodeid", getString("nodeid"));
		template.getAdditionalTokens().put("as_origperson", getString("origperson"));
		template.getAdditionalTokens().put("as_ownerid", getString("ownerid"));
		template.getAdditionalTokens().put("as_ownertable", getString("ownertable"));
		template.getAdditionalTokens().put("as_priority", getString("priority"));
		template.getAdditionalTokens().put("as_processname", getString("processname"));
		template.getAdditionalTokens().put("as_processrev", getString("processrev"));
		template.getAdditionalTokens().put("as_roleid", getString("roleid"));
		template.getAdditionalTokens().put("as_startdate", getString("startdate"));
		template.getAdditionalTokens().put("as_templateid", getString("templateid"));
		template.getAdditionalTokens().put("as_timelimit", getString("timelimit"));
		template.getAdditionalTokens().put("as_wfassignmentid", getString("wfassignmentid"));
		template.getAdditionalTokens().put("as_wfid", getString("wfid"));

		//wfactions
		MboSetRemote actionSet = getMboSet("ACTIONS");

		WFActionRemote action = null;
		int i = 0;
		// Indexes actions from zero until getMbo returns null, so two actions give the act_*_0 and
		// act_*_1 token groups.
		while ((action = (WFActionRemote)actionSet.getMbo(i)) != null) {
			template.getAdditionalTokens().put("act_wfactionid_" + i, action.getString("wfactionid"));
			template.getAdditionalTokens().put("act_ispositive_" + i, action.getString("ispositive"));
			template.getAdditionalTokens().put("act_actionid_" + i, action.getString("actionid"));
			template.getAdditionalTokens().put("act_action_" + i, action.getString("action"));
			template.getAdditionalTokens().put("act_instruction_" + i, action.getString("instruction"));
			i++;
		}
	}

	@Override
	public void complete(String comments) throws RemoteException, MXException {
		log.debug("Setting workflow assignment COMPLETE");

		// The base completion runs first, so the terminate document is posted only if it does not
		// throw.
		super.complete(comments);

		util.postToJavaClient(util.transformDocument(createDelAssignmentAPXML(), "Terminate.xsl"));
	}

	@Override
	public void inactivate() throws RemoteException, MXException {
		log.debug("Setting workflow assignment INACTIVE");

		super.inactivate();

		util.postToJavaClient(util.transformDocument(createDelAssignmentAPXML(), "Terminate.xsl"));
	}

	/**
	 * Builds a transaction root and passes it to util.addElement to add data, then an incident_id
	 * holding this assignment's assignid; Terminate.xsl transforms the result before posting.
	 */
	private Document createDelAssignmentAPXML() throws RemoteException, MXException {
		Document document = DocumentHelper.createDocument();
		Element transaction = document.addElement("transaction");
		Element data = util.addElement(transaction, "data");
		util.addElement(data, "incident_id", getString("assignid"));
		return document;
	}

	/**
	 * false adds the owner id, marking a completion in progress; true removes it if present and
	 * otherwise leaves the map unchanged.
	 */
	public static void setReady(String ownerId, Boolean ready) {
		//if we are setting ready, remove the ownerid from the map, otherwise add it.
		if(!ready)
		{
			assignmentMap.put(ownerId, ready);
		}
		else if(assignmentMap.containsKey(ownerId)) {
			assignmentMap.remove(ownerId);
		}
	}

	/**
	 * Returns the shared map itself, so callers see and can change the same entries.
	 */
	public static Map<String, Boolean> getAssignmentMap() {
		return assignmentMap;
	}
}
