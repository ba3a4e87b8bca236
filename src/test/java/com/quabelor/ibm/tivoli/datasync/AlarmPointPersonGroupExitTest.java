/*
 * Checks group sync two ways. In the first, AlarmPointPersonGroupExit or GroupDataSync pushes a
 * group, with its team and coverage, into AlarmPoint. In the second, AlarmPointPersonGroupTeamExit
 * reacts to a changed team row by saving that row's group as modified. The team test swaps the
 * server's PERSONGROUP class for SavedGroup and restores it in finally, because the server is
 * shared with the other tests.
 */
package com.quabelor.ibm.tivoli.datasync;

import static com.quabelor.ibm.tivoli.TestSupport.alarmPoint;
import static com.quabelor.ibm.tivoli.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quabelor.ibm.tivoli.TestSupport;

import java.rmi.RemoteException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.app.persongroup.PersonGroup;
import psdi.iface.mic.MXTransaction;
import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/** Person groups, their teams and coverages; team rows that change. */
public class AlarmPointPersonGroupExitTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        TestSupport.server();
    }

    @Test
    public void groupMessageAddsGroupTeamAndCoverage() throws Exception
    {
        // Members are listed out of order, and the team's target is AMY, whose RESPPARTYSEQ is 1,
        // so sequence rather than document order decides. The team and coverage are filed under
        // "Team:DBA" and "Coverage:DBA".
        new AlarmPointPersonGroupExit().setUserValueOut(message("<PublishMXPERGRP><MXPERGRPSet><PERSONGROUP>"
                + "<PERSONGROUP>DBA</PERSONGROUP><DESCRIPTION>Databases</DESCRIPTION>"
                + "<PERSONGROUPTEAM><RESPPARTY>ZED</RESPPARTY><RESPPARTYSEQ>2</RESPPARTYSEQ></PERSONGROUPTEAM>"
                + "<PERSONGROUPTEAM><RESPPARTY>AMY</RESPPARTY><RESPPARTYSEQ>1</RESPPARTYSEQ></PERSONGROUPTEAM>"
                + "</PERSONGROUP></MXPERGRPSet></PublishMXPERGRP>"));

        assertEquals("Databases", alarmPoint("Group", "DBA", "description"));
        assertEquals("AMY", alarmPoint("Team:DBA", "DBA Team", "targetName"));
        assertEquals("DBA Team", alarmPoint("Coverage:DBA", "DBA Coverage", "team"));
    }

    @Test
    public void quotedAndAccentedNamesAreAddedThenUpdated() throws Exception
    {
        Document group = DocumentHelper.parseText("<PERSONGROUP xmlns='http://www.ibm.com/maximo' xmlns:mx='http://www.ibm.com/maximo'>"
                + "<PERSONGROUP>O'NEIL \u00c9QUIPE</PERSONGROUP><DESCRIPTION>R\u00e9seau</DESCRIPTION></PERSONGROUP>");

        // processGroupDocument returns null on success and the failure text otherwise; the same
        // document sent twice is first added and then updated, and both calls return null.
        assertNull(new GroupDataSync().processGroupDocument(group));
        assertEquals("R\u00e9seau", alarmPoint("Group", "O'NEIL \u00c9QUIPE", "description"));
        assertNull(new GroupDataSync().processGroupDocument(group));
    }

    @Test
    public void failedGroupStepSkipsTeamAndCoverage() throws Exception
    {
        Document group = DocumentHelper.parseText("<PERSONGROUP xmlns='http://www.ibm.com/maximo' xmlns:mx='http://www.ibm.com/maximo'>"
                + "<PERSONGROUP></PERSONGROUP></PERSONGROUP>");

        // An empty group name fails at the group step, and the absence of a " Team" record under
        // "Team:" shows that the team and coverage steps were skipped.
        String failure = new GroupDataSync().processGroupDocument(group);

        assertEquals("Failed Synchronizing Group:  [MISSING_NAME]", failure);
        assertNull(TestSupport.server().getAlarmPointRecord("Team:", " Team"));
    }

    /** A group record that notes whether it was modified when it was saved. */
    public static class SavedGroup extends PersonGroup
    {
        /**
         * Static so the test can reset and read it; it counts only saves of a record marked
         * modified.
         */
        static int saves;

        public SavedGroup(MboSet ms) throws RemoteException
        {
            super(ms);
        }

        protected void save() throws RemoteException, psdi.util.MXException
        {
            // An unmodified save adds nothing, so the count shows that the exit marked the group
            // modified before saving it.
            saves += isModified() ? 1 : 0;
        }
    }

    @Test
    public void teamRowMarksItsGroupModifiedAndSavesItOncePerTransaction() throws Exception
    {
        MXServer server = MXServer.getMXServer();
        server.setObjectClass("PERSONGROUP", SavedGroup.class);
        try
        {
            MboSetRemote groups = server.getMboSet("PERSONGROUP", null);
            // The group is saved first so the exit finds an existing record to mark.
            groups.add().setValue("PERSONGROUP", "TEAMED");
            groups.save();
            MboRemote team = server.getMboSet("PERSONGROUPTEAM", null).add();
            team.setValue("PERSONGROUP", "TEAMED");
            StructureData row = new StructureData(null, team);

            AlarmPointPersonGroupTeamExit exit = new AlarmPointPersonGroupTeamExit();
            exit.setMXTransaction(new MXTransaction("TX-1"));
            SavedGroup.saves = 0;
            exit.setUserValueOut(row);
            assertEquals(1, SavedGroup.saves);

            // The same row in the same transaction adds no second save.
            exit.setUserValueOut(row);
            assertEquals(1, SavedGroup.saves);
        }
        finally
        {
            // Restores the plain class so later tests on PERSONGROUP get ordinary records.
            server.setObjectClass("PERSONGROUP", PersonGroup.class);
        }
    }
}
