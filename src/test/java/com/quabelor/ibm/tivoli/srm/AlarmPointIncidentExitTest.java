package com.quabelor.ibm.tivoli.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.mic.PublishInfo;
import psdi.iface.mic.StructureData;
import psdi.util.MXApplicationYesNoCancelException;
import standin.StandInServer;

/** Job 1: incidents through the publish channel's user exit to the integration agent. */
public class AlarmPointIncidentExitTest
{
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = StandInServer.start();
    }

    static StructureData incident(String id, String status) throws Exception
    {
        return new StructureData(new SAXBuilder().build(new StringReader(
                "<PublishAPINCIDENT xmlns='http://www.ibm.com/maximo'><APINCIDENTSet><INCIDENT><TICKETID>" + id
                + "</TICKETID><DESCRIPTION>VPN down</DESCRIPTION><STATUS>" + status
                + "</STATUS><OWNER>JSMITH</OWNER><OWNERGROUP>NETWORK</OWNERGROUP></INCIDENT></APINCIDENTSet></PublishAPINCIDENT>")));
    }

    /** The messages the agent received since it had that many. */
    static List<String> postedSince(int count)
    {
        return server.getAgentMessages().subList(count, server.getAgentMessages().size());
    }

    @Test
    public void newIncidentPostsAnAddMessage() throws Exception
    {
        int before = server.getAgentMessages().size();
        new AlarmPointIncidentExit().setUserValueOut(incident("2001", "QUEUED"));

        List<String> posted = postedSince(before);
        assertEquals(1, posted.size());
        Document message = DocumentHelper.parseText(posted.get(0));
        assertEquals("add", message.valueOf("/transaction/header/method"));
        assertEquals("2001", message.valueOf("/transaction/data/incident_id"));
        assertEquals("tivoli-srm", message.valueOf("/transaction/data/agent_client_id"));
        assertEquals("VPN down", message.valueOf("/transaction/data/description"));
        assertEquals("NETWORK", message.valueOf("/transaction/data/owner_group"));
    }

    @Test
    public void closedIncidentPostsOnlyTheDelete() throws Exception
    {
        int before = server.getAgentMessages().size();
        new AlarmPointIncidentExit().setUserValueOut(incident("2002", "CLOSED"));

        List<String> posted = postedSince(before);
        assertEquals(1, posted.size());
        Document message = DocumentHelper.parseText(posted.get(0));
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
        assertFalse(new AlarmPointIncidentEventFilter(new PublishInfo("APINCIDENT")).skipEvent(null, true));
    }
}
