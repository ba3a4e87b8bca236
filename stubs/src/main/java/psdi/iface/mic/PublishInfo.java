/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.mic;

/** The publish channel an event filter serves. */
public class PublishInfo
{
    public PublishInfo(String channel)
    {
    }
}
