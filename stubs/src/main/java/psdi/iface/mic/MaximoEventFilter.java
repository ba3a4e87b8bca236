/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Decides which events of a record a publish channel skips. */
public class MaximoEventFilter
{
    public MaximoEventFilter(PublishInfo publishInfo) throws MXException
    {
    }

    /** Stops a repeated event of the same record; the plain host stops every one. */
    protected boolean stopRecurrence(MboRemote mbo) throws MXException, RemoteException
    {
        return true;
    }

    /** What the host asks: skip this event? Only a recurrence that stopRecurrence stops. */
    public boolean skipEvent(MboRemote mbo, boolean recurrence) throws MXException, RemoteException
    {
        return recurrence && stopRecurrence(mbo);
    }
}
