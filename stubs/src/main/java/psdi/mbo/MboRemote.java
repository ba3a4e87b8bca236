/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** One record: attribute values by name, names case-insensitive. */
public interface MboRemote
{
    String getName() throws MXException, RemoteException;

    String getString(String attribute) throws MXException, RemoteException;

    boolean getBoolean(String attribute) throws MXException, RemoteException;

    boolean isNull(String attribute) throws MXException, RemoteException;

    void setValue(String attribute, String value) throws MXException, RemoteException;

    void setValue(String attribute, String value, long flags) throws MXException, RemoteException;

    void setValue(String attribute, long value) throws MXException, RemoteException;

    void setValue(String attribute, long value, long flags) throws MXException, RemoteException;

    void setValue(String attribute, boolean value) throws MXException, RemoteException;

    void setValue(String attribute, boolean value, long flags) throws MXException, RemoteException;

    MboRemote getOwner() throws MXException, RemoteException;

    MboSetRemote getMboSet(String relationship) throws MXException, RemoteException;

    MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException;

    long getUniqueIDValue() throws MXException, RemoteException;

    Object[] getCommLogOwnerNameAndUniqueId() throws MXException, RemoteException;

    void setModified(boolean modified) throws MXException, RemoteException;

    boolean isModified() throws MXException, RemoteException;
}
