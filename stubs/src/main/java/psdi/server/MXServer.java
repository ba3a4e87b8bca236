/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.server;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The one server: keeps the records of each object in memory, makes sets of them with the class
 * the object definitions name (maximo-objects.properties, a set or a record class) and resolves
 * relationships (maximo-relationships.properties: OBJECT, or OBJECT:ATTRIBUTE=OWNERATTRIBUTE).
 */
public class MXServer implements MboServerInterface
{
    private static final MXServer SERVER = new MXServer();
    private static long lastId;

    private final Map<String, List<Map<String, Object>>> records = new HashMap<String, List<Map<String, Object>>>();
    private final Properties objects = load("maximo-objects.properties");
    private final Properties relationships = load("maximo-relationships.properties");

    public static MXServer getMXServer()
    {
        return SERVER;
    }

    public static synchronized long nextId()
    {
        return ++lastId;
    }

    private static Properties load(String resource)
    {
        Properties props = new Properties();
        try (InputStream in = MXServer.class.getClassLoader().getResourceAsStream(resource))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(resource, e);
        }
        return props;
    }

    /** Names the class (set or record) that makes the records of an object. */
    public void setObjectClass(String object, Class<?> setOrRecordClass)
    {
        objects.setProperty(object.toUpperCase(), setOrRecordClass.getName());
    }

    /** Every record of the object. */
    public MboSetRemote getMboSet(String object, UserInfo userInfo) throws MXException, RemoteException
    {
        return makeSet(object, null, null, null);
    }

    /** The child set of a relationship of the owner. */
    public MboSetRemote getRelatedSet(MboRemote owner, String relationship) throws MXException, RemoteException
    {
        String[] definition = relationships.getProperty(relationship, relationship).split("[:=]");
        if (definition.length == 1)
        {
            return makeSet(definition[0], owner, null, null);
        }
        return makeSet(definition[0], owner, definition[1],
                Collections.singletonList(owner.getString(definition[2])));
    }

    /**
     * A set of the object's records whose attribute has one of the values; all of them when no
     * attribute is given and there is no owner, none when there is an owner.
     */
    public MboSet makeSet(String object, MboRemote owner, String attribute, Collection<String> values)
            throws MXException, RemoteException
    {
        String name = object.toUpperCase();
        if (!records.containsKey(name))
        {
            records.put(name, new ArrayList<Map<String, Object>>());
        }
        List<Map<String, Object>> store = records.get(name);
        List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : store)
        {
            if (attribute == null ? owner == null : values.contains(Mbo.text(record.get(attribute))))
            {
                matching.add(record);
            }
        }
        try
        {
            Class<?> type = Class.forName(objects.getProperty(name, Mbo.class.getName()));
            boolean isSet = MboSet.class.isAssignableFrom(type);
            MboSet set = isSet ? (MboSet) type.getConstructor(MboServerInterface.class).newInstance(this) : new MboSet(this);
            String linkValue = attribute == null ? null : values.iterator().next();
            set.fill(name, owner, isSet ? Mbo.class : type, store, matching, attribute, linkValue);
            return set;
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXApplicationException("system", "noset", e);
        }
    }
}
