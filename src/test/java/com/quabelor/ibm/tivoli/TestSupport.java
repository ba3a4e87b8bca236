package com.quabelor.ibm.tivoli;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Element;

import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import standin.StandInServer;

/** What the tests share: the stand-in server, messages as a channel hands them, what AlarmPoint holds. */
public final class TestSupport
{
    private TestSupport()
    {
    }

    public static StandInServer server() throws Exception
    {
        return StandInServer.start();
    }

    /**
     * A message in the Maximo namespace, as a publish channel or enterprise service hands it over,
     * with its current record where one is given.
     */
    public static StructureData message(String xml, MboRemote... currentMbo) throws Exception
    {
        // The namespace is added inside the first '>'. For example, "<A><B/></A>" becomes "<A
        // xmlns='...'><B/></A>". The XML must therefore begin with its root tag. Only the first
        // currentMbo is used.
        return new StructureData(new SAXBuilder().build(new StringReader(xml.replaceFirst(">",
                " xmlns='http://www.ibm.com/maximo'>"))), currentMbo.length == 0 ? null : currentMbo[0]);
    }

    /** The messages the agent received since it had that many. */
    public static List<String> postedSince(int count) throws Exception
    {
        List<String> messages = server().getAgentMessages();
        // A count larger than the number of messages throws. The result is a view on the server's
        // list.
        return messages.subList(count, messages.size());
    }

    /** The one message posted, parsed; fails when there is not exactly one. */
    public static Document only(List<String> posted) throws Exception
    {
        // On failure the assertion message lists everything that was posted.
        assertEquals(posted.toString(), 1, posted.size());
        return DocumentHelper.parseText(posted.get(0));
    }

    /** A saved record of a Maximo object, with attribute and value pairs. */
    public static MboRemote record(String object, Object... values) throws Exception
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet(object, null);
        MboRemote record = set.add();
        for (int i = 0; i < values.length; i += 2)
        {
            // Booleans use the boolean setValue. Every other value goes in as its String.valueOf
            // text, so 3001 becomes "3001".
            if (values[i + 1] instanceof Boolean)
            {
                record.setValue((String) values[i], (Boolean) values[i + 1]);
            }
            else
            {
                record.setValue((String) values[i], String.valueOf(values[i + 1]));
            }
        }
        set.save();
        return record;
    }

    /** The agent messages posted since it had that many, waiting up to the seconds given for the first. */
    public static List<String> awaitPosted(int count, int seconds) throws Exception
    {
        // Polls every 100 ms, up to seconds × 10 times. For example, 2 seconds gives up to 20
        // checks. It returns as soon as one message has arrived, and with 0 seconds it checks
        // once.
        for (int i = 0; i < seconds * 10 && postedSince(count).isEmpty(); i++)
        {
            Thread.sleep(100L);
        }
        return postedSince(count);
    }

    /** A field of an AlarmPoint record, null when there is no such record. */
    public static String alarmPoint(String kind, String name, String field) throws Exception
    {
        Element record = server().getAlarmPointRecord(kind, name);
        // The field must exist on a found record, or item(0) is null and this throws.
        return record == null ? null : record.getElementsByTagNameNS(StandInServer.AP, field).item(0).getTextContent();
    }
}
