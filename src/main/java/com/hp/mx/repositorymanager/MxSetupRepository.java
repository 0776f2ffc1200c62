package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

/**
 * The MxSetupRepository class is responsible for creating and removing the
 * Modular Console Tables. It reads schema definition files and creates tables.
 * 
 */

public class MxSetupRepository
{
    // tracer

    private static final String TRACER_NAME = "MxSetupRepository";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Connection pointer to the repository managed by this object
     * 
     */

    private Connection myConnection;

    // schema version table and column

    private static final String SCHEMA_VERSION_STRING = "schemaVersion";

    static final String SCHEMA_VERSION_TABLE = "hpmxSchemaVersion";

    // NOTE: when you make a change in the repository schema, you need
    // to increase the SCHEMA_VERSION

    private static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * The connection opened here is closed in the finally of setupRepository and
     * unsetupRepository, so one instance serves one operation unless openRepository is called
     * again.
     */
    MxSetupRepository() throws MxConnectionException
    {
        DEBUG.enter(TRACER_NAME);

        openRepository();

        DEBUG.exit(TRACER_NAME);
    }

    /**
     * method to open a repository connection
     * 
     * @exception MxConnectionException
     *                Thrown when a connection attempt to the persistent data
     *                store fails
     */

    void openRepository() throws MxConnectionException
    {
        DEBUG.enter("openRepository()");

        try
        {
            myConnection = (new MxSQLPersistentDataManager()).getConnection();
        } catch (MxConnectionException err)
        {
            DEBUG.exception(err);

            DEBUG.exit("openRepository()");

            throw err;
        }

        DEBUG.exit("openRepository()");
    }

    /**
     * method to close a repository connection
     */

    private void closeRepository()
    {
        DEBUG.enter("closeRepository()");

        try
        {
            // The null and isClosed checks let this run after a failed open or a second time
            // without error; a failure on close is only logged.
            if (null != myConnection && false == myConnection.isClosed())
            {
                myConnection.close();
            }
        } catch (SQLException err)
        {
            DEBUG.exception(err);
        }

        DEBUG.exit("closeRepository()");
    }

    /**
     * Method to create the repository. It reads schema from the script file and
     * creates each table.
     * 
     * @param modelFilePath
     *            the complete path file-name to the modular console repository
     *            schema.
     * @param codeToOperator
     *            created-drop oprator or upgrade oprator
     * @exception MxDBOperationFailedException
     *                The database has rejected one of the operations to the
     *                persistent data store.
     * @exception MxConnectionException
     *                Thrown when a connection attempt to the persistent data
     *                store fails
     * @exception IOException
     *                Thrown when the schema file could not be opened
     * 
     */

