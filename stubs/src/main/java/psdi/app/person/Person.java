/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;


/** A person record. */
public class Person extends Mbo implements PersonRemote
{
    public Person(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
