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
 * SMS record whose save also flags the owning person or user, so an SMS-only edit is synced.
 */
public class AlarmPointSMS extends psdi.app.person.SMS implements MboConstants {
	private SyncUtil util;

	public AlarmPointSMS(MboSet mbo) throws MXException, RemoteException {
		super(mbo);
		this.util = new SyncUtil();
	}

	@Override
	protected void save() throws MXException, RemoteException {
		// additionally save sms values
		super.save();

		/*
		 * attempt to access sms's parent.
		 * If parent is a MaxUser or Person, set its device trigger field
		 * to a new value so the parent is marked as changed.
		 */
		MboRemote owner = this.getOwner();
		if( owner != null &&  (owner instanceof MaxUserRemote || owner instanceof PersonRemote) ) {
			// The random trigger value always differs from the stored one; no access check, so any
			// editor can flag the owner.
			owner.setValue(util.getDeviceTrigger(), Double.toString(Math.random()), NOACCESSCHECK);
		}
	}
}
