/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Replaces each :ATTRIBUTE in a text with the record's value, or each :N of a where clause with
 * the parameter set for it.
 */
public class SqlFormat
{
    /**
     * A name stops at a dot here, so :RELATIONSHIP.ATTRIBUTE is not resolved, unlike Maximo.
     */
    private static final Pattern BIND = Pattern.compile(":(\\w+)");

    private final MboRemote mbo;
    private final String text;
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean ignoreUnresolved;

    public SqlFormat(MboRemote mbo, String text)
    {
        this.mbo = mbo;
        this.text = text;
    }

    public SqlFormat(String text)
    {
        this(null, text);
    }

    public void setIgnoreUnresolved(boolean ignoreUnresolved)
    {
        this.ignoreUnresolved = ignoreUnresolved;
    }

    /** Values are put in as they are, with no spaces added around them. */
    public void setNoSpaces(boolean noSpaces)
    {
    }

    public void setLong(int index, long value)
    {
        params.put(String.valueOf(index), String.valueOf(value));
    }

    public void setObject(int index, String object, String attribute, String value)
    {
        params.put(String.valueOf(index), "'" + value.replace("'", "''") + "'");
    }

    public String format() throws MXException, RemoteException
    {
        return replace();
    }

    public String resolveContent() throws MXException, RemoteException
    {
        return replace();
    }

    public String simpleFormat() throws MXException, RemoteException
    {
        return replace();
    }

    private String replace() throws MXException, RemoteException
    {
        Matcher matcher = BIND.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String name = matcher.group(1);
            String value = mbo == null ? params.get(name) : (mbo.isNull(name) ? null : mbo.getString(name));
            if (value == null && !ignoreUnresolved)
            {
                throw new MXApplicationException("system", "unresolved", new String[] {name});
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
