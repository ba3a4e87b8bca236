/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * One record: its own copy of the values, which its set's save() stores. The unique id is the
 * attribute named after the object plus UID (TICKETUID for TICKET).
 */
public class Mbo implements MboRemote, MboConstants
{
    private final MboSet thisSet;
    private Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, MboSetRemote> related = new HashMap<String, MboSetRemote>();
    private boolean modified;

    public Mbo(MboSet ms) throws RemoteException
    {
        thisSet = ms;
    }

    Map<String, Object> getValues()
    {
        return values;
    }

    void setValues(Map<String, Object> values)
    {
        this.values = values;
    }

    /** A stored value as text: "" for none, 1 or 0 for a boolean. */
    public static String text(Object value)
    {
        if (value instanceof Boolean)
        {
            return ((Boolean) value) ? "1" : "0";
        }
        return value == null ? "" : String.valueOf(value);
    }

    public String getName() throws MXException, RemoteException
    {
        return thisSet.getName();
    }

    public MboRemote getOwner() throws MXException, RemoteException
    {
        return thisSet.getOwner();
    }

    /**
     * An attribute that is not defined gives "" in this stub, unlike Maximo, which throws.
     */
    public String getString(String attribute) throws MXException, RemoteException
    {
        return text(values.get(attribute.toUpperCase()));
    }

    public boolean getBoolean(String attribute) throws MXException, RemoteException
    {
        String value = getString(attribute);
        return "1".equals(value) || "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public long getLong(String attribute) throws MXException, RemoteException
    {
        String value = getString(attribute);
        return value.length() == 0 ? 0L : Long.parseLong(value);
    }

    public boolean isNull(String attribute) throws MXException, RemoteException
    {
        return getString(attribute).length() == 0;
    }

    private void set(String attribute, Object value)
    {
        values.put(attribute.toUpperCase(), value);
        modified = true;
    }

    public void setValue(String attribute, String value) throws MXException, RemoteException
    {
        set(attribute, value);
    }

    /**
     * The flags are ignored here, and no attribute is checked; Maximo applies them, so that
     * NOACCESSCHECK lets a read-only attribute be set.
     */
    public void setValue(String attribute, String value, long flags) throws MXException, RemoteException
    {
        set(attribute, value);
    }

    public void setValue(String attribute, long value) throws MXException, RemoteException
    {
        set(attribute, value);
    }

    public void setValue(String attribute, long value, long flags) throws MXException, RemoteException
    {
        set(attribute, value);
    }

    public void setValue(String attribute, boolean value) throws MXException, RemoteException
    {
        set(attribute, value);
    }

    public void setValue(String attribute, boolean value, long flags) throws MXException, RemoteException
    {
        set(attribute, value);
    }

    /** The same child set each time, owned by this record. */
    public MboSetRemote getMboSet(String relationship) throws MXException, RemoteException
    {
        String name = relationship.toUpperCase();
        if (!related.containsKey(name))
        {
            related.put(name, MXServer.getMXServer().getRelatedSet(this, name));
        }
        return related.get(name);
    }

    /** A child set of the object that starts empty; the where clause is not read. */
    public MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException
    {
        String key = name.toUpperCase();
        if (!related.containsKey(key))
        {
            related.put(key, MXServer.getMXServer().makeSet(object, this, null, null));
        }
        return related.get(key);
    }

    public long getUniqueIDValue() throws MXException, RemoteException
    {
        return getLong(getName() + "UID");
    }

    public Object[] getCommLogOwnerNameAndUniqueId() throws MXException, RemoteException
    {
        return new Object[] {getName(), getUniqueIDValue()};
    }

    public void setModified(boolean modified) throws MXException, RemoteException
    {
        this.modified = modified;
    }

    public boolean isModified() throws MXException, RemoteException
    {
        return modified;
    }

    /** Called by the set's save() for each changed record. */
    protected void save() throws MXException, RemoteException
    {
    }
}
