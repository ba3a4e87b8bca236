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
 * Phone record whose save also flags the owning person or user as changed so the phone edit is
 * synced.
 */
public class AlarmPointPhone extends psdi.app.person.Phone implements MboConstants {
	private SyncUtil util;

	public AlarmPointPhone(MboSet mbo) throws MXException, RemoteException {
		super(mbo);
		this.util = new SyncUtil();
	}

	@Override
	protected void save() throws MXException, RemoteException {
		// additionally save phone values
		super.save();

		/*
		 * attempt to access phone's parent.
		 * If parent is a MaxUser or Person, set its device trigger field
		 * to a new value so the parent is marked as changed.
		 */
		MboRemote owner = this.getOwner();
		if( owner != null &&  (owner instanceof MaxUserRemote || owner instanceof PersonRemote) ) {
			// A random value always differs from the stored one, forcing the owner dirty; access
			// checks are bypassed.
			owner.setValue(this.util.getDeviceTrigger(), Double.toString(Math.random()), NOACCESSCHECK);
		}
	}
}
