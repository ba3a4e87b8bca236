/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.role;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.app.person.PersonSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** A role whose VALUE names a person group: it resolves to the group's members. */
public class MaxRole extends psdi.mbo.Mbo implements MaxRoleRemote
{
    public MaxRole(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public PersonSetRemote resolveRole(MboRemote owner) throws MXException, RemoteException
    {
        // VALUE is always a person group here; Maximo roles can be other types too.
        MboSetRemote team = MXServer.getMXServer().getMboSet("PERSONGROUPTEAM", null);
        team.setQbeExactMatch(true);
        team.setQbe("PERSONGROUP", getString("VALUE"));
        team.reset();
        List<String> persons = new ArrayList<String>();
        for (int i = 0; team.getMbo(i) != null; i++)
        {
            persons.add(team.getMbo(i).getString("RESPPARTY"));
        }
        if (persons.isEmpty())
        {
            throw new MXApplicationException("role", "noperson", new String[] {getString("MAXROLE")});
        }
        return (PersonSetRemote) MXServer.getMXServer().makeSet("PERSON", null, "PERSONID", persons);
    }
}
