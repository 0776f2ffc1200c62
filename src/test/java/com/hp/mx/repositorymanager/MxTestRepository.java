package com.hp.mx.repositorymanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: an install folder (mx.home) with its own admin account, database and schema user
 * on the local MariaDB, leftovers dropped first. Root is only used to make and inspect them.
 */
class MxTestRepository
{
    static final String HOST = "127.0.0.1";

    static final String VERSION_TABLE = "table hpmxSchemaVersion\n(schemaVersion int);\n";

    final File myHome;

    final String myDatabase;

    final String myUser;

    final String myAdmin;

    /**
     * Makes the repository's folder the mx.home of this process too.
     *
     * @param tag names the folder, the database (mxtest_TAG) and the accounts
     * @param adminPassword the password of the admin account
     * @param schema the schema file's text
     */
    MxTestRepository(String tag, String adminPassword, String schema) throws Exception
    {
        myHome = Files.createTempDirectory("mxtest_" + tag).toFile();
        System.setProperty("mx.home", myHome.getPath());
        myDatabase = "mxtest_" + tag;
        myUser = myDatabase + "_user";
        myAdmin = myDatabase + "_admin";
        root("DROP DATABASE IF EXISTS " + myDatabase);
        root("DROP USER IF EXISTS " + myUser + "@'" + HOST + "', " + myAdmin + "@'" + HOST
            + "', " + myAdmin + "@'localhost'");
        for (String theHost : new String[] { HOST, "localhost" })
        {
            root("GRANT ALL ON *.* TO " + myAdmin + "@'" + theHost
                + "' IDENTIFIED BY ? WITH GRANT OPTION", adminPassword);
        }
        writeSchema(schema);
        Properties theProperties = new Properties();
        theProperties.setProperty("MX_HOSTNAME", HOST);
        theProperties.setProperty("MX_PORT_NUMBER", "3306");
        theProperties.setProperty("MX_JDBC_URL", "jdbc:mysql");
        theProperties.setProperty("MX_JDBC_DRIVER", "org.gjt.mm.mysql.Driver");
        theProperties.setProperty("MX_ADMIN_DB", "mysql");
        theProperties.setProperty("MX_SQL_SCHEMA", file("mysql/mxsql_schema.sql").getPath());
        theProperties.setProperty("MX_REPO_DB", myDatabase);
        theProperties.setProperty("MX_SCHEMA_USER", myUser);
        theProperties.setProperty("MX_ADMIN_USER", myAdmin);
        theProperties.setProperty("PASSWD_REQUIRED", "false");
        file("config").mkdirs();
        try (OutputStream theStream = new FileOutputStream(file("config/db.properties")))
        {
            theProperties.store(theStream, null);
        }
    }

    File file(String path)
    {
        return new File(myHome, path);
    }

    void writeSchema(String schema) throws Exception
    {
        file("mysql").mkdirs();
        Files.write(file("mysql/mxsql_schema.sql").toPath(),
            schema.getBytes(StandardCharsets.UTF_8));
    }

    String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs a command as the README starts it: java -Dmx.home=HOME -cp ... CLASS ARGS.
     *
     * @return the exit status, a line, then what it printed
     */
    String run(String className, String... args) throws Exception
    {
        List<String> theCommand = new ArrayList<>();
        theCommand.add(System.getProperty("java.home") + "/bin/java");
        theCommand.add("-Dmx.home=" + myHome);
        theCommand.add("-cp");
        theCommand.add("target/classes:target/lib/*");
        theCommand.add("com.hp.mx.repositorymanager." + className);
        for (String theArg : args)
        {
            theCommand.add(theArg);
        }
        Process theProcess = new ProcessBuilder(theCommand).redirectErrorStream(true).start();
        ByteArrayOutputStream theOutput = new ByteArrayOutputStream();
        try (InputStream theStream = theProcess.getInputStream())
        {
            theStream.transferTo(theOutput);
        }
        return theProcess.waitFor() + "\n" + theOutput.toString(StandardCharsets.UTF_8.name());
    }

    String config(String... args) throws Exception
    {
        return run("MxConfigRepositoryCLI", args);
    }

    static Connection connect(String user, String password) throws Exception
    {
        Class.forName("org.gjt.mm.mysql.Driver");
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":3306/", user, password);
    }

    static boolean canLogIn(String user, String password)
    {
        try (Connection theConnection = connect(user, password))
        {
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Runs one statement as root, the values bound to its parameters.
     */
    static void root(String sql, Object... values) throws Exception
    {
        try (Connection theConnection = connect("root", "");
            PreparedStatement theStatement = theConnection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                theStatement.setObject(i + 1, values[i]);
            }
            theStatement.execute();
        }
    }

    /**
     * @return the rows of a query as root, a line each, columns joined by '|', the values bound
     *         to its parameters
     */
    static String query(String sql, String... values) throws Exception
    {
        StringBuilder theRows = new StringBuilder();
        try (Connection theConnection = connect("root", "");
            PreparedStatement theStatement = theConnection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                theStatement.setString(i + 1, values[i]);
            }
            ResultSet theResult = theStatement.executeQuery();
            ResultSetMetaData theMeta = theResult.getMetaData();
            while (theResult.next())
            {
                for (int i = 1; i <= theMeta.getColumnCount(); i++)
                {
                    theRows.append(i > 1 ? "|" : "").append(theResult.getString(i));
                }
                theRows.append('\n');
            }
        }
        return theRows.toString();
    }
}
