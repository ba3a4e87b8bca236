/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.person;

import psdi.mbo.MboRemote;

/** A person. */
public interface PersonRemote extends MboRemote
{
}
