package com.quabelor.ibm.tivoli.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 15: moving a processed file. */
public class BaseUtilTest
{
    @Test
    public void moveFileMakesTheWholePathAndMovesTheFile() throws Exception
    {
        File work = Files.createTempDirectory("move").toFile();
        File file = new File(work, "a.xml");
        assertTrue(file.createNewFile());

        new BaseUtil().moveFile(file, new File(work, "processed/2026").getPath());

        assertTrue(new File(work, "processed/2026/a.xml").isFile());
        assertFalse(file.exists());
    }
}
