/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.app.person.PersonRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A workflow assignment: ASSIGNID, ASSIGNSTATUS, ASSIGNCODE (the assignee) and WFID. */
public class WFAssignment extends Mbo
{
    public WFAssignment(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /** The workflow instance with this assignment's WFID. */
    public WFInstance getInstance() throws MXException, RemoteException
    {
        return (WFInstance) getMboSet("WFINSTANCE").getMbo(0);
    }

    public void complete(String memo) throws MXException, RemoteException
    {
        setValue("ASSIGNSTATUS", "COMPLETE");
        setValue("MEMO", memo);
    }

    public void inactivate() throws MXException, RemoteException
    {
        setValue("ASSIGNSTATUS", "INACTIVE");
    }

    /** Called for each assignee; the plain host sends nothing. */
    public void sendNotification(PersonRemote person) throws MXException, RemoteException
    {
    }
}
