/*
 * Sends communication templates built by template() and checks, in turn, the agent message and
 * COMMLOG row, refusal of an empty sender, skipping of groups and roles that are gone, silence
 * with no recipients, and host mailing when the publish flag is off. Each test saves new records
 * in the shared server and looks only at agent messages posted after its own count.
 */
package com.quabelor.ibm.tivoli.commtmplt;

import static com.quabelor.ibm.tivoli.TestSupport.only;
import static com.quabelor.ibm.tivoli.TestSupport.postedSince;
import static com.quabelor.ibm.tivoli.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabelor.ibm.tivoli.TestSupport;


import org.dom4j.Document;
import org.junit.Before;
import org.junit.Test;

import psdi.common.commtmplt.CommTemplate;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** A communication template sent through the integration agent. */
public class QuabeLorCommTemplateTest
{
    private MboRemote incident;

    @Before
    public void records() throws Exception
    {
        TestSupport.server();
        // A new incident for each test, whose unique ID owns the COMMLOG rows that test writes.
        incident = record("INCIDENT", "TICKETID", "3001", "DESCRIPTION", "VPN down");
    }

    /**
     * sendTo alternates TYPE and value. The template ID is "CT" plus the argument count, so three
     * recipients (six arguments) give "CT6".
     */
    private static QuabeLorCommTemplate template(boolean publish, String sendFrom, String... sendTo) throws Exception
    {
        // The message binds :SITEID, which the incident never sets, so that text stays unfilled as
        // the first test asserts.
        QuabeLorCommTemplate template = (QuabeLorCommTemplate) record("COMMTEMPLATE", "TEMPLATEID", "CT" + sendTo.length,
                "XMATTERSFLAG", publish, "LOGFLAG", true, "SENDFROM", sendFrom, "SUBJECT", "Incident :TICKETID",
                "MESSAGE", ":DESCRIPTION at :SITEID");
        MboSetRemote to = template.getMboSet("COMMTMPLT_TO");
        for (int i = 0; i < sendTo.length; i += 2)
        {
            MboRemote entry = to.add();
            entry.setValue("TYPE", sendTo[i]);
            entry.setValue("SENDTOVALUE", sendTo[i + 1]);
        }
        return template;
    }

    @Test
    public void publishedTemplateReachesPersonsGroupsAndRolesAndIsLogged() throws Exception
    {
        record("PERSON", "PERSONID", "CTP1");
        record("PERSONGROUP", "PERSONGROUP", "CTGRP");
        // The role's VALUE names group CTROLEGRP, whose team members CTP2 and CTP3 become the
        // role's recipients.
        record("MAXROLE", "MAXROLE", "CTROLE", "VALUE", "CTROLEGRP");
        for (String member : new String[] {"CTP2", "CTP3"})
        {
            record("PERSON", "PERSONID", member);
            record("PERSONGROUPTEAM", "PERSONGROUP", "CTROLEGRP", "RESPPARTY", member);
        }
        int before = TestSupport.server().getAgentMessages().size();

        template(true, "desk@example.com", "PERSON", "CTP1", "GROUP", "CTGRP", "ROLE", "CTROLE").sendMessage(incident, incident);

        Document message = only(postedSince(before));
        assertEquals("add", message.valueOf("/transaction/header/method"));
        assertEquals("COMMTEMPLATE", message.valueOf("/transaction/data/publishchannel"));
        // Recipients are joined with commas in send-to order: the person, then the group by its
        // own name (CTGRP has no team), then the role's group members.
        assertEquals("CTP1,CTGRP,CTP2,CTP3", message.valueOf("/transaction/data/recipients"));
        assertEquals("Incident 3001", message.valueOf("/transaction/data/subject"));
        assertEquals("VPN down at :SITEID", message.valueOf("/transaction/data/message").trim());
        assertEquals("desk@example.com", message.valueOf("/transaction/data/send_from"));

        MboSetRemote logs = MXServer.getMXServer().getMboSet("COMMLOG", null);
        // The log row is found by the incident's unique ID; its subject keeps the template text
        // with :TICKETID unbound.
        logs.setQbe("OWNERID", String.valueOf(incident.getUniqueIDValue()));
        logs.reset();
        assertEquals(1, logs.count());
        assertEquals("INCIDENT", logs.getMbo(0).getString("OWNERTABLE"));
        assertEquals("Incident :TICKETID", logs.getMbo(0).getString("SUBJECT"));
    }

    @Test
    public void emptySendFromIsRefused() throws Exception
    {
        try
        {
            // Called with only the record; the empty sender is refused with the sendFromRequired
            // key.
            template(true, "", "PERSON", "CTP1").sendMessage(incident);
            fail("sent without send from");
        }
        catch (MXApplicationException e)
        {
            assertEquals("sendFromRequired", e.getErrorKey());
        }
    }

    @Test
    public void groupsAndRolesThatAreGoneAreSkipped() throws Exception
    {
        record("PERSON", "PERSONID", "CTP4");
        int before = TestSupport.server().getAgentMessages().size();

        // The missing group and role drop out and leave only the person, not an empty or failed
        // send.
        template(true, "desk@example.com", "GROUP", "CTGONE", "ROLE", "CTNOROLE", "PERSON", "CTP4").sendMessage(incident);

        assertEquals("CTP4", only(postedSince(before)).valueOf("/transaction/data/recipients"));
    }

    @Test
    public void noRecipientsPostsNothing() throws Exception
    {
        int before = TestSupport.server().getAgentMessages().size();
        // With no send-to entries the template ID is "CT0" and the agent gets no message.
        template(true, "desk@example.com").sendMessage(incident);
        assertTrue(postedSince(before).isEmpty());
    }

    @Test
    public void withoutThePublishFlagTheHostSends() throws Exception
    {
        int before = TestSupport.server().getAgentMessages().size();
        // With XMATTERSFLAG off the host mails instead; getMailed records each mail as recipient
        // and subject joined by "|".
        template(false, "desk@example.com", "PERSON", "CTP1").sendMessage(incident, null);
        assertTrue(postedSince(before).isEmpty());
        assertTrue(CommTemplate.getMailed().contains("CTP1|Incident 3001"));
    }
}
