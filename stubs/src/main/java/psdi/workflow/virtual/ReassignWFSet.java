/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** Holds one ReassignWF record; execute() gives the owning assignment to its ASSIGNEE. */
public class ReassignWFSet extends MboSet
{
    public ReassignWFSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ReassignWF(ms);
    }

    public MboRemote getMbo(int index) throws MXException, RemoteException
    {
        if (isEmpty())
        {
            add();
        }
        return super.getMbo(index);
    }

    public void execute() throws MXException, RemoteException
    {
        getOwner().setValue("ASSIGNCODE", getMbo(0).getString("ASSIGNEE"));
    }
}
