/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An SMS address of a person or user. */
public class SMS extends Mbo
{
    public SMS(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
