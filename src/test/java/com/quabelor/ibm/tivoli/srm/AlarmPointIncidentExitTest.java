/*
 * Drives AlarmPointIncidentExit.setUserValueOut with incident publish messages built by
 * incident(), then checks the message the exit posts to the integration agent. startServer calls
 * TestSupport.server() once for the class. Each posting test first takes the agent's message count
 * as a baseline, so only the message its own call posted is examined. An open status gives an add
 * carrying the incident fields, and a closed status gives a single del. A message that cannot be
 * written out must raise the yes/no/cancel exception, and the event filter must let a recurring
 * event through.
 */
package com.quabelor.ibm.tivoli.srm;

import static com.quabelor.ibm.tivoli.TestSupport.message;
import static com.quabelor.ibm.tivoli.TestSupport.only;
import static com.quabelor.ibm.tivoli.TestSupport.postedSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quabelor.ibm.tivoli.TestSupport;


import org.dom4j.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.mic.PublishInfo;
import psdi.iface.mic.StructureData;
import psdi.util.MXApplicationYesNoCancelException;

/** Incidents through the publish channel's user exit to the integration agent. */
public class AlarmPointIncidentExitTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        TestSupport.server();
    }

    /**
     * Description, owner and owner group are fixed, so only the ticket id and status vary between
     * tests; the INCIDENT sits inside the PublishAPINCIDENT/APINCIDENTSet envelope the exit
     * expects.
     */
    private static StructureData incident(String id, String status) throws Exception
    {
        return message("<PublishAPINCIDENT><APINCIDENTSet><INCIDENT><TICKETID>" + id
                + "</TICKETID><DESCRIPTION>VPN down</DESCRIPTION><STATUS>" + status
                + "</STATUS><OWNER>JSMITH</OWNER><OWNERGROUP>NETWORK</OWNERGROUP></INCIDENT></APINCIDENTSet></PublishAPINCIDENT>");
    }

    @Test
    public void newIncidentPostsAnAddMessage() throws Exception
    {
        // The size taken here is the baseline: postedSince(before) sees only what was posted after
        // it, and only() takes the single new message.
        int before = TestSupport.server().getAgentMessages().size();
        new AlarmPointIncidentExit().setUserValueOut(incident("2001", "QUEUED"));

        Document message = only(postedSince(before));
        assertEquals("add", message.valueOf("/transaction/header/method"));
        assertEquals("2001", message.valueOf("/transaction/data/incident_id"));
        // agent_client_id is not in the incident at all, so the exit adds this constant to every
        // message.
        assertEquals("tivoli-srm", message.valueOf("/transaction/data/agent_client_id"));
        assertEquals("VPN down", message.valueOf("/transaction/data/description"));
        assertEquals("NETWORK", message.valueOf("/transaction/data/owner_group"));
    }

    @Test
    public void closedIncidentPostsOnlyTheDelete() throws Exception
    {
        int before = TestSupport.server().getAgentMessages().size();
        // The same incident with CLOSED instead of QUEUED must post one message, a del, and no add
        // before it.
        new AlarmPointIncidentExit().setUserValueOut(incident("2002", "CLOSED"));

        Document message = only(postedSince(before));
        assertEquals("del", message.valueOf("/transaction/header/method"));
        assertEquals("2002", message.valueOf("/transaction/data/incident_id"));
    }

    @Test
    public void unparsableMessageRaisesTheMessageBox() throws Exception
    {
        try
        {
            // an undeclared entity: the message written out does not parse
            Element root = new Element("PublishAPINCIDENT").addContent(new EntityRef("undeclared"));
            // Reaching fail means the exit returned normally; only an
            // MXApplicationYesNoCancelException whose error key is "messagebox" passes.
            new AlarmPointIncidentExit().setUserValueOut(new StructureData(new org.jdom.Document(root)));
            fail("no message box");
        }
        catch (MXApplicationYesNoCancelException e)
        {
            assertEquals("messagebox", e.getErrorKey());
        }
    }

    @Test
    public void filterLetsRecurringEventsThrough() throws Exception
    {
        // A null record with the flag set to true must still give false, so the event is published
        // rather than skipped.
        assertFalse(new AlarmPointIncidentEventFilter(new PublishInfo("APINCIDENT")).skipEvent(null, true));
    }
}
