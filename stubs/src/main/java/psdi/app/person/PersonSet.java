/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A set of persons. */
public class PersonSet extends MboSet implements PersonSetRemote
{
    public PersonSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Person(ms);
    }
}
