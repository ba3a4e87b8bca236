/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.persongroup;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;


/** A member row of a person group: PERSONGROUP and RESPPARTY. */
public class PersonGroupTeam extends Mbo
{
    public PersonGroupTeam(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
