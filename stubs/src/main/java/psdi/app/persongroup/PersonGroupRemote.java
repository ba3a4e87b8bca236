/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.app.persongroup;

import psdi.mbo.MboRemote;

/** A person group. */
public interface PersonGroupRemote extends MboRemote
{
}
