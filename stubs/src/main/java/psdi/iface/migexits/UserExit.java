/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.migexits;

import java.rmi.RemoteException;

import psdi.iface.mic.MXTransaction;
import psdi.iface.mic.StructureData;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** User exit of a publish channel; the host hands in the user and the transaction. */
public class UserExit
{
    private final UserInfo userInfo = new UserInfo();
    private MXTransaction transaction = new MXTransaction(Long.valueOf(0));

    public StructureData setUserValueOut(StructureData irData) throws MXException, RemoteException
    {
        return irData;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public MXTransaction getMXTransaction()
    {
        return transaction;
    }

    public void setMXTransaction(MXTransaction transaction)
    {
        this.transaction = transaction;
    }
}
