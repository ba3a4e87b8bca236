package com.quabelor.ibm.tivoli;

import java.io.StringReader;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.w3c.dom.Element;

import psdi.iface.mic.StructureData;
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

    /** A message in the Maximo namespace, as a publish channel or enterprise service hands it over. */
    public static StructureData message(String xml) throws Exception
    {
        return new StructureData(new SAXBuilder().build(new StringReader(xml.replaceFirst(">",
                " xmlns='http://www.ibm.com/maximo'>"))));
    }

    /** The messages the agent received since it had that many. */
    public static List<String> postedSince(int count) throws Exception
    {
        List<String> messages = server().getAgentMessages();
        return messages.subList(count, messages.size());
    }

    /** A field of an AlarmPoint record, null when there is no such record. */
    public static String alarmPoint(String kind, String name, String field) throws Exception
    {
        Element record = server().getAlarmPointRecord(kind, name);
        return record == null ? null : record.getElementsByTagNameNS(StandInServer.AP, field).item(0).getTextContent();
    }
}
