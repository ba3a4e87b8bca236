/*
 * Handles inbound integration messages for workflow assignments after the standard processing has
 * run. afterProcess reads the current structure data. When a COMPLETEWF section is present, it
 * completes the primary assignment with the given action and memo. When a REASSIGNWF section is
 * present, it reassigns through the REASSIGNWF relationship. Both can occur in one message,
 * completion first. For the duration of a completion, the assignment's owner id is marked busy in
 * QuabeLorWFAssignment's shared map, so notification threads for that owner wait.
 */
package com.quabelor.ibm.tivoli.workflow;

import com.quabelor.ibm.tivoli.util.BaseUtil;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.iface.mic.MicSetIn;
import psdi.iface.mic.StructureObject;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.workflow.WFAssignment;
import psdi.workflow.WFInstance;
import psdi.workflow.virtual.ReassignWF;
import psdi.workflow.virtual.ReassignWFSet;

public class QuabeLorWorkflowInboundProcessor extends MicSetIn
{

	private static final Logger log = Logger.getLogger(QuabeLorWorkflowInboundProcessor.class);

	/**
	 * Supplies the timeout used by the wait loop; it is transient and set only in the constructor.
	 */
	private transient BaseUtil util;

	public QuabeLorWorkflowInboundProcessor() throws MXException, RemoteException {
		this.util = new BaseUtil();
	}

    public void afterProcess() throws MXException, RemoteException {
    	log.debug("Entering afterProcess");

        StructureObject currentObject = struc.getCurrentObject();

        if(currentObject.isInCurrentData("COMPLETEWF")) {
            Element completeWf = currentObject.getCurrentDataAsElement("COMPLETEWF");
            // The assignment id comes from the structure's ASSIGNID field, while action and memo
            // are children of COMPLETEWF looked up in the message's current namespace.
            int assignment = struc.getCurrentDataAsInt("ASSIGNID");
            // A missing or non-numeric ACTIONID makes parseInt throw NumberFormatException before
            // anything is completed; SENDEMAIL below behaves the same.
            int action = Integer.parseInt(completeWf.getChildTextTrim("ACTIONID", Namespace.getNamespace(currentObject.getCurrentNamespaceURI())));
            String memo = completeWf.getChildTextTrim("MEMO", Namespace.getNamespace(currentObject.getCurrentNamespaceURI()));

            completeWorkflowAssignment(assignment, action, memo);
        }

        if(currentObject.isInCurrentData("REASSIGNWF")) {
            Element reassignWf = currentObject.getCurrentDataAsElement("REASSIGNWF");
            String assignee = reassignWf.getChildTextTrim("ASSIGNEE", Namespace.getNamespace(currentObject.getCurrentNamespaceURI()));
            String memo = reassignWf.getChildTextTrim("MEMO", Namespace.getNamespace(currentObject.getCurrentNamespaceURI()));
            int sendEmail = Integer.parseInt(reassignWf.getChildTextTrim("SENDEMAIL", Namespace.getNamespace(currentObject.getCurrentNamespaceURI())));
            String taskDesc = reassignWf.getChildTextTrim("TASKDESC", Namespace.getNamespace(currentObject.getCurrentNamespaceURI()));

            reassign(assignee, memo, sendEmail, taskDesc);
        }
        log.debug("Exiting afterProcess");
    }

    private void completeWorkflowAssignment(int assignment, int action, String memo) throws MXException, RemoteException
	{
		log.debug("About to complete the workflow assignment");
    	// The cast relies on the primary record being a QuabeLorWFAssignment, as
    	// QuabeLorWFAssignmentSet creates.
    	QuabeLorWFAssignment wfAssignment =  (QuabeLorWFAssignment)this.getPrimaryMbo();

    	// Waits while another completion for the same ownerid is in progress, then marks this one
    	// in progress. The lock is shared by all processors, so only one of them can pass the check
    	// before the ownerid is marked. Notification threads for that owner wait until it is cleared.
    	synchronized(QuabeLorWorkflowInboundProcessor.class)
		{
			int count = 0;
			while(QuabeLorWFAssignment.getAssignmentMap().containsKey(wfAssignment.getString("ownerid"))) {
				try
				{
					// An interrupt skips the count increment, and the loop simply checks again.
					Thread.sleep(1000L);

					++count;

					// With a timeout of 10, the exception comes after the 11th one-second sleep;
					// it leaves the lock without marking the owner id.
					if(count > util.getWorkflowAssignmentTimeout()) {
						throw new RuntimeException("Workflow Assignment did not complete within the specified time period of " + util.getWorkflowAssignmentTimeout() + " seconds");
					}
				}
				catch(InterruptedException ie) {
					log.info("Complete Workflow Assignment Thread Interrupted");
				}
			}

			log.debug("Setting ready status to FALSE for ownerid: " + wfAssignment.getString("ownerid"));

			QuabeLorWFAssignment.setReady(wfAssignment.getString("ownerid"), false);
		}

    	try
    	{
    		WFInstance wfInstance = wfAssignment.getInstance();
    		wfInstance.completeWorkflowAssignment(assignment, action, memo);

    		// Checked after completing: if the workflow now stops at an interaction, the request
    		// fails with an application error, even though the completion call has already run.
    		if(wfInstance.atInteraction()) {
    			log.warn("The next phase for this workflow is an interaction. Unable to complete the request.");
    			throw new MXApplicationException("workflow", "interaction");
    		}
    	}
    	finally
    	{
    		log.debug("Setting ready status to TRUE for ownerid: " + wfAssignment.getString("ownerid"));

    		// Removing the ownerid releases the waiting notification threads, also when the
    		// completion fails or stops at an interaction.
    		QuabeLorWFAssignment.setReady(wfAssignment.getString("ownerid"), true);
    	}

    	// Reached only when completion succeeded and did not stop at an interaction.
    	log.debug("Completed the workflow assignment");
	}

	private void reassign(String assignee, String memo, int sendEmail, String taskDesc) throws MXException, RemoteException
	{
		log.debug("About to re-assign the workflow");
		WFAssignment wfAssignment =  (WFAssignment)this.getPrimaryMbo();
		ReassignWFSet reassignWfSet = (ReassignWFSet)wfAssignment.getMboSet("REASSIGNWF");
		// Only the first record of the REASSIGNWF set is filled in; execute then applies the
		// reassignment with these four values.
		ReassignWF reassignWf = (ReassignWF)reassignWfSet.getMbo(0);

		reassignWf.setValue("ASSIGNEE", assignee);
		reassignWf.setValue("MEMO", memo);
		reassignWf.setValue("SENDEMAIL", sendEmail);
		reassignWf.setValue("TASKDESC", taskDesc);

		reassignWfSet.execute();

		log.debug("Re-assigned the workflow");
	}
}
