package com.quabelor.ibm.tivoli.datasync;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

import psdi.app.persongroup.PersonGroup;
import psdi.app.persongroup.PersonGroupTeam;
import psdi.iface.mic.StructureData;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Team changes are not synced on their own; this exit marks the parent group modified so the
 * group's save drives the sync.
 */
public class AlarmPointPersonGroupTeamExit extends AlarmPointPersonGroupExit {
	// used as a filter for duplicate transactions.
	private static Object lastMXTransID = 0;
	protected Logger logger = Logger.getLogger(this.getClass());

	@Override
	public StructureData setUserValueOut(StructureData irData) throws MXException, RemoteException {
		// The static last ID is shared by every instance, so only consecutive repeats of one
		// transaction are skipped.
		Object mxTransID = this.getMXTransaction().getID();

		// filter duplicate transactions.
		if (!mxTransID.equals(lastMXTransID)) {
			lastMXTransID = mxTransID;
			PersonGroupTeam personGroupTeam = (PersonGroupTeam) irData.getCurrentMbo();

			// fetch owner
			String personGroup = personGroupTeam.getString("PERSONGROUP");

			MboSetRemote set = MXServer.getMXServer().getMboSet("PERSONGROUP", this.getUserInfo());
			try {
				set.setQbeExactMatch(true);
				set.setQbe("PERSONGROUP", personGroup);
				set.reset();

				// With messages off, a missing or ambiguous group falls through to the next check and
				// is skipped silently.
				if (set.count() != 1 && this.isDisplayMessage()) {
					logger.warn("[quabeLor] The group " + personGroup + " could not be found.  Will not update in AlarmPoint.");
					return irData;
				}

				if (set.count() == 1) {
					// mark group as modified
					PersonGroup group = (PersonGroup) set.fetchNext();
					// The set is saved only when exactly one group matched; it is closed in any case.
					group.setModified(true);
					set.save();
				}
			} finally {
				set.close();
			}
		}
		return irData;
	}
}
