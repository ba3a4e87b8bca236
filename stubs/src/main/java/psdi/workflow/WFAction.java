/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;


/** A workflow action. */
public class WFAction extends Mbo implements WFActionRemote
{
    public WFAction(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
