/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.persongroup;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;


/** A person group. */
public class PersonGroup extends Mbo implements PersonGroupRemote
{
    public PersonGroup(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
