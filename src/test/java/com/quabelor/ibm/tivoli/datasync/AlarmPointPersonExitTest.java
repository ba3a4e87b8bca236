/*
 * Drives AlarmPointPersonExit with PublishMXPERSON messages built by person(), then reads the
 * AlarmPoint user and device records back through TestSupport.alarmPoint. Users are keyed by
 * person ID, and devices by person ID and device name joined by "|". The tests cover the add,
 * replace and delete actions, splitting of phone numbers, deletion of a device whose address is
 * emptied, and failures shown as a yes/no/cancel message box.
 */
package com.quabelor.ibm.tivoli.datasync;

import static com.quabelor.ibm.tivoli.TestSupport.alarmPoint;
import static com.quabelor.ibm.tivoli.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabelor.ibm.tivoli.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.mic.StructureData;
import psdi.util.MXApplicationYesNoCancelException;

/** A person message synced into AlarmPoint with its devices. */
public class AlarmPointPersonExitTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        TestSupport.server();
    }

    /**
     * Every message carries the name Pat Doe and the same SMS number; only the action, email and
     * phone vary, and the action goes into the PERSON element's attribute.
     */
    private static StructureData person(String id, String action, String email, String phone) throws Exception
    {
        return message("<PublishMXPERSON><MXPERSONSet><PERSON action='" + action + "'><PERSONID>" + id
                + "</PERSONID><FIRSTNAME>Pat</FIRSTNAME><LASTNAME>Doe</LASTNAME><EMAIL><EMAILADDRESS>" + email
                + "</EMAILADDRESS></EMAIL><PHONE><PHONENUM>" + phone + "</PHONENUM></PHONE><SMS><SMSADDRESS>5125550199"
                + "</SMSADDRESS></SMS></PERSON></MXPERSONSet></PublishMXPERSON>");
    }

    @Test
    public void personIsAddedUpdatedAndDeletedWithItsDevices() throws Exception
    {
        // The phone "+1 (512) 555-0101 x12" is split into country code, area code, number and
        // extension, stored as separate fields of the Work Phone device.
        new AlarmPointPersonExit().setUserValueOut(person("PDOE", "Add", "pat@example.com", "+1 (512) 555-0101 x12"));
        assertEquals("Doe", alarmPoint("User", "PDOE", "lastName"));
        assertEquals("pat@example.com", alarmPoint("Device", "PDOE|Work Email", "address"));
        assertEquals("1", alarmPoint("Device", "PDOE|Work Phone", "countryCode"));
        assertEquals("512", alarmPoint("Device", "PDOE|Work Phone", "areaCode"));
        assertEquals("5550101", alarmPoint("Device", "PDOE|Work Phone", "number"));
        assertEquals("12", alarmPoint("Device", "PDOE|Work Phone", "extension"));
        assertEquals("5125550199", alarmPoint("Device", "PDOE|SMS Phone", "number"));

        // Replace rewrites the existing user's devices in place under the same keys.
        new AlarmPointPersonExit().setUserValueOut(person("PDOE", "Replace", "pat.doe@example.com", "0800-FLOWERS"));
        assertEquals("pat.doe@example.com", alarmPoint("Device", "PDOE|Work Email", "address"));
        // a number no expression matches keeps its digits and nothing else
        assertEquals("0800", alarmPoint("Device", "PDOE|Work Phone", "number"));
        assertEquals("", alarmPoint("Device", "PDOE|Work Phone", "areaCode"));

        // Delete removes the user and its devices, so alarmPoint finds no record and returns null.
        new AlarmPointPersonExit().setUserValueOut(person("PDOE", "Delete", "", ""));
        assertNull(alarmPoint("User", "PDOE", "lastName"));
        assertNull(alarmPoint("Device", "PDOE|Work Email", "address"));
    }

    @Test
    public void emptiedAddressDeletesTheDevice() throws Exception
    {
        new AlarmPointPersonExit().setUserValueOut(person("KROE", "Add", "kim@example.com", "5125550100"));
        // Replacing with an empty email deletes only the Work Email device, and the phone stays.
        new AlarmPointPersonExit().setUserValueOut(person("KROE", "Replace", "", "5125550100"));

        assertNull(alarmPoint("Device", "KROE|Work Email", "address"));
        assertEquals("5550100", alarmPoint("Device", "KROE|Work Phone", "number"));
    }

    @Test
    public void failureRaisesTheMessageBoxWithItsReason() throws Exception
    {
        try
        {
            // An empty person ID is rejected by AlarmPoint with MISSING_NAME, and the exit raises
            // the message box with that reason after "Failed Synchronizing Person:".
            new AlarmPointPersonExit().setUserValueOut(person("", "Add", "nobody@example.com", "5125550100"));
            fail("no message box");
        }
        catch (MXApplicationYesNoCancelException e)
        {
            assertTrue(e.getDisplayMessage(), e.getDisplayMessage().contains("Failed Synchronizing Person:  [MISSING_NAME]"));
        }
    }
}
