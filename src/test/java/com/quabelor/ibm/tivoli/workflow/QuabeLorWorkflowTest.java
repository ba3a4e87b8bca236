/*
 * Before each test, records() creates an incident and a workflow instance that owns it, the
 * APPROVE process, action 7 at node 10 and the template WFT, then counts the agent messages
 * already posted. Each test makes a WFASSIGNMENT through assignment(). The tests check what
 * sendNotification posts and that it waits while setReady holds the owner back. They check that
 * complete and inactivate each post a del, and that QuabeLorWorkflowInboundProcessor applies
 * inbound COMPLETEWF and REASSIGNWF sections to the assignment. The assignment map is static and
 * is shared through the owner key "OWN" plus the assignment id.
 */
package com.quabelor.ibm.tivoli.workflow;

import static com.quabelor.ibm.tivoli.TestSupport.awaitPosted;
import static com.quabelor.ibm.tivoli.TestSupport.message;
import static com.quabelor.ibm.tivoli.TestSupport.only;
import static com.quabelor.ibm.tivoli.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabelor.ibm.tivoli.TestSupport;

import org.dom4j.Document;
import org.junit.Before;
import org.junit.Test;

import psdi.app.person.PersonRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Workflow assignments notified, closed and acted on through AlarmPoint. */
public class QuabeLorWorkflowTest
{
    /**
     * A static counter, so each test gets its own WFID and incident ticket id: the first test gets
     * 1 and ticket "401", the twelfth gets 12 and "4012".
     */
    private static int lastWorkflow;

    private int wfid;
    private int before;

    @Before
    public void records() throws Exception
    {
        TestSupport.server();
        // The pre-increment makes the first WFID 1, never 0.
        wfid = ++lastWorkflow;
        MboRemote incident = record("INCIDENT", "TICKETID", "40" + wfid, "DESCRIPTION", "Approve change");
        record("WFINSTANCE", "WFID", wfid, "OWNERTABLE", "INCIDENT", "OWNERID", incident.getUniqueIDValue(),
                "PROCESSNAME", "APPROVE");
        record("WFPROCESS", "PROCESSNAME", "APPROVE");
        record("WFACTION", "OWNERNODEID", 10, "ACTIONID", 7, "INSTRUCTION", "Approve");
        record("COMMTEMPLATE", "TEMPLATEID", "WFT", "XMATTERSFLAG", true, "SENDFROM", "desk@example.com",
                "SUBJECT", "Assignment :ASSIGNID", "MESSAGE", ":DESCRIPTION");
        // The baseline is taken after the records exist, so postedSince(before) and
        // awaitPosted(before, ...) see only what the test itself triggers.
        before = TestSupport.server().getAgentMessages().size();
    }

    private QuabeLorWFAssignment assignment(int assignId) throws Exception
    {
        // OWNERID "OWN" plus the id is the key used by setReady and getAssignmentMap. NODEID 10
        // matches WFACTION's OWNERNODEID, which is how action 7 reaches the message. ADAMS is the
        // starting assignee.
        return (QuabeLorWFAssignment) record("WFASSIGNMENT", "ASSIGNID", assignId, "WFID", wfid, "OWNERID", "OWN" + assignId,
                "NODEID", 10, "TEMPLATEID", "WFT", "DESCRIPTION", "Please approve", "ASSIGNCODE", "ADAMS");
    }

    @Test
    public void assigneeIsNotifiedWithTheAssignmentTemplate() throws Exception
    {
        PersonRemote person = (PersonRemote) record("PERSON", "PERSONID", "WFP1");

        assignment(501).sendNotification(person);

        // The posting may arrive after sendNotification returns, so the test waits for it rather
        // than reading the count at once.
        Document message = only(awaitPosted(before, 10));
        assertEquals("WFASSIGNMENT", message.valueOf("/transaction/data/publishchannel"));
        assertEquals("no", message.valueOf("/transaction/data/fyi"));
        assertEquals("WFP1", message.valueOf("/transaction/data/recipients"));
        // The template subject "Assignment :ASSIGNID" is resolved against the assignment, so
        // :ASSIGNID becomes 501.
        assertEquals("Assignment 501", message.valueOf("/transaction/data/subject"));
        assertEquals("501", message.valueOf("/transaction/data/as_assignid"));
        // Actions are numbered from 0, so act_actionid_0 and act_instruction_0 belong to the only
        // action at node 10.
        assertEquals("7", message.valueOf("/transaction/data/act_actionid_0"));
        assertEquals("Approve", message.valueOf("/transaction/data/act_instruction_0"));
    }

