/*
 * Runs mxconfigrepo against the local MariaDB and checks the result on the server. It checks the
 * databases, tables, rows and grants through queries, and it checks logins through canLogIn. It
 * also checks the passwords stored in password.properties. Each test uses its own tag, so its
 * names, such as mxtest_conf, do not collide with another test's. Most tests begin with
 * configured, which configures with the admin password given and asserts that this succeeded.
 * Further tests call the password methods of MxConfigRepository directly and check the parsing
 * rules of the schema file.
 */
package com.hp.mx.repositorymanager;

import static com.hp.mx.repositorymanager.MxTestRepository.canLogIn;
import static com.hp.mx.repositorymanager.MxTestRepository.query;
import static com.hp.mx.repositorymanager.MxTestRepository.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mx.utilities.MxPassword;
import com.hp.mx.utilities.MxUndefinedPropertyException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.junit.Test;

/**
 * mxconfigrepo against the local MariaDB (jobs 2 to 6), the password calls (jobs 16, 17) and the
 * schema file's rules.
 */
public class MxConfigRepositoryTest
{
    /**
     * One table, mxtest_row, with two columns, added after the version table. The line starting
     * with # is not a table.
     */
    private static final String SCHEMA = MxTestRepository.VERSION_TABLE
        + "# rows of the test\ntable mxtest_row\n(id int,\n name varchar(20));\n";

    /**
     * An empty result means the named database does not exist.
     */
    private static final String DATABASES =
        "SELECT schema_name FROM information_schema.schemata WHERE schema_name = ?";

    /**
     * The prefix of every successful run: status 0, then the first output line.
     */
    private static final String DONE = "0\nPerforming repository ";

    private static String tables(MxTestRepository repository) throws Exception
    {
        // The names come out one per line, in order, so one string can be compared exactly.
        return query("SELECT table_name FROM information_schema.tables WHERE table_schema = ?"
            + " ORDER BY table_name", repository.myDatabase);
    }

    /**
     * @return the stored password of that name in this process's mx.home, or null
     */
    private static String password(String name)
    {
        // A new MxPassword reads the file again each time, so it sees what the command has just
        // written.
        try
        {
            return new MxPassword().getProperty(name);
        }
        catch (MxUndefinedPropertyException ex)
        {
            // A missing key throws MxUndefinedPropertyException, and here it becomes null so that
            // tests can use assertNull.
            return null;
        }
    }

