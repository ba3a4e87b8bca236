/*
 * Runs the whole initial sync through InitialDataSync.main with an empty argument array, after
 * TestSupport.server(), and then reads back what it wrote: three users, a work phone device, a
 * team and a coverage. The last two assertions run the person and group syncs once more and check
 * their summary strings, which count 3 persons and 2 groups.
 */
package com.quabelor.ibm.tivoli.datasync;

import static com.quabelor.ibm.tivoli.TestSupport.alarmPoint;
import static org.junit.Assert.assertEquals;

import com.quabelor.ibm.tivoli.TestSupport;

import org.junit.Test;

/** The first full sync of every person and group the Maximo web service returns. */
public class InitialDataSyncTest
{
    @Test
    public void everyPersonAndGroupIsSynchronized() throws Exception
    {
        TestSupport.server();

        InitialDataSync.main(new String[0]);

        for (String person : new String[] {"JSMITH", "ADAMS", "LEE"})
        {
            assertEquals(person, alarmPoint("User", person, "targetName"));
        }
        // A device is keyed by its person and phone type joined with a pipe, so JSMITH's work
        // phone is "JSMITH|Work Phone".
        assertEquals("512", alarmPoint("Device", "JSMITH|Work Phone", "areaCode"));
        assertEquals("NETWORK Team", alarmPoint("Team:NETWORK", "NETWORK Team", "name"));
        assertEquals("DESKTOP Coverage", alarmPoint("Coverage:DESKTOP", "DESKTOP Coverage", "name"));
        assertEquals("Successfully Synchronized 3 Persons.", new PersonDataSync().processAllPersons());
        assertEquals("Successfully Synchronized 2 Groups.", new GroupDataSync().processAllGroups());
    }
}