    @Test
    public void notificationWaitsWhileTheOwnerIsInTheAssignmentMap() throws Exception
    {
        // While OWN502 is marked not ready, the notification is held. awaitPosted(before, 3) must
        // come back empty, and only after setReady(..., true) does the message post.
        QuabeLorWFAssignment.setReady("OWN502", false);
        assignment(502).sendNotification((PersonRemote) record("PERSON", "PERSONID", "WFP2"));

        assertTrue(awaitPosted(before, 3).isEmpty());
        QuabeLorWFAssignment.setReady("OWN502", true);
        assertEquals("WFP2", only(awaitPosted(before, 10)).valueOf("/transaction/data/recipients"));
    }

    @Test
    public void completeAndInactivatePostTheTerminate() throws Exception
    {
        QuabeLorWFAssignment assignment = assignment(503);
        // complete sets ASSIGNSTATUS to COMPLETE and posts one del whose incident_id is the
        // assignment id, 503.
        assignment.complete("done");
        assertEquals("COMPLETE", assignment.getString("ASSIGNSTATUS"));
        Document message = only(TestSupport.postedSince(before));
        assertEquals("del", message.valueOf("/transaction/header/method"));
        assertEquals("503", message.valueOf("/transaction/data/incident_id"));

        assignment(504).inactivate();
        // before + 1 skips the del already posted for 503, so the single remaining message must be
        // the one from inactivating 504.
        assertEquals("504", only(TestSupport.postedSince(before + 1)).valueOf("/transaction/data/incident_id"));
    }

    /**
     * Wraps a COMPLETEWF or REASSIGNWF section in the SyncAPWF/APWFSet/WFASSIGNMENT envelope, next
     * to the ASSIGNID it applies to.
     */
    private static String inbound(int assignId, String section) throws Exception
    {
        return "<SyncAPWF><APWFSet><WFASSIGNMENT><ASSIGNID>" + assignId + "</ASSIGNID>" + section
                + "</WFASSIGNMENT></APWFSet></SyncAPWF>";
    }

    @Test
    public void inboundCompleteCompletesTheAssignment() throws Exception
    {
        QuabeLorWFAssignment assignment = assignment(505);

        // ACTIONID 7 is the action records() created at node 10, and the MEMO is expected to land
        // on the saved assignment.
        new QuabeLorWorkflowInboundProcessor().process(message(inbound(505,
                "<COMPLETEWF><ACTIONID>7</ACTIONID><MEMO>approved</MEMO></COMPLETEWF>"), assignment));

        // The assignment is read back from a new set with an exact ASSIGNID match, and reset runs
        // the query, so the checks see the saved record rather than the object passed in.
        MboSetRemote saved = MXServer.getMXServer().getMboSet("WFASSIGNMENT", null);
        saved.setQbeExactMatch(true);
        saved.setQbe("ASSIGNID", "505");
        saved.reset();
        assertEquals("COMPLETE", saved.getMbo(0).getString("ASSIGNSTATUS"));
        assertEquals("approved", saved.getMbo(0).getString("MEMO"));
        assertEquals("505", only(TestSupport.postedSince(before)).valueOf("/transaction/data/incident_id"));
        // Completing also removes the owner OWN505 from the assignment map.
        assertFalse(QuabeLorWFAssignment.getAssignmentMap().containsKey("OWN505"));
    }

    @Test
    public void inboundReassignChangesTheAssignee() throws Exception
    {
        QuabeLorWFAssignment assignment = assignment(506);

        new QuabeLorWorkflowInboundProcessor().process(message(inbound(506,
                "<REASSIGNWF><ASSIGNEE>LEE</ASSIGNEE><MEMO>yours</MEMO><SENDEMAIL>0</SENDEMAIL><TASKDESC>Approve</TASKDESC></REASSIGNWF>"), assignment));

        // The reassignment replaces ADAMS with LEE as ASSIGNCODE; SENDEMAIL 0 is passed with it.
        assertEquals("LEE", assignment.getString("ASSIGNCODE"));
    }

    @Test
    public void interactionNextIsRefused() throws Exception
    {
        QuabeLorWFAssignment assignment = assignment(507);
        // With ATINTERACTION set on the instance, completing must be refused with error key
        // "interaction" instead of moving on.
        assignment.getInstance().setValue("ATINTERACTION", true);
        try
        {
            new QuabeLorWorkflowInboundProcessor().process(message(inbound(507,
                    "<COMPLETEWF><ACTIONID>7</ACTIONID><MEMO>go</MEMO></COMPLETEWF>"), assignment));
            fail("completed into an interaction");
        }
        catch (MXApplicationException e)
        {
            assertEquals("interaction", e.getErrorKey());
        }
        // Even when the completion is refused, OWN507 must not be left in the assignment map.
        assertFalse(QuabeLorWFAssignment.getAssignmentMap().containsKey("OWN507"));
    }
}
