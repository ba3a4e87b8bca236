/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A communication log entry. */
public interface CommLogRemote extends MboRemote
{
    void copyFromTemplate(MboRemote template) throws MXException, RemoteException;
}
