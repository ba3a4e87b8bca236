/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A running workflow: WFID, the controlled record (OWNERTABLE and OWNERID, its unique id) and
 * ATINTERACTION, set when its next node is an interaction.
 */
public class WFInstance extends Mbo
{
    public WFInstance(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public MboRemote getControlledMbo() throws MXException, RemoteException
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet(getString("OWNERTABLE"), null);
        for (int i = 0; set.getMbo(i) != null; i++)
        {
            if (set.getMbo(i).getUniqueIDValue() == getLong("OWNERID"))
            {
                return set.getMbo(i);
            }
        }
        return null;
    }

    /** Completes and saves the instance's assignment with that ASSIGNID, taking the action. */
    public void completeWorkflowAssignment(int assignId, int actionId, String memo) throws MXException, RemoteException
    {
        MboSetRemote assignments = getMboSet("WFASSIGNMENT");
        for (int i = 0; assignments.getMbo(i) != null; i++)
        {
            WFAssignment assignment = (WFAssignment) assignments.getMbo(i);
            if (assignment.getLong("ASSIGNID") == assignId)
            {
                // This stub only records the action and completes the assignment; Maximo also
                // routes the workflow onward.
                setValue("ACTIONID", actionId);
                assignment.complete(memo);
                assignments.save();
                return;
            }
        }
        throw new MXApplicationException("workflow", "noassignment", new String[] {String.valueOf(assignId)});
    }

    public boolean atInteraction() throws MXException, RemoteException
    {
        return getBoolean("ATINTERACTION");
    }
}
