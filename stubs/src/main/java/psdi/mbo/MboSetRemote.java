/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** A set of records of one object. */
public interface MboSetRemote
{
    MboRemote add() throws MXException, RemoteException;

    MboRemote add(long flags) throws MXException, RemoteException;

    MboRemote getMbo(int index) throws MXException, RemoteException;

    boolean isEmpty() throws MXException, RemoteException;

    int count() throws MXException, RemoteException;

    MboRemote fetchNext() throws MXException, RemoteException;

    void setQbe(String attribute, String value) throws MXException, RemoteException;

    void setQbeExactMatch(boolean exact) throws MXException, RemoteException;

    void reset() throws MXException, RemoteException;

    void save() throws MXException, RemoteException;

    void close() throws MXException, RemoteException;
}
