package com.quabelor.ibm.tivoli.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quabelor.ibm.tivoli.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/** Moving a processed file; posts to the integration agent that the notifications rest on. */
public class BaseUtilTest
{
    @Test
    public void moveFileMakesTheWholePathAndMovesTheFile() throws Exception
    {
        File work = Files.createTempDirectory("move").toFile();
        File file = new File(work, "a.xml");
        assertTrue(file.createNewFile());

        // Neither "processed" nor its subfolder exists yet, so moveFile has to create both levels.
        new BaseUtil().moveFile(file, new File(work, "processed/2026").getPath());

        assertTrue(new File(work, "processed/2026/a.xml").isFile());
        assertFalse(file.exists());
    }

    @Test
    public void answerWithoutSubclassIsAnError() throws Exception
    {
        TestSupport.server();
        SyncUtil util = new SyncUtil();
        // the AlarmPoint web service answers well-formed XML that has no transaction/header/subclass
        util.setJavaClientUrl(util.getApWSUrl());

        // The missing subclass must come back as a non-null result, not as an exception.
        assertNotNull(util.postToJavaClient(DocumentHelper.parseText("<transaction/>")));
    }
}
