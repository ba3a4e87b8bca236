package com.quabelor.ibm.tivoli.datasync;

import com.quabelor.ibm.tivoli.util.SyncUtil;

import java.rmi.RemoteException;

import psdi.app.person.PersonRemote;
import psdi.app.signature.MaxUserRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Email record of a person or user whose save also flags the owning record as changed, so edits to
 * an address alone still reach the sync.
 */
public class AlarmPointEmail extends psdi.app.person.Email implements
		MboConstants {
	private SyncUtil util;

	public AlarmPointEmail(MboSet mbo) throws MXException, RemoteException {
		super(mbo);
		util = new SyncUtil();
	}

	@Override
	protected void save() throws MXException, RemoteException {
		// additionally save email values
		super.save();

		/*
		 * attempt to access email's parent.
		 * If parent is a MaxUser or Person, set its device trigger field
		 * to a new value so the parent is marked as changed.
		 */
		MboRemote owner = this.getOwner();
		if( owner != null && ( owner instanceof MaxUserRemote || owner instanceof PersonRemote ) ) {
			// A fresh random value each save guarantees the trigger field differs from its stored
			// value; access checks are skipped so the owner is flagged whatever the user's rights.
			owner.setValue(util.getDeviceTrigger(), Double.toString(Math.random()), NOACCESSCHECK);
		}
	}
}
