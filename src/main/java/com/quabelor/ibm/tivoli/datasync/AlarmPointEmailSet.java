/*
 * Email set whose getMboInstance builds AlarmPointEmail records, so emails loaded or added through
 * it save by marking a MaxUser or Person owner as changed through its device trigger field.
 */
package com.quabelor.ibm.tivoli.datasync;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AlarmPointEmailSet extends psdi.app.person.EmailSet implements psdi.app.person.EmailSetRemote {

	public AlarmPointEmailSet(MboServerInterface mboServerInterface) throws MXException,RemoteException {
		super(mboServerInterface);
	}

	@Override
	protected Mbo getMboInstance(MboSet mboSet) throws MXException, RemoteException {
		// ensure AlarmPointEmail is returned.
		return new AlarmPointEmail(mboSet);
	}
}