    void setupRepository(String modelFilePath, MxConfigOperator_t codeToOperator) throws MxDBOperationFailedException,
            MxConnectionException, IOException
    {
        DEBUG.enter("setupRepository(String,MxConfigOperator_t)");

        Iterator tableIter = null;

        Map map = null;

        // read the schema from the file

        try
        {
            // The schema file is read in full before any statement runs, so a missing or
            // unreadable file leaves the database unchanged.
            map = MxSchemaFile.readScripts(modelFilePath);
        } catch (IOException err)
        {
            DEBUG.exception(err);

            DEBUG.exit("setupRepository(String,MxConfigOperator_t)");

            throw err;
        }

        try
        {
            // Tables are processed in HashMap key order, not in their order in the schema file.
            tableIter = map.keySet().iterator();

            // in order to drop table, execute drop table before create
            // table and ignore SQLException warning in transaction

            Statement stmt = myConnection.createStatement(
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            String name = null;

            String schema = null;

            StringBuffer buffer = null;

            // read the repository schema table by table, and issue statements
            // and to repository

            while (tableIter.hasNext())
            {

                name = (String) tableIter.next();

                schema = (String) map.get(name);

                DEBUG.log("Creating table: " + name);

                String drop = "Drop table " + name + ";";

                // With a stored schema " (id int);" this gives "Create table t  (id int);", with
                // two spaces because the parser keeps a leading space.
                buffer = new StringBuffer().append("Create table ").append(name)
                        .append(" ").append(schema);

                // Unless the operator is OPERATOR_UPDATE, every table is dropped first, so its
                // existing rows are lost.
                if (false == codeToOperator
                        .equals(MxConfigOperator_t.OPERATOR_UPDATE))
                {
                    try
                    {
                        // the query only executes and ignores the exceptions

                        stmt.executeUpdate(drop);
                    } catch (SQLException e)
                    {

                        // because there is possibly no table existed, the
                        // exception can be ignored
                    }

                }

                // Create failures are swallowed, so in update mode existing tables are left as
                // they are and only missing ones are added.
                try
                {
                    // the query only executes and ignores the exceptions

                    stmt.executeUpdate(buffer.toString());
                } catch (SQLException e)
                {

                    // because the table may have existed, the exception can be
                    // ignored
                }

            }

            // set default schema version
            //
            // NOTE: if you add another table to the schema, you need increase
            // default schema version

            try
            {
                String query = null;

                // Update mode rewrites the version row in place; any other mode inserts a new row.
                // A failure here is logged, not thrown.
                if (codeToOperator.equals(MxConfigOperator_t.OPERATOR_UPDATE))
                {
                    query = "Update " + SCHEMA_VERSION_TABLE + " set "
                            + SCHEMA_VERSION_STRING + "="
                            + CURRENT_SCHEMA_VERSION + ";";
                } else
                {
                    query = "Insert " + SCHEMA_VERSION_TABLE + " VALUES("
                            + CURRENT_SCHEMA_VERSION + ");";
                }

                // the query only executes and ignores the exceptions

                stmt.executeUpdate(query);
            } catch (SQLException e)
            {
                DEBUG.exception(e);
            }

            // Only a failure to create or close the statement reaches the outer catch and becomes
            // PDM_REPOSITORY_SETUP_FAILED. Failures of individual statements never reach it.
            stmt.close();

        } catch (SQLException err)
        {
            DEBUG.exception(err);

            DEBUG.exit("setupRepository(String,MxConfigOperator_t)");

            throw new MxDBOperationFailedException(
                MxPersistentDataException.PDM_REPOSITORY_SETUP_FAILED);
        } finally
        {
            // The connection is closed on every path, including when MxDBOperationFailedException
            // is thrown.
            closeRepository();
        }

        DEBUG.exit("setupRepository(String,MxConfigOperator_t)");
    }

    /**
     * Method to remove the repository tables. It drops all the tables
     * 
     * @param modelFilePath
     *            the complete path file-name to the modular console repository
     *            schema.
     * @exception MxDBOperationFailedException
     *                The database has rejected one of the operations to the
     *                persistent data store.
     * @exception MxConnectionException
     *                Thrown when a connection attempt to the persistent data
     *                store fails
     * @exception IOException
     *                Thrown when the schema file could not be opened
     * 
     */

    void unsetupRepository(String modelFilePath) throws MxDBOperationFailedException,
            MxConnectionException, IOException
    {
        DEBUG.enter("unsetupRepository(String)");

        Iterator tableIter = null;

        Map map = null;

        // read the schema from the file

        try
        {
            map = MxSchemaFile.readScripts(modelFilePath);
        } catch (IOException err)
        {
            DEBUG.exception(err);

            DEBUG.exit("unsetupRepository(String)");

            throw err;
        }

        try
        {
            // Only tables named in the schema file are dropped, so the version table goes only if
            // the file lists it.
            tableIter = map.keySet().iterator();

            Statement stmt = myConnection.createStatement(
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            String name = null;

            String delTableQuery = null;

            // issue drop statements one table at a time

            while (tableIter.hasNext())
            {

                name = (String) tableIter.next();

                DEBUG.log("Dropping table: " + name);

                delTableQuery = "Drop table " + name + ";";

                try
                {
                    // A failed drop is logged and the loop goes on with the next table.
                    stmt.executeUpdate(delTableQuery);
                } catch (SQLException err)
                {
                    DEBUG.exception(err);
                }
            }

            // close the local statement

            stmt.close();

        } catch (SQLException err)
        {
            DEBUG.exception(err);

            DEBUG.exit("unsetupRepository(String)");

            throw new MxDBOperationFailedException(
                MxPersistentDataException.PDM_REPOSITORY_UNSETUP_FAILED);
        } finally
        {
            closeRepository();
        }

        DEBUG.exit("unsetupRepository(String)");
    }
}
