/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Processing class of an enterprise service: the host hands it the inbound message, whose current
 * record is the primary record, and calls afterProcess().
 */
public class MicSetIn
{
    protected StructureData struc;

    public MboRemote getPrimaryMbo() throws MXException, RemoteException
    {
        return struc.getCurrentMbo();
    }

    public void afterProcess() throws MXException, RemoteException
    {
    }

    /** What the host does with an inbound message. */
    public void process(StructureData message) throws MXException, RemoteException
    {
        struc = message;
        afterProcess();
    }
}
