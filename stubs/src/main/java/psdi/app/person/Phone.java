/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A phone number of a person or user. */
public class Phone extends Mbo
{
    public Phone(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
