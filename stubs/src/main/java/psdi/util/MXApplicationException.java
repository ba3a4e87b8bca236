/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.util;

public class MXApplicationException extends MXException
{
    public MXApplicationException(String group, String key)
    {
        super(group, key, null, null);
    }

    public MXApplicationException(String group, String key, String[] params)
    {
        super(group, key, params, null);
    }

    public MXApplicationException(String group, String key, Throwable cause)
    {
        super(group, key, null, cause);
    }
}
