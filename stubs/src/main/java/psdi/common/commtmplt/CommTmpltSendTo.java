/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;


/** One recipient entry of a communication template. */
public class CommTmpltSendTo extends Mbo implements CommTmpltSendToRemote
{
    public CommTmpltSendTo(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
