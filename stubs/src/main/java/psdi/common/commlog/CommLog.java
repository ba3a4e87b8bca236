/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A communication log entry of a record: who sent what. */
public class CommLog extends Mbo implements CommLogRemote
{
    public CommLog(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /** Copies the template's send from, subject and message. */
    public void copyFromTemplate(MboRemote template) throws MXException, RemoteException
    {
        for (String attribute : new String[] {"SENDFROM", "SUBJECT", "MESSAGE"})
        {
            setValue(attribute, template.getString(attribute));
        }
    }
}
