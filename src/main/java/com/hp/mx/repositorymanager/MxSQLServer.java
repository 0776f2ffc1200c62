/*
 * Loads the repository connection settings once, in the constructor, from the database properties
 * and the password store, and hands them out through package-private getters. The host name comes
 * from the MX_HOSTNAME property, or else from a lookup of the local machine, or finally from the
 * fixed LOCAL_HOST_NAME. Missing passwords become empty strings rather than errors. getJDBCURL
 * builds the connection URL from the configured prefix, a host and the port, and refuses to build
 * one when the prefix is null or empty.
 */
package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.MxPassword;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.debug.MxTracer;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class to abstract all SQL server-specific
 * functionality used by the persistent data manager
 * 
 */

public class MxSQLServer
{
    /**
     * Identifier constant for local host name
     */

    static final public String LOCAL_HOST_NAME = "localhost";

    /**
     * Set in the constructor and used by getJDBCURL() as the default host.
     */
    private String myHostName;

    /**
     * A value of 0 makes getJDBCURL leave the colon and port out of the URL.
     */
    private int myPortNumber;

    private String myUserName;

    private String myUserPasswd;

    private String myAdminName;

    private String myAdminPasswd;

    private String myJDBCURL;

    private String myDatabase; // our default database

    private String myAdminDatabase; // for initial connection

    private String myJDBCDriver;

    // tracer

    private static final String TRACER_NAME = "MxSQLServer";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    // constructor
    MxSQLServer()
    {
        DEBUG.enter(TRACER_NAME);

        // get defaults from the database properties

        MxDBProperty property = new MxDBProperty();

        myUserName = property.getProperty("MX_SCHEMA_USER");

        myAdminName = property.getProperty("MX_ADMIN_USER");

        myJDBCURL = property.getProperty("MX_JDBC_URL");

        myJDBCDriver = property.getProperty("MX_JDBC_DRIVER");

        myDatabase = property.getProperty("MX_REPO_DB");

        myAdminDatabase = property.getProperty("MX_ADMIN_DB");

        // if no host name is configured, default to the name of the
        // current local host. If unable to get the local host name,
        // then fall back to "localhost"

        try
        {
            // When MX_HOSTNAME is undefined this lookup throws, and that exception is what selects
            // the fallback path below.
            myHostName = property.getProperty("MX_HOSTNAME");

            DEBUG.log("Host name is defined in property file.");

        } catch (MxUndefinedPropertyException err)
        {
            try
            {
                // Resolves the local address, then looks that address up again to turn it into a
                // host name; an UnknownHostException from either step leads to the fixed
                // LOCAL_HOST_NAME.
                myHostName = InetAddress.getByName(
                        InetAddress.getLocalHost().getHostAddress())
                        .getHostName();

                DEBUG.log("Get localhost name: " + myHostName);

            } catch (UnknownHostException e)
            {
                DEBUG.exception(e);

                myHostName = LOCAL_HOST_NAME;
            }
        }

        myPortNumber = property.getIntProperty("MX_PORT_NUMBER");

        // get passwords

        MxPassword pwd = new MxPassword();

        // if undefined properties, then set them to an empty string

        try
        {
            myUserPasswd = pwd.getProperty("MxDBUserPassword");
        } catch (MxUndefinedPropertyException msgErr)
        {
            DEBUG.exception(msgErr);

            DEBUG.log("No schema user password, assign it with empty");

            myUserPasswd = "";
        }

        try
        {
            myAdminPasswd = pwd.getProperty("DBAdminPassword");
        } catch (MxUndefinedPropertyException err)
        {
            DEBUG.exception(err);

            DEBUG.log("No administrator password, assign it with empty");

            myAdminPasswd = "";
        }

        DEBUG.exit(TRACER_NAME);
    }

    String getUserName()
    {
        return myUserName;
    }

    String getHostName()
    {
        return myHostName;
    }

    String getUserPasswd()
    {
        return myUserPasswd;
    }

    String getAdminName()
    {
        return myAdminName;
    }

    String getAdminPasswd()
    {
        return myAdminPasswd;
    }

    String getRepoDatabase()
    {
        return myDatabase;
    }

    String getAdminDatabase()
    {
        return myAdminDatabase;
    }

    String getJDBCDriver()
    {
        return myJDBCDriver;
    }

    String getJDBCURL() throws MxUndefinedPropertiesException
    {

        // Uses the host chosen in the constructor; the overload takes any other host with the same
        // prefix and port.
        return getJDBCURL(myHostName);
    }

    /**
     * hostName is appended as given, so a null host becomes the text null in the URL.
     */
    String getJDBCURL(String hostName) throws MxUndefinedPropertiesException
    {
        DEBUG.enter("getJDBCURL(String)");

        // the JDBC URL prefix is required to build the connection URL

        if ((null == myJDBCURL) || (0 == myJDBCURL.length()))
        {
            DEBUG.log("Required properties undefined");

            DEBUG.exit("getJDBCURL(String)");

            // Thrown before any buffer is built, so callers never receive a URL without a prefix.
            throw new MxUndefinedPropertiesException(
                    "Required repository properties undefined");
        }

        StringBuffer path = null;

        if (0 == myPortNumber)
        {
            path = new StringBuffer().append(myJDBCURL).append("://").append(
                    hostName);
        } else
        {
            path = new StringBuffer().append(myJDBCURL).append("://").append(
                    hostName).append(":").append(myPortNumber);
        }

        DEBUG.exit("getJDBCURL(String)");

        return path.toString();
    }
}
