/*
 * Adds a person, then saves one EMAIL, PHONE and SMS record in turn, checking each time that the
 * person's trigger attribute, named by SyncUtil.getDeviceTrigger, is non-empty and differs from
 * its previous value. This makes every device save show up as a change to the person.
 */
package com.quabelor.ibm.tivoli.datasync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.quabelor.ibm.tivoli.util.SyncUtil;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/** Saving a person's email, phone or SMS record flags the person for sync. */
public class DeviceSetTest
{
    @Test
    public void savingEachDeviceSetsTheOwnersTriggerToANewValue() throws Exception
    {
        String trigger = new SyncUtil().getDeviceTrigger();
        MboSetRemote persons = MXServer.getMXServer().getMboSet("PERSON", null);
        MboRemote person = persons.add();
        person.setValue("PERSONID", "DEVOWNER");
        persons.save();

        String last = person.getString(trigger);
        for (String device : new String[] {"EMAIL", "PHONE", "SMS"})
        {
            MboSetRemote devices = person.getMboSet(device);
            devices.add().setValue("DESCRIPTION", device);
            devices.save();

            assertFalse(device, person.getString(trigger).isEmpty());
            // Comparing with the value after the previous device makes a trigger that changed only
            // once fail on the second or third device.
            assertNotEquals(device, last, person.getString(trigger));
            last = person.getString(trigger);
        }
    }
}
