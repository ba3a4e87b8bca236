/*
 * Builds the records Maximo would hold, then runs one command chosen by the first argument and
 * prints what Maximo would then show. Each command creates the Maximo-side objects and calls the
 * integration classes the way Maximo does. Every record goes through the one shared server: hold
 * adds a record, sets attribute and value pairs and saves it, and find queries it back by one
 * exact value. workflow adds the process, instance, actions, template and assignment that both
 * workflow commands need, and must follow the incident's save because it uses the incident's
 * unique ID as owner.
 */
import com.quabelor.ibm.tivoli.datasync.AlarmPointPersonGroupTeamExit;
import com.quabelor.ibm.tivoli.workflow.QuabeLorWorkflowInboundProcessor;

import java.rmi.RemoteException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.app.person.PersonRemote;
import psdi.app.persongroup.PersonGroup;
import psdi.common.commtmplt.CommTemplate;
import psdi.iface.mic.MXTransaction;
import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.workflow.WFAssignment;

/**
 * Example: the part Maximo plays for the classes that run inside it. It makes the records Maximo would
 * hold through the Maximo stand-in (persons JSMITH, ADAMS and LEE, groups NETWORK with JSMITH and
 * ADAMS and DESKTOP with LEE, role ONCALL for the DESKTOP group, incident 1001, and for the workflow
 * commands a workflow on that incident), makes the calls Maximo makes and prints what Maximo would
 * then show.
 *
 * Usage: MaximoExample device PERSONID EMAIL|PHONE|SMS
 *        MaximoExample team GROUP
 *        MaximoExample commtemplate SENDFROM TYPE:VALUE...
 *        MaximoExample assignment ASSIGNID PERSONID
 *        MaximoExample inbound ASSIGNID complete ACTIONID MEMO
 *        MaximoExample inbound ASSIGNID reassign ASSIGNEE MEMO
 */
public class MaximoExample
{
    /**
     * One server handle shared by hold, find and every command, so the records hold saves are the
     * ones find and the later getMboSet calls query.
     */
    private static final MXServer MAXIMO = MXServer.getMXServer();

    /** A person group whose save shows that Maximo saved it as modified, and so publishes it again. */
    public static class ShownGroup extends PersonGroup
    {
        public ShownGroup(MboSet ms) throws RemoteException
        {
            super(ms);
        }

        /**
         * Overrides save to print rather than store, so the team command shows each group save
         * that the team exit causes; the group name is read from the record's own PERSONGROUP
         * attribute.
         */
        protected void save() throws MXException, RemoteException
        {
            System.out.println("Group " + getString("PERSONGROUP") + " saved as modified: Maximo publishes it again");
        }
    }

