/*
 * Starts StandInServer once for the class, reads the web service URL and user from SyncUtil, and
 * calls TivoliSRMScriptObject against it. Results are checked by reading the server's APTICKET set
 * directly as a DOM, through ticket() and field(). Each test that writes uses its own ticket id,
 * 1001 to 1004, so the tests share one server's data. The tests check updates and annotations on
 * ticket fields and the first WORKLOG, and check that a refused password returns false and writes
 * nothing. They also check the ordering and filtering of getSortedSet and getServiceCommodities,
 * and the offset shape of formatTimezoneForXMLSchema.
 */
package com.quabelor.ibm.tivoli.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabelor.ibm.tivoli.util.SyncUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import standin.StandInServer;

/** What an integration-agent script does, against the stand-in Maximo web service. */
public class TivoliSRMScriptObjectTest
{
    /**
     * Shared by every test and set once in startServer; settings supplies the URL, user and
     * correct password.
     */
    private static StandInServer server;
    private static SyncUtil settings;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = StandInServer.start();
        settings = new SyncUtil();
    }

    /**
     * The URL and user always come from settings, but the password comes from the caller, so
     * wrongPasswordIsRefused can pass a bad one.
     */
    private static TivoliSRMScriptObject script(String password)
    {
        return new TivoliSRMScriptObject(settings.getMaximoWSUrl(), settings.getMaximoWSUser(), password);
    }

    /**
     * Scans every TICKET in the MX namespace and compares the text of its first TICKETID with id.
     * It returns null when no ticket matches, so a missing ticket surfaces later as a
     * NullPointerException in field().
     */
    private static Element ticket(String id) throws Exception
    {
        Element set = server.getMaximoSet("APTICKET");
        for (int i = 0; i < set.getElementsByTagNameNS(StandInServer.MX, "TICKET").getLength(); i++)
        {
            Element ticket = (Element) set.getElementsByTagNameNS(StandInServer.MX, "TICKET").item(i);
            if (ticket.getElementsByTagNameNS(StandInServer.MX, "TICKETID").item(0).getTextContent().equals(id))
            {
                return ticket;
            }
        }
        return null;
    }

    /**
     * getElementsByTagNameNS searches all descendants in document order and item(0) takes the
     * first; when no element has that name, item(0) is null and getTextContent throws
     * NullPointerException.
     */
    private static String field(Element record, String name)
    {
        return record.getElementsByTagNameNS(StandInServer.MX, name).item(0).getTextContent();
    }

    @Test
    public void updateChangesTicketAndAddsWorkLog() throws Exception
    {
        // The six-argument form also sets a start date, which the ticket stores in TARGETSTART.
        assertTrue(script(settings.getMaximoWSPass()).updateIncident("1004", "INPROG", "ADAMS", "Apps", "Taking it", new Date()));

        Element ticket = ticket("1004");
        assertEquals("INPROG", field(ticket, "STATUS"));
        assertEquals("ADAMS", field(ticket, "OWNER"));
        assertEquals("Apps", field(ticket, "OWNERGROUP"));
        // TARGETSTART must be an xsd:dateTime whose offset has a colon, ending like
        // "T09:30:00+02:00" rather than "+0200".
        assertTrue(field(ticket, "TARGETSTART").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));
        Element worklog = (Element) ticket.getElementsByTagNameNS(StandInServer.MX, "WORKLOG").item(0);
        assertEquals("Taking it", field(worklog, "DESCRIPTION"));
    }

    @Test
    public void annotationLeavesStatusAndAddsWorkLog() throws Exception
    {
        assertTrue(script(settings.getMaximoWSPass()).annotateIncident("1002", "Paged on call"));

        Element ticket = ticket("1002");
        assertEquals("QUEUED", field(ticket, "STATUS"));
        Element worklog = (Element) ticket.getElementsByTagNameNS(StandInServer.MX, "WORKLOG").item(0);
        assertEquals("Paged on call", field(worklog, "DESCRIPTION"));
        // The LOGTYPE CLIENTNOTE is what marks the work log as an annotation; STATUS above must be
        // unchanged.
        assertEquals("CLIENTNOTE", field(worklog, "LOGTYPE"));
    }

    @Test
    public void accentedValuesGoAndComeBackWhole() throws Exception
    {
        assertTrue(script(settings.getMaximoWSPass()).updateIncident("1003", null, null, "R\u00e9seau", null));

        assertEquals("R\u00e9seau", field(ticket("1003"), "OWNERGROUP"));
        assertTrue(script(settings.getMaximoWSPass()).getSortedSet("APTICKET", "TICKET", "OWNERGROUP").contains("R\u00e9seau"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        // A refused login gives false, not an exception, and the zero WORKLOG count shows nothing
        // was written.
        assertFalse(script("wrong").annotateIncident("1001", "Should not land"));
        assertEquals(0, ticket("1001").getElementsByTagNameNS(StandInServer.MX, "WORKLOG").getLength());
    }

    @Test
    public void sortedSetSkipsBlanksAndRepeatsAndIgnoresCase()
    {
        // "lee" sorts before "MARK" only when case is ignored: by character code 'M' is 77 and 'l'
        // is 108.
        assertEquals(Arrays.asList("lee", "MARK"),
                script(settings.getMaximoWSPass()).getSortedSet("APTICKET", "TICKET", "REPORTEDBY"));
    }

    @Test
    public void serviceGroupsComeFirstAndServicesNameTheirParent()
    {
        List<String> commodities = new ArrayList<String>();
        // Each commodity is flattened to "name=description:type", so a single list comparison
        // checks order and all three fields.
        for (Commodity commodity : script(settings.getMaximoWSPass()).getServiceCommodities())
        {
            commodities.add(commodity.getName() + "=" + commodity.getDescription() + ":" + commodity.getType());
        }
        // Both service groups come before both services, and a service's description is its parent
        // and name joined by a slash, as in NETWORK/DNS.
        assertEquals(Arrays.asList("EMAIL=EMAIL:SERVICE_GROUP", "NETWORK=NETWORK:SERVICE_GROUP",
                "DNS=NETWORK/DNS:SERVICE", "VPN=NETWORK/VPN:SERVICE"), commodities);
    }

    @Test
    public void timezoneOffsetGetsAColon()
    {
        // From the epoch date, a 19-character yyyy-MM-ddTHH:mm:ss part plus a 6-character ±HH:MM
        // offset gives length 25, with the colon at index 22. Only the shape is checked, never the
        // digits, so the test holds in any default time zone.
        String formatted = new TivoliSRMScriptObject().formatTimezoneForXMLSchema(new Date(0));
        assertEquals(':', formatted.charAt(22));
        assertEquals(25, formatted.length());
    }
}
