/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.role;

import java.rmi.RemoteException;

import psdi.app.person.PersonSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A role that resolves to persons. */
public interface MaxRoleRemote extends MboRemote
{
    PersonSetRemote resolveRole(MboRemote owner) throws MXException, RemoteException;
}
