/*
 * Runs the save and restore commands as separate Java processes against a test repository. The
 * tests check the printed status and message, the SQL file that a save writes, and the rows that a
 * restore brings back. A stub rc/mxserver script is copied in first, and the tests expect
 * rc/mxserver.actions to gain stop then start for each restore that gets past its argument and
 * file checks.
 */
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
    /**
     * Ordered by id so that the saved and restored results compare line by line.
     */
    private static final String ROWS =
        "SELECT id, name, note, size FROM mxtest_save.mxtest_row ORDER BY id";

    private static void copyServerScript(MxTestRepository repository) throws Exception
    {
        repository.file("rc").mkdirs();
        // COPY_ATTRIBUTES carries the stub's file attributes, such as its permissions, into the
        // copy.
        Files.copy(new File("stubs/rc/mxserver").toPath(),
            repository.file("rc/mxserver").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    }

    @Test
    public void saveAndRestoreRoundTrip() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("save", "adminpw",
            MxTestRepository.VERSION_TABLE + "table mxtest_row\n"
                + "(id int, name varchar(20), note text, size int);\n");
        assertTrue(theRepository.config("-a", "-p", "adminpw").startsWith("0\n"));
        copyServerScript(theRepository);
        // The values include quotes, CR LF, a semicolon and backslashes, and nulls in note and
        // size, which exercise both the escaping and the choice of columns in the saved SQL.
        root("INSERT INTO mxtest_save.mxtest_row VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
            1, "O'Neil \"x\"", "a\r\nb;\\'c\\", 7, 2, "plain", null, -3, 3, "n", "x", null);
        String theSaved = query(ROWS);
        String theFile = theRepository.file("saved.sql").getPath();

        assertEquals("0\nThe repository has been saved in: " + theFile + "\n",
            theRepository.run("MxRepositorySave", "-f", theFile));
        String theText = theRepository.read("saved.sql");
        // Each row becomes an Insert naming only its non-null columns, so row 2 drops note and row
        // 3 drops size; quotes, backslashes and CR LF are written backslash-escaped.
        assertTrue(theText, theText.contains("Insert into mxtest_row\n  (id,name,note,size)\n"
            + "  VALUES(1,'O\\'Neil \\\"x\\\"','a\\r\\nb;\\\\\\'c\\\\',7);\n"));
        assertTrue(theText, theText.contains("  (id,name,size)\n  VALUES(2,'plain',-3);\n"));
        assertTrue(theText, theText.contains("  (id,name,note)\n  VALUES(3,'n','x');\n"));
        // The schema version table is left out of the saved file.
        assertFalse(theText, theText.contains("hpmxSchemaVersion"));
        // Writing to /dev/full fails, so the save reports status 1.
        assertEquals("1\nBackup file operation failed.\n",
            theRepository.run("MxRepositorySave", "-f", "/dev/full"));

        // Deleting, changing and adding rows makes the restore's effect visible, since the rows
        // must then match theSaved again.
        root("DELETE FROM mxtest_save.mxtest_row WHERE id = ?", 1);
        root("UPDATE mxtest_save.mxtest_row SET name = ?", "changed");
        root("INSERT INTO mxtest_save.mxtest_row VALUES (?, ?, ?, ?)", 4, "new", null, 0);
        assertEquals("0\nThe repository has been restored from: " + theFile + "\n",
            theRepository.run("MxRepositoryRestore", "-f", theFile));
        assertEquals(theSaved, query(ROWS));
        // The restore brings the server script's actions to one stop and one start.
        assertEquals("1\n", query("SELECT * FROM mxtest_save.hpmxSchemaVersion"));
        assertEquals("stop\nstart\n", theRepository.read("rc/mxserver.actions"));

        // A failed restore starts the server again all the same.
        Files.write(theRepository.file("bad.sql").toPath(),
            "Insert into nothing\n  VALUES(1);\n".getBytes());
        // A file with bad SQL and a folder given as the file both fail with status 1, yet each
        // still leaves a stop and a start, three pairs in all.
        assertEquals("1\nRestore the repository failed.\n",
            theRepository.run("MxRepositoryRestore", "-f", theRepository.file("bad.sql").getPath()));
        assertEquals("1\nRestorep file operation failed.\n",
            theRepository.run("MxRepositoryRestore", "-f", theRepository.file("rc").getPath()));
        assertEquals("stop\nstart\nstop\nstart\nstop\nstart\n",
            theRepository.read("rc/mxserver.actions"));
    }

    @Test
    public void saveAndRestoreFailures() throws Exception
    {
        // An empty admin password and no config step mean the commands below are expected to fail
        // to connect.
        MxTestRepository theRepository = new MxTestRepository("restore", "", MxTestRepository.VERSION_TABLE);
        copyServerScript(theRepository);
        String theFile = theRepository.file("missing.sql").getPath();
        // A missing file and a usage error are reported before any server action; only the
        // connection failure of the restore below leaves a stop and a start.
        assertEquals("1\nThe file doesn't exist: " + theFile + "\n",
            theRepository.run("MxRepositoryRestore", "-f", theFile));
        assertEquals("1\nusage: mxrepositoryrestore -f <filename>\n",
            theRepository.run("MxRepositoryRestore"));
        assertEquals("1\nusage: mxrepositorysave -f <filename>\n",
            theRepository.run("MxRepositorySave", "-f"));
        assertEquals("1\nRepository connection failed.\n",
            theRepository.run("MxRepositorySave", "-f", theFile));
        assertEquals("1\nRepository connection failed.\n", theRepository.run("MxRepositoryRestore",
            "-f", theRepository.file("mysql/mxsql_schema.sql").getPath()));
        assertEquals("stop\nstart\n", theRepository.read("rc/mxserver.actions"));
    }
}
