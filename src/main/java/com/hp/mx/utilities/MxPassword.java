/*
 * Holds the repository passwords in password.properties, found in the CONFIG folder, and makes new
 * random ones. Reading, adding, changing and removing a password all come from MxPropertyFile, on
 * the file bound when the object is constructed.
 */
package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.security.SecureRandom;

/**
 * The repository passwords ("DBAdminPassword", "MxDBUserPassword"), kept in the property file
 * password.properties of the CONFIG folder.
 */
public class MxPassword extends MxPropertyFile
{
    private static final String TRACER_NAME = "MxPassword";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private static final String PASSWORD_FILE = "password.properties";

    private static final String PASSWORD_CHARACTERS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final int PASSWORD_LENGTH = 16;

    /**
     * One generator is shared by every instance.
     */
    private static final SecureRandom ourRandom = new SecureRandom();

    public MxPassword()
    {
        DEBUG.enter(TRACER_NAME + "()");
        // The folder is resolved from mx.home when the object is constructed, and the file is
        // loaded only if it exists.
        setFile(new File(MxPathProperty.getExpandedPath("CONFIG"), PASSWORD_FILE));
        DEBUG.exit(TRACER_NAME + "()");
    }

    /**
     * @return a new random password of letters and digits
     */
    public String generate()
    {
        StringBuilder thePassword = new StringBuilder();
        for (int i = 0; i < PASSWORD_LENGTH; i++)
        {
            // nextInt(62) gives an index from 0 to 61, so each of the 16 characters is drawn
            // evenly from the 62 letters and digits.
            thePassword.append(PASSWORD_CHARACTERS.charAt(
                ourRandom.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return thePassword.toString();
    }
}
