/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A list of records of one object, each made by getMboInstance and holding its own copy of the
 * stored values. save() writes changed and added records to the server's store; reset() drops
 * what was not saved and applies the query by example.
 */
public class MboSet implements MboSetRemote, MboConstants
{
    private String name = "";
    private MboRemote owner;
    private Class<?> recordClass = Mbo.class;
    private List<Map<String, Object>> store = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> source = new ArrayList<Map<String, Object>>();
    private final List<Mbo> mbos = new ArrayList<Mbo>();
    private final Map<Mbo, Map<String, Object>> stored = new IdentityHashMap<Mbo, Map<String, Object>>();
    private final Map<String, String> qbe = new HashMap<String, String>();
    private String linkAttribute;
    private String linkValue;
    private boolean exactMatch;
    private int next;

    /**
     * The server argument is not kept in this stub, while Maximo's MboSet holds it as the set's
     * server (getMboServer).
     */
    public MboSet(MboServerInterface ms) throws RemoteException
    {
    }

    /**
     * Called by the server: names the set and its owner and fills it with records, whose link
     * attribute a new record takes from the owner.
     */
    public void fill(String name, MboRemote owner, Class<?> recordClass, List<Map<String, Object>> store,
            List<Map<String, Object>> records, String linkAttribute, String linkValue) throws MXException, RemoteException
    {
        this.name = name;
        this.owner = owner;
        this.recordClass = recordClass;
        this.store = store;
        this.linkAttribute = linkAttribute;
        this.linkValue = linkValue;
        source.addAll(records);
        reset();
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        try
        {
            return (Mbo) recordClass.getConstructor(MboSet.class).newInstance(ms);
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXApplicationException("system", "norecordclass", e);
        }
    }

    private Mbo wrap(Map<String, Object> values, Map<String, Object> storedValues) throws MXException, RemoteException
    {
        Mbo mbo = getMboInstance(this);
        mbo.setValues(values);
        mbos.add(mbo);
        if (storedValues != null)
        {
            stored.put(mbo, storedValues);
        }
        return mbo;
    }

    public String getName()
    {
        return name;
    }

    public MboRemote getOwner()
    {
        return owner;
    }

    public MboRemote add() throws MXException, RemoteException
    {
        return add(0L);
    }

    /**
     * The flags are not read in this stub, while Maximo's add(long) takes them as access modifiers
     * such as NOACCESSCHECK; the new record gets only its unique id and, in a child set, the
     * owner's link value, and no other defaults.
     */
    public MboRemote add(long flags) throws MXException, RemoteException
    {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(name + "UID", MXServer.nextId());
        if (linkAttribute != null)
        {
            values.put(linkAttribute, linkValue);
        }
        Mbo mbo = wrap(values, null);
        mbo.setModified(true);
        return mbo;
    }

    public MboRemote getMbo(int index) throws MXException, RemoteException
    {
        return index < mbos.size() ? mbos.get(index) : null;
    }

    public boolean isEmpty() throws MXException, RemoteException
    {
        return mbos.isEmpty();
    }

    public int count() throws MXException, RemoteException
    {
        return mbos.size();
    }

    public MboRemote fetchNext() throws MXException, RemoteException
    {
        return getMbo(next++);
    }

    public void setQbe(String attribute, String value) throws MXException, RemoteException
    {
        qbe.put(attribute.toUpperCase(), value);
    }

    public void setQbeExactMatch(boolean exactMatch) throws MXException, RemoteException
    {
        this.exactMatch = exactMatch;
    }

    public void reset() throws MXException, RemoteException
    {
        mbos.clear();
        stored.clear();
        next = 0;
        for (Map<String, Object> values : source)
        {
            boolean matches = true;
            for (Map.Entry<String, String> entry : qbe.entrySet())
            {
                String have = Mbo.text(values.get(entry.getKey())).toUpperCase();
                String want = entry.getValue().toUpperCase();
                matches &= exactMatch ? have.equals(want) : have.contains(want);
            }
            if (matches)
            {
                wrap(new HashMap<String, Object>(values), values);
            }
        }
    }

    public void save() throws MXException, RemoteException
    {
        for (Mbo mbo : new ArrayList<Mbo>(mbos))
        {
            if (mbo.isModified())
            {
                mbo.save();
                mbo.setModified(false);
                if (!stored.containsKey(mbo))
                {
                    stored.put(mbo, new HashMap<String, Object>());
                    source.add(stored.get(mbo));
                    store.add(stored.get(mbo));
                }
                stored.get(mbo).putAll(mbo.getValues());
            }
        }
    }

    public void close() throws MXException, RemoteException
    {
        mbos.clear();
    }
}
