/*
 * Publish-channel filter that inherits the MaximoEventFilter behaviour and overrides only the
 * recurrence check, so that check always answers false.
 */
package com.quabelor.ibm.tivoli.srm;

import java.rmi.RemoteException;

import psdi.iface.mic.MaximoEventFilter;
import psdi.iface.mic.PublishInfo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class AlarmPointIncidentEventFilter extends MaximoEventFilter
{
    
    public AlarmPointIncidentEventFilter(PublishInfo publishinfo) throws MXException
    {
        super(publishinfo);
    }

    //don't stop any recurring incidents
    protected boolean stopRecurrence(MboRemote remote_object) throws MXException, RemoteException 
    {
        // The object passed in is never read, so even a null argument gets false.
        return false; 
    }
}
