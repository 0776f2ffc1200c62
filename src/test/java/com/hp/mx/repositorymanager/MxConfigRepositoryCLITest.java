/*
 * Tests mxconfigrepo's command line through MxTestRepository.config. Its result text begins with
 * the exit status on its own line, followed by the output. One test merges an input property file
 * into config/db.properties, one checks that bad command lines print the usage text, and one maps
 * each MxConfigOperator_t to its ordinal.
 */
package com.hp.mx.repositorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * mxconfigrepo's command line and its property file (jobs 1, 7 and 18).
 */
public class MxConfigRepositoryCLITest
{
    /**
     * Reads a file into a new Properties object, and the try block closes the stream.
     */
    private static Properties load(File file) throws Exception
    {
        Properties theProperties = new Properties();
        try (InputStream theStream = new FileInputStream(file))
        {
            theProperties.load(theStream);
        }
        return theProperties;
    }

    @Test
    public void mergesPropertyFileIntoDBProperties() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("cli", "", MxTestRepository.VERSION_TABLE);
        File theInput = theRepository.file("input.properties");
        Files.write(theInput.toPath(),
            "MX_REPO_DB=first\nMX_PORT_NUMBER=3306\n".getBytes(StandardCharsets.UTF_8));
        File theDBProperties = theRepository.file("config/db.properties");
        // Deleting the file means the first merge starts from nothing, so the size of 2 counts
        // only the two input keys.
        theDBProperties.delete();

        assertEquals("0\n", theRepository.config("-f", theInput.getPath()));
        Properties theProperties = load(theDBProperties);
        assertEquals("first", theProperties.getProperty("MX_REPO_DB"));
        assertEquals(2, theProperties.size());

        // This second input has no MX_PORT_NUMBER. The merge must keep that key at 3306, replace
        // MX_REPO_DB and add MX_ADMIN_DB.
        Files.write(theInput.toPath(),
            "MX_REPO_DB=second\nMX_ADMIN_DB=mysql\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("0\n", theRepository.config("-f", theInput.getPath()));
        theProperties = load(theDBProperties);
        assertEquals("second", theProperties.getProperty("MX_REPO_DB"));
        assertEquals("3306", theProperties.getProperty("MX_PORT_NUMBER"));
        assertEquals("mysql", theProperties.getProperty("MX_ADMIN_DB"));

        // An input file that does not exist gives status 1 and an error, and the three merged
        // properties stay as they were.
        String theResult = theRepository.config("-f", theRepository.file("missing").getPath());
        assertTrue(theResult, theResult.startsWith("1\nError: "));
        assertEquals(3, load(theDBProperties).size());
    }

    @Test
    public void badCommandLinesPrintUsage() throws Exception
    {
        MxTestRepository theRepository = new MxTestRepository("cli", "", MxTestRepository.VERSION_TABLE);
        // The three lines are: no option, an unknown option, and -f with no file name. Each must
        // print the usage text with status 1.
        String[][] theCommandLines = { { "bare" }, { "-x" }, { "-f" } };
        for (String[] theArgs : theCommandLines)
        {
            String theResult = theRepository.config(theArgs);
            assertTrue(theResult, theResult.startsWith("1\nusage: mxconfigrepo -f <filename>\n"));
            assertTrue(theResult, theResult.contains("       mxconfigrepo -u\n"));
        }
        // -f combined with -r is rejected with its own message after the usage line.
        String theResult = theRepository.config("-f", "x.properties", "-r");
        assertTrue(theResult, theResult.startsWith("1\nusage: "));
        assertTrue(theResult,
            theResult.contains("Cannot setup properties file when unsetup/remove the repository."));
    }

    @Test
    public void operatorsByOrdinal()
    {
        // The ordinals run from 0 to 4 in this order, and 5 has no operator.
        assertSame(MxConfigOperator_t.OPERATOR_CONFIG, MxConfigOperator_t.getByValue(0));
        assertSame(MxConfigOperator_t.OPERATOR_SETUP, MxConfigOperator_t.getByValue(1));
        assertSame(MxConfigOperator_t.OPERATOR_UPDATE, MxConfigOperator_t.getByValue(2));
        assertSame(MxConfigOperator_t.OPERATOR_UNCONFIG, MxConfigOperator_t.getByValue(3));
        assertSame(MxConfigOperator_t.OPERATOR_UNSETUP, MxConfigOperator_t.getByValue(4));
        assertNull(MxConfigOperator_t.getByValue(5));
        assertEquals("update", MxConfigOperator_t.OPERATOR_UPDATE.toString());
    }
}
