/*
 * Passes SyncUtil.getSyncAction a person config element and a PERSON change message in the
 * ibm.com/maximo namespace, both parsed from strings. It also passes the person delete XPath and
 * whether the record already exists, then checks which SyncAction comes back for each combination.
 */
package com.quabelor.ibm.tivoli.util;

import static org.junit.Assert.assertEquals;

import com.quabelor.ibm.tivoli.datasync.SyncAction;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/** The rules that choose what a sync does with a record. */
public class SyncUtilTest
{
    private final SyncUtil util = new SyncUtil();

    /**
     * flags is raw attribute text placed inside the person element, so an empty string gives a
     * bare person element; change becomes the message's action attribute.
     */
    private SyncAction action(String flags, String change, boolean exists) throws Exception
    {
        Document person = DocumentHelper.parseText("<person " + flags + "/>");
        Document message = DocumentHelper.parseText("<PERSON xmlns='http://www.ibm.com/maximo' xmlns:mx='http://www.ibm.com/maximo' action='"
                + change + "'/>");
        return util.getSyncAction(person, message, util.getPersonDeleteXPath(), exists);
    }

    @Test
    public void addUpdateAndDeleteFollowTheMessageAndWhatExists() throws Exception
    {
        assertEquals(SyncAction.ADD, action("", "Add", false));
        assertEquals(SyncAction.UPDATE, action("", "Replace", true));
        assertEquals(SyncAction.DELETE, action("", "Delete", true));
    }

    @Test
    public void seedOnlyRecordIsNotUpdated() throws Exception
    {
        // A seed-only record that already exists is left alone on Replace, yet one that does not
        // exist is still added.
        assertEquals(SyncAction.SEED_ONLY, action("seedOnly='true'", "Replace", true));
        assertEquals(SyncAction.ADD, action("seedOnly='true'", "Add", false));
    }

    @Test
    public void recordNotDeletableIsKept() throws Exception
    {
        // A Delete of an existing record whose config sets deletable='false' gives NOT_DELETABLE,
        // not DELETE.
        assertEquals(SyncAction.NOT_DELETABLE, action("deletable='false'", "Delete", true));
    }

    @Test
    public void deleteOfMissingRecordDoesNothing() throws Exception
    {
        // Deleting a record that does not exist gives NO_ACTION rather than DELETE.
        assertEquals(SyncAction.NO_ACTION, action("", "Delete", false));
    }
}
