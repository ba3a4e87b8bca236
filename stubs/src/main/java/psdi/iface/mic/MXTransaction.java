/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.mic;

/** The integration transaction a message belongs to. */
public class MXTransaction
{
    private final Object id;

    public MXTransaction(Object id)
    {
        this.id = id;
    }

    public Object getID()
    {
        return id;
    }
}
