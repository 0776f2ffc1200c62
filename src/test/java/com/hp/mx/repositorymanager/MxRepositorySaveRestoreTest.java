package com.hp.mx.repositorymanager;

import static com.hp.mx.repositorymanager.MxTestRepository.query;
import static com.hp.mx.repositorymanager.MxTestRepository.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * mxrepositorysave and mxrepositoryrestore (jobs 8 and 9).
 */
public class MxRepositorySaveRestoreTest
{
    private static final String ROWS =
        "SELECT id, name, note, size FROM mxtest_save.mxtest_row ORDER BY id";

    @Test
    public void saveAndRestoreRoundTrip() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("save", "adminpw",
            MxTestRepository.VERSION_TABLE + "table mxtest_row\n"
                + "(id int, name varchar(20), note text, size int);\n");
        assertTrue(theRepository.config("-a", "-p", "adminpw").startsWith("0\n"));
        theRepository.file("rc").mkdirs();
        Files.copy(new File("stubs/rc/mxserver").toPath(),
            theRepository.file("rc/mxserver").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        root("INSERT INTO mxtest_save.mxtest_row VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
            1, "O'Neil \"x\"", "a\nb;\nc", 7, 2, "plain", null, -3);
        String theSaved = query(ROWS);
        String theFile = theRepository.file("saved.sql").getPath();

        assertEquals("0\nThe repository has been saved in: " + theFile + "\n",
            theRepository.run("MxRepositorySave", "-f", theFile));
        String theText = theRepository.read("saved.sql");
        assertTrue(theText, theText.contains("Insert into mxtest_row\n  (id,name,note,size)\n"
            + "  VALUES(1,'O\\'Neil \\\"x\\\"','a\\nb;\\nc',7);\n"));
        assertTrue(theText, theText.contains("  (id,name,size)\n  VALUES(2,'plain',-3);\n"));
        assertFalse(theText, theText.contains("hpmxSchemaVersion"));

        root("DELETE FROM mxtest_save.mxtest_row WHERE id = ?", 1);
        root("UPDATE mxtest_save.mxtest_row SET name = ?", "changed");
        root("INSERT INTO mxtest_save.mxtest_row VALUES (?, ?, ?, ?)", 3, "new", null, 0);
        assertEquals("0\nThe repository has been restored from: " + theFile + "\n",
            theRepository.run("MxRepositoryRestore", "-f", theFile));
        assertEquals(theSaved, query(ROWS));
        assertEquals("1\n", query("SELECT * FROM mxtest_save.hpmxSchemaVersion"));
        assertEquals("stop\nstart\n", theRepository.read("rc/mxserver.actions"));
    }

    @Test
    public void restoreOfMissingFileFails() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("restore", "", MxTestRepository.VERSION_TABLE);
        String theFile = theRepository.file("missing.sql").getPath();
        assertEquals("1\nThe file doesn't exist: " + theFile + "\n",
            theRepository.run("MxRepositoryRestore", "-f", theFile));
        assertEquals("1\nusage: mxrepositoryrestore -f <filename>\n",
            theRepository.run("MxRepositoryRestore"));
        assertEquals("1\nusage: mxrepositorysave -f <filename>\n",
            theRepository.run("MxRepositorySave", "-f"));
        assertEquals("1\nRepository connection failed.\n",
            theRepository.run("MxRepositorySave", "-f", theFile));
    }
}
