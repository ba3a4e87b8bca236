/*
 * Feeds a sample work order change file through the publish channel's exit. The test checks that
 * the agent receives exactly one transaction carrying the change's ID, description and status, and
 * that the exit returns the same StructureData it was given. It also checks that the channel's
 * event filter lets recurring events through.
 */
package com.quabelor.ibm.tivoli.ccmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.quabelor.ibm.tivoli.TestSupport;

import java.io.File;

import org.dom4j.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import psdi.iface.mic.PublishInfo;
import psdi.iface.mic.StructureData;

/** Work order changes through the publish channel's user exit to the integration agent. */
public class QuabeLorWOChangeExitTest
{
    @Test
    public void changeIsPostedAndMessageComesBackUnchanged() throws Exception
    {
        // The agent's message list is shared across tests, so only the messages posted after this
        // count are checked.
        int before = TestSupport.server().getAgentMessages().size();
        StructureData irData = new StructureData(new SAXBuilder().build(new File("example/wochange.xml")));

        // Returning the identical object lets the channel publish its message unchanged.
        assertSame(irData, new QuabeLorWOChangeExit().setUserValueOut(irData));

        Document message = TestSupport.only(TestSupport.postedSince(before));
        assertEquals("CH2001", message.valueOf("/transaction/data/incident_id"));
        assertEquals("Replace core switch", message.valueOf("/transaction/data/description"));
        assertEquals("APPR", message.valueOf("/transaction/data/status"));
    }

    @Test
    public void filterLetsRecurringEventsThrough() throws Exception
    {
        assertFalse(new QuabeLorWOChangeEventFilter(new PublishInfo("APWOCHANGE")).skipEvent(null, true));
    }
}
