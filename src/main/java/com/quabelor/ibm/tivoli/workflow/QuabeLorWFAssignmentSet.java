package com.quabelor.ibm.tivoli.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;
import psdi.workflow.WFAssignmentSet;

public class QuabeLorWFAssignmentSet extends WFAssignmentSet
{
	public QuabeLorWFAssignmentSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Makes every record of this set a QuabeLorWFAssignment, so its notification and terminate
	 * behavior applies.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new QuabeLorWFAssignment(ms);
	}
}
