/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.commtmplt;

import psdi.mbo.MboSetRemote;

/** The recipient entries of a communication template. */
public interface CommTmpltSendToSetRemote extends MboSetRemote
{
}
