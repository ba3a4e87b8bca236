/*
 * SMS set whose getMboInstance builds AlarmPointSMS records, so SMS entries loaded or added
 * through it mark a MaxUser or Person owner changed on save.
 */
package com.quabelor.ibm.tivoli.datasync;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AlarmPointSMSSet extends psdi.app.person.SMSSet {

	public AlarmPointSMSSet(MboServerInterface mboServerInterface) throws MXException, RemoteException {
		super(mboServerInterface);
	}

	@Override
	protected Mbo getMboInstance(MboSet mboSet) throws MXException, RemoteException {
		// ensure AlarmPointSMS is returned.
		return new AlarmPointSMS(mboSet);
	}
}