    private static MxTestRepository configured(String tag) throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository(tag, "adminpw", SCHEMA);
        assertTrue(theRepository.config("-a", "-p", "adminpw").startsWith(DONE));
        return theRepository;
    }

    @Test
    public void configureCreatesDatabaseUserAndTables() throws Exception
    {
        MxTestRepository theRepository = configured("conf");
        assertEquals("adminpw", password("DBAdminPassword"));
        assertTrue(canLogIn(theRepository.myUser, password("MxDBUserPassword")));
        // Configuring creates the version table and every table in the schema, and sets the
        // version row to 1.
        assertEquals("hpmxSchemaVersion\nmxtest_row\n", tables(theRepository));
        assertEquals("1\n", query("SELECT * FROM mxtest_conf.hpmxSchemaVersion"));
    }

    @Test
    public void setupRecreatesTables() throws Exception
    {
        MxTestRepository theRepository = configured("setup");
        // A row is inserted so the test can show that -s empties the table while the version stays
        // 1.
        root("INSERT INTO mxtest_setup.mxtest_row VALUES (?, ?)", 1, "old");
        assertTrue(theRepository.config("-s").startsWith(DONE));
        assertEquals("", query("SELECT * FROM mxtest_setup.mxtest_row"));
        assertEquals("1\n", query("SELECT * FROM mxtest_setup.hpmxSchemaVersion"));
    }

    @Test
    public void updateKeepsRowsAndAddsTables() throws Exception
    {
        MxTestRepository theRepository = configured("upd");
        root("INSERT INTO mxtest_upd.mxtest_row VALUES (?, ?)", 1, "kept");
        // The version is set back to 0 and a table is added to the schema file. -U must then keep
        // the old row, shown with its columns joined by |, add the new table and set the version
        // to 1 again.
        root("UPDATE mxtest_upd.hpmxSchemaVersion SET schemaVersion = ?", 0);
        theRepository.writeSchema(SCHEMA + "table mxtest_added\n(id int);\n");
        assertTrue(theRepository.config("-U").startsWith(DONE));
        assertEquals("1|kept\n", query("SELECT * FROM mxtest_upd.mxtest_row"));
        assertEquals("hpmxSchemaVersion\nmxtest_added\nmxtest_row\n", tables(theRepository));
        assertEquals("1\n", query("SELECT * FROM mxtest_upd.hpmxSchemaVersion"));
    }

    @Test
    public void unsetupDropsTables() throws Exception
    {
        MxTestRepository theRepository = configured("unset");
        // -u drops every table but keeps the user, who can still log in.
        assertTrue(theRepository.config("-u").startsWith(DONE));
        assertEquals("", tables(theRepository));
        assertTrue(canLogIn(theRepository.myUser, password("MxDBUserPassword")));
    }

    @Test
    public void unconfigureDropsDatabaseAndRights() throws Exception
    {
        MxTestRepository theRepository = configured("unco");
        // -r drops the database and the user's grants. The admin password stays stored because it
        // was given on the command line, not generated.
        assertTrue(theRepository.config("-r").startsWith(DONE));
        assertEquals("", query(DATABASES, "mxtest_unco"));
        assertEquals("", query("SELECT * FROM mysql.db WHERE user = ?", "mxtest_unco_user"));
        assertEquals("adminpw", password("DBAdminPassword"));
    }

    @Test
    public void generatedAdminPasswordIsBlankedOnUnconfigure() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("gen", "", SCHEMA);
        // With PASSWD_REQUIRED appended and no -p, configuring generates an admin password and
        // marks it generated. Unconfiguring then restores the blank admin login, removes the
        // stored password and sets the mark to false.
        Files.write(theRepository.file("config/db.properties").toPath(),
            "PASSWD_REQUIRED=true\n".getBytes(), StandardOpenOption.APPEND);
        assertTrue(theRepository.config("-a").startsWith(DONE));
        String theGenerated = password("DBAdminPassword");
        assertTrue(canLogIn(theRepository.myAdmin, theGenerated));
        assertFalse(canLogIn(theRepository.myAdmin, ""));
        assertTrue(theRepository.read("config/db.properties").contains("ADMIN_PASS_GENERATED=true"));

        assertTrue(theRepository.config("-r").startsWith(DONE));
        assertTrue(canLogIn(theRepository.myAdmin, ""));
        assertNull(password("DBAdminPassword"));
        assertTrue(theRepository.read("config/db.properties").contains("ADMIN_PASS_GENERATED=false"));
    }

    private static void copyPostinstall(MxTestRepository repository) throws Exception
    {
        // COPY_ATTRIBUTES keeps the stub's file attributes on the copy.
        Files.copy(new File("stubs/postinstall").toPath(),
            repository.file("config/postinstall").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    }

    @Test(timeout = 60000)
    public void configureRunsPostinstall() throws Exception
    {
        MxTestRepository theRepository = configured("post");
        copyPostinstall(theRepository);
        // One configure with -p and one forced configure. The args file is expected to hold "-p
        // adminpw" and then "-f", and after the forced run no admin password is stored.
        assertTrue(theRepository.config("-a", "-p", "adminpw").startsWith(DONE));
        assertTrue(theRepository.config("-a", "-F").startsWith(DONE));
        assertEquals("-p adminpw\n-f\n", theRepository.read("config/postinstall.args"));
        assertNull(password("DBAdminPassword"));

        // A script that writes more than a pipe holds still ends.
        Files.write(theRepository.file("config/postinstall").toPath(),
            "#!/bin/sh\nhead -c 1000000 /dev/zero\n".getBytes());
        // If this run hangs, the 60-second timeout fails the test.
        assertTrue(theRepository.config("-a", "-p", "adminpw").startsWith(DONE));
    }

    @Test
    public void forcedConfigureOfNewRepositoryKeepsAdminLoginWithStoredPassword() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("force", "", SCHEMA);
        copyPostinstall(theRepository);
        // A new repository with a stored admin password "old": the forced configure keeps that
        // password, and the admin can log in with it.
        Files.write(theRepository.file("config/password.properties").toPath(),
            "DBAdminPassword=old\n".getBytes());
        assertTrue(theRepository.config("-a", "-F").startsWith(DONE));
        assertEquals("old", password("DBAdminPassword"));
        assertTrue(canLogIn(theRepository.myAdmin, "old"));
    }

    @Test
    public void failuresEndInError() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("fail", "adminpw", SCHEMA);
        // A wrong admin password ends with status 1 and a connection error before any database is
        // created. A later -s also ends in an error.
        String theResult = theRepository.config("-a", "-p", "wrong");
        assertTrue(theResult, theResult.startsWith("1\nPerforming repository configuration.\nError: "));
        assertTrue(theResult, theResult.contains("Connection to the repository server failed."));
        assertEquals("", query(DATABASES, "mxtest_fail"));
        theResult = theRepository.config("-s");
        assertTrue(theResult, theResult.contains("Error: "));
    }

    @Test
    public void changePasswordOnServer() throws Exception
    {
        MxTestRepository theRepository = configured("pass");
        MxConfigRepository theConfig = new MxConfigRepository();
        // Each change is made on the server: the new password logs in and the old one no longer
        // does.
        theConfig.changePassword("DBAdminPassword", "adminpw", "newadmin");
        assertTrue(canLogIn(theRepository.myAdmin, "newadmin"));
        assertFalse(canLogIn(theRepository.myAdmin, "adminpw"));

        String theOld = password("MxDBUserPassword");
        theConfig.changePassword("MxDBUserPassword", theOld, "newuser");
        assertTrue(canLogIn(theRepository.myUser, "newuser"));
        assertFalse(canLogIn(theRepository.myUser, theOld));
        try
        {
            // A wrong old password throws MxConnectionException and leaves the new password
            // working.
            theConfig.changePassword("MxDBUserPassword", "wrong", "other");
            fail();
        }
        catch (MxConnectionException ex)
        {
            assertTrue(canLogIn(theRepository.myUser, "newuser"));
        }

        // The user's original password is restored first. Then removePassword fails, and its
        // message is the default one with no parameters appended.
        theConfig.changePassword("MxDBUserPassword", "newuser", theOld);
        try
        {
            theConfig.removePassword("MxDBUserPassword");
            fail();
        }
        catch (MxDBOperationFailedException ex)
        {
            assertEquals(MxPersistentDataException.ourDefaultErrorMessages[
                MxPersistentDataException.PDM_PASSWORD_CHANGE_FAILED], ex.getMessage());
        }
    }

    @Test
    public void schemaFileRules() throws Exception
    {
        // The schema text shows the parser's rules. TABLE matches in any case, and words after the
        // table name are dropped. A later table of the same name replaces the earlier one. Lines
        // outside a table are skipped, and a table with no closing ");" is not kept. The body
        // lines are joined by single spaces, which gives 3 scripts in all.
        MxTestRepository theRepository = new MxTestRepository("schema", "", SCHEMA
            + "table twice\n(a int);\nloose line;\nTABLE twice extra\n(b int,\n c int);\n"
            + "table open\n(d int,\ntable\n");
        Map theScripts = MxSchemaFile.readScripts(
            theRepository.file("mysql/mxsql_schema.sql").getPath());
        assertEquals(" (schemaVersion int);", theScripts.get("hpmxSchemaVersion"));
        assertEquals(" (id int, name varchar(20));", theScripts.get("mxtest_row"));
        assertEquals(" (b int, c int);", theScripts.get("twice"));
        assertEquals(3, theScripts.size());
    }
}
