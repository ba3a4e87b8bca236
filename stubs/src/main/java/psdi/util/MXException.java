/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.util;

public class MXException extends Exception
{
    private final String group;
    private final String key;
    private final String[] params;

    public MXException(String group, String key, String[] params, Throwable cause)
    {
        super(group + "/" + key, cause);
        this.group = group;
        this.key = key;
        this.params = params == null ? new String[0] : params;
    }

    public String getErrorGroup()
    {
        return group;
    }

    public String getErrorKey()
    {
        return key;
    }

    /** The message a user would see: group/key and the parameters. */
    public String getDisplayMessage()
    {
        // Maximo gives the translated message text instead.
        return getMessage() + (params.length == 0 ? "" : " " + String.join(" ", params));
    }
}
