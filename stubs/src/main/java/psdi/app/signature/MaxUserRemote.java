/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.signature;

import psdi.mbo.MboRemote;

/** A user of the system. */
public interface MaxUserRemote extends MboRemote
{
}