    /**
     * With no arguments, args[0] throws ArrayIndexOutOfBoundsException; an unknown command prints
     * nothing after the setup records are saved.
     */
    public static void main(String[] args) throws Exception
    {
        for (String person : new String[] {"JSMITH", "ADAMS", "LEE"})
        {
            hold("PERSON", "PERSONID", person);
        }
        hold("PERSONGROUP", "PERSONGROUP", "NETWORK");
        hold("PERSONGROUP", "PERSONGROUP", "DESKTOP");
        // Team rows link a group to a person through RESPPARTY, giving NETWORK two members and
        // DESKTOP one.
        hold("PERSONGROUPTEAM", "PERSONGROUP", "NETWORK", "RESPPARTY", "JSMITH");
        hold("PERSONGROUPTEAM", "PERSONGROUP", "NETWORK", "RESPPARTY", "ADAMS");
        hold("PERSONGROUPTEAM", "PERSONGROUP", "DESKTOP", "RESPPARTY", "LEE");
        // The role's VALUE names the DESKTOP group, so a role recipient can reach LEE through that
        // group's team.
        hold("MAXROLE", "MAXROLE", "ONCALL", "VALUE", "DESKTOP");
        // Kept because the commtemplate command sends on this incident and workflow() uses its
        // unique ID as the owner of the instance and assignment.
        MboRemote incident = hold("INCIDENT", "TICKETID", "1001", "DESCRIPTION", "VPN down");

        if (args[0].equals("device"))
        {
            // find throws IllegalArgumentException when the person ID is not one of the three held
            // above.
            MboRemote person = find("PERSON", "PERSONID", args[1]);
            System.out.println("APDEVICETRIGGER before: " + person.getString("APDEVICETRIGGER"));
            // args[2] names the person's EMAIL, PHONE or SMS relationship; saving a new device
            // record there gives APDEVICETRIGGER a new value, so the before and after lines
            // differ.
            MboSetRemote devices = person.getMboSet(args[2]);
            devices.add();
            devices.save();
            System.out.println("APDEVICETRIGGER after:  " + person.getString("APDEVICETRIGGER"));
        }
        else if (args[0].equals("team"))
        {
            // Makes the server create ShownGroup for PERSONGROUP records, so the group save the
            // exit triggers is printed instead of stored.
            MAXIMO.setObjectClass("PERSONGROUP", ShownGroup.class);
            // The team row is left unsaved and carries only its group name, as in the team exit
            // test.
            MboRemote row = MAXIMO.getMboSet("PERSONGROUPTEAM", null).add();
            row.setValue("PERSONGROUP", args[1]);
            AlarmPointPersonGroupTeamExit exit = new AlarmPointPersonGroupTeamExit();
            // The exit saves the group once per transaction, so the transaction is set before the
            // row is handed over.
            exit.setMXTransaction(new MXTransaction(Long.valueOf(1)));
            // No message document is given, only the team row as the current record.
            exit.setUserValueOut(new StructureData(null, row));
        }
        else if (args[0].equals("commtemplate"))
        {
            // XMATTERSFLAG Y sends through the integration agent rather than the host, and LOGFLAG
            // Y writes a COMMLOG row; the :TICKETID and :DESCRIPTION binds are filled from the
            // incident, so the subject becomes "Incident 1001".
            CommTemplate template = (CommTemplate) hold("COMMTEMPLATE", "TEMPLATEID", "APNOTIFY", "XMATTERSFLAG", "Y",
                    "LOGFLAG", "Y", "SENDFROM", args[1], "SUBJECT", "Incident :TICKETID", "MESSAGE", ":DESCRIPTION");
            MboSetRemote sendTo = template.getMboSet("COMMTMPLT_TO");
            // Each TYPE:VALUE argument is split at its colons, so PERSON:JSMITH gives TYPE PERSON
            // and SENDTOVALUE JSMITH; an argument without a colon throws at index 1, and text
            // after a second colon is dropped.
            for (int i = 2; i < args.length; i++)
            {
                MboRemote entry = sendTo.add();
                entry.setValue("TYPE", args[i].split(":")[0]);
                entry.setValue("SENDTOVALUE", args[i].split(":")[1]);
            }
            try
            {
                // An empty send-from makes this throw MXApplicationException, which is caught
                // below and its display message printed.
                template.sendMessage(incident, incident);
                // The log row's OWNERID is the incident's unique ID, not its TICKETID.
                MboRemote log = find("COMMLOG", "OWNERID", String.valueOf(incident.getUniqueIDValue()));
                System.out.println("COMMLOG: " + log.getString("OWNERTABLE") + " " + log.getString("OWNERID") + " from "
                        + log.getString("SENDFROM") + ": " + log.getString("SUBJECT") + " / " + log.getString("MESSAGE"));
            }
            catch (MXException e)
            {
                System.out.println("Error message: " + e.getDisplayMessage());
            }
        }
        else if (args[0].equals("assignment"))
        {
            WFAssignment assignment = (WFAssignment) workflow(incident, args[1], args[2]);
            // The loop below joins every thread named AssignmentNotificationThread, so the
            // notification finishes before the assignment is completed; a thread that starts after
            // the snapshot is not waited for.
            assignment.sendNotification((PersonRemote) find("PERSON", "PERSONID", args[2]));
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (thread.getName().equals("AssignmentNotificationThread"))
                {
                    thread.join();
                }
            }
            assignment.complete("Done");
            System.out.println("Assignment " + args[1] + ": " + assignment.getString("ASSIGNSTATUS"));
        }
        else if (args[0].equals("inbound"))
        {
            // The assignment starts with JSMITH, and the inbound message then completes or
            // reassigns it.
            workflow(incident, args[1], "JSMITH");
            // getMbo(0) below is taken to be the assignment workflow() just held, the only
            // WFASSIGNMENT this run saves.
            MboSetRemote assignments = MAXIMO.getMboSet("WFASSIGNMENT", null);
            Namespace mx = Namespace.getNamespace("http://www.ibm.com/maximo");
            // Any third argument other than "complete" builds a reassign message.
            boolean complete = args[2].equals("complete");
            // A completion names the workflow action to take (1 Approve or 2 Reject, as held in
            // workflow()); a reassignment names the new assignee. Both carry the memo.
            Element section = new Element(complete ? "COMPLETEWF" : "REASSIGNWF", mx)
                    .addContent(new Element(complete ? "ACTIONID" : "ASSIGNEE", mx).setText(args[3]))
                    .addContent(new Element("MEMO", mx).setText(args[4]));
            if (!complete)
            {
                // Only the reassign section gets SENDEMAIL 0 and a task description.
                section.addContent(new Element("SENDEMAIL", mx).setText("0"))
                        .addContent(new Element("TASKDESC", mx).setText("Approve the change"));
            }
            Element record = new Element("WFASSIGNMENT", mx).addContent(new Element("ASSIGNID", mx).setText(args[1]));
            // The resulting tree is SyncAPWF, APWFSet, WFASSIGNMENT with ASSIGNID followed by the
            // section, all in the Maximo namespace.
            Document message = new Document(new Element("SyncAPWF", mx).addContent(
                    new Element("APWFSet", mx).addContent(record.addContent(section))));
            // The processor gets the message together with the current assignment; its changes are
            // stored only by the save that follows, and are then re-read through find.
            new QuabeLorWorkflowInboundProcessor().process(new StructureData(message, assignments.getMbo(0)));
            assignments.save();
            MboRemote assignment = find("WFASSIGNMENT", "ASSIGNID", args[1]);
            System.out.println("Assignment " + args[1] + ": status " + assignment.getString("ASSIGNSTATUS") + ", memo "
                    + assignment.getString("MEMO") + ", assignee " + assignment.getString("ASSIGNCODE"));
        }
    }

    /** The workflow on the incident that Maximo holds for the workflow commands, and its assignment. */
    private static MboRemote workflow(MboRemote incident, String assignId, String assignee) throws Exception
    {
        // The same owner ID is written on the instance and the assignment, so both point at the
        // incident.
        String ownerId = String.valueOf(incident.getUniqueIDValue());
        hold("WFPROCESS", "PROCESSNAME", "APPROVE");
        hold("WFINSTANCE", "WFID", "1", "PROCESSNAME", "APPROVE", "OWNERTABLE", "INCIDENT", "OWNERID", ownerId);
        // Two actions on node 10, which the assignment sits on, supply ACTIONID 1 and 2 for a
        // completion.
        hold("WFACTION", "OWNERNODEID", "10", "ACTIONID", "1", "INSTRUCTION", "Approve");
        hold("WFACTION", "OWNERNODEID", "10", "ACTIONID", "2", "INSTRUCTION", "Reject");
        // The template that the assignment's TEMPLATEID names below.
        hold("COMMTEMPLATE", "TEMPLATEID", "APASSIGN", "XMATTERSFLAG", "Y", "SENDFROM", "servicedesk@example.com",
                "SUBJECT", "Assignment :ASSIGNID", "MESSAGE", ":DESCRIPTION");
        // The assignment starts ACTIVE, so the printed status shows what the notification,
        // completion or inbound message changed.
        return hold("WFASSIGNMENT", "ASSIGNID", assignId, "WFID", "1", "PROCESSNAME", "APPROVE", "OWNERTABLE", "INCIDENT",
                "OWNERID", ownerId, "NODEID", "10", "TEMPLATEID", "APASSIGN", "DESCRIPTION", "Approve the change",
                "ASSIGNCODE", assignee, "ASSIGNSTATUS", "ACTIVE");
    }

    /** A new record of the object with those attribute and value pairs, saved. */
    private static MboRemote hold(String object, String... values) throws Exception
    {
        MboSetRemote set = MAXIMO.getMboSet(object, null);
        MboRemote record = set.add();
        // values alternate attribute name and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < values.length; i += 2)
        {
            record.setValue(values[i], values[i + 1]);
        }
        set.save();
        return record;
    }

    /** The record of the object whose attribute has that value. */
    private static MboRemote find(String object, String attribute, String value) throws Exception
    {
        MboSetRemote set = MAXIMO.getMboSet(object, null);
        // Compares the value whole rather than as a query-by-example pattern.
        set.setQbeExactMatch(true);
        set.setQbe(attribute, value);
        // reset runs the query, so isEmpty reflects the filter just set.
        set.reset();
        if (set.isEmpty())
        {
            throw new IllegalArgumentException("Maximo holds no " + object + " " + value);
        }
        // When several records match, the first is returned.
        return set.getMbo(0);
    }
}
