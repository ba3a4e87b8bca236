/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.workflow;

import psdi.mbo.MboRemote;

/** An action that leads out of a workflow node. */
public interface WFActionRemote extends MboRemote
{
}
