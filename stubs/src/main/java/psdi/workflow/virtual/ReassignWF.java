/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The values of a reassignment: ASSIGNEE, MEMO, SENDEMAIL, TASKDESC. */
public class ReassignWF extends Mbo
{
    public ReassignWF(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
