package com.quabelor.ibm.tivoli.ccmdb;

import java.rmi.RemoteException;

import psdi.iface.mic.MaximoEventFilter;
import psdi.iface.mic.PublishInfo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Event filter for the quabeLor work order change channel; stopRecurrence always returns false, so
 * no event is suppressed as a recurrence.
 */
public class QuabeLorWOChangeEventFilter extends MaximoEventFilter
{

    public QuabeLorWOChangeEventFilter(final PublishInfo publishInfo) throws MXException
    {
        super(publishInfo);
    }

    protected boolean stopRecurrence(final MboRemote mboRemote) throws MXException, RemoteException
    {
        return false;
    }

}
