/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.commtmplt;

import psdi.mbo.MboRemote;

/** One recipient entry of a communication template: TYPE and SENDTOVALUE. */
public interface CommTmpltSendToRemote extends MboRemote
{
}
