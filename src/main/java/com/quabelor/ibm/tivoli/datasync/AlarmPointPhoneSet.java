/*
 * Phone set whose getMboInstance builds AlarmPointPhone records, so phones loaded or added through
 * it mark a MaxUser or Person owner as changed when saved.
 */
package com.quabelor.ibm.tivoli.datasync;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AlarmPointPhoneSet extends psdi.app.person.PhoneSet {

	public AlarmPointPhoneSet(MboServerInterface mboServerInterface) throws MXException, RemoteException {
		super(mboServerInterface);
	}

	@Override
	protected Mbo getMboInstance(MboSet mboSet) throws MXException, RemoteException {
		// ensure AlarmPointPhone is returned.
		return new AlarmPointPhone(mboSet);
	}
}
