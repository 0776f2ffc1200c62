package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.MxDefinedPropertyException;
import com.hp.mx.utilities.MxPassword;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
*<B>MxConfigRepository: </B><BR>
* This class provides the operations to manage such as Setup/unsetup,
* Config/Unconfig repository. 
*/
public class MxConfigRepository
{
    private static final String TRACER_NAME = "MxConfigRepository";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);
    
    /**
    *This method reads the properties from the given file and creats
    *the repository DBProperty object.
    *The format of the property file is
    *   "name1 = value1"
    *   "name2 = value2"
    *   "name3 = value3"
    * @param  file_name the name of the file which contains the properties
    * @exception IOException if it failed to load the properties file
    */
    static void createProperties(String file_name)
	throws IOException
    {
	DEBUG.enter("createProperties(String)");
    
	MxDBProperty actualProperty;
	String theKey;
	String theValue;
	// When file_name is null no file is read, but an empty property set is still stored.
	actualProperty = new MxDBProperty();
 			
	//create a new properties list and then load the property file into the 
	//list 
	if (null != file_name)
	{
	    Properties myProperties = new Properties();
	    try (FileInputStream theStream = new FileInputStream(file_name))
	    {
		myProperties.load(theStream);
	    }
	    catch(FileNotFoundException ex)
	    {	
		DEBUG.exception(ex);
		DEBUG.exit("createProperties(String)");
		throw new IOException();
	    }
	    catch(IOException ex)
	    {
		DEBUG.exception(ex);
		DEBUG.exit("createProperties(String)");
		throw ex;
	    }
    
	    // loop through each property in the list.
	    for(Enumeration enum_ = myProperties.keys();
		enum_.hasMoreElements();
		)
	    {
		// get the name
		theKey = (String)enum_.nextElement();

		// get the value 
		theValue = myProperties.getProperty(theKey);
		DEBUG.log("Got attribute pair: "+theKey+" = "+theValue);

		if ((null != theKey) && (null != theValue))
		{
		    // Add the property if it is not defined yet,
		    // otherwise, modify it. 
		    try
		    {
			// Adding a key that is already defined throws, so existing keys fall through to modify
			// and take the file's value.
			actualProperty.addProperty(theKey,theValue);
			DEBUG.log("Added property: "+theKey);
		    }
		    catch(MxDefinedPropertyException errMsg)
		    {
			actualProperty.modifyProperty(theKey,theValue);
			DEBUG.log("Modified property: "+theKey);
		    }	
		}
	    } // end of for loop
	} //end of null != file_name

	//Store the properties
	actualProperty.store();
    
	DEBUG.exit("createProperties(String)");
    }
    
    /**
    * This method creates database, user for the repository if it is not defined.
    * @param adminPassword - the password of the administrator
    * @param forceFlag - whether to run the postinstall script in force mode
    * @param operator - the configurator to perform the operation : 
    *           conf - configure the repository
    *            update - update the repository
    * @exception MxConnectionException
    * @exception MxDBOperationFailedException
    */
    private static void createDBAndUser(String adminPassword,
				boolean forceFlag,
				MxConfigOperator_t operator)
	throws MxConnectionException,MxDBOperationFailedException
    {
	DEBUG.enter("createDBAndUser(String)");
	MxPassword passProperty = new MxPassword();
	String oldPass = null;
	
	try
	{
	    // Read before adminPassword is written, so the previous value can be reused later if the
	    // admin password turns out to be undefined.
	    oldPass = passProperty.getProperty("DBAdminPassword");
	}
	catch(MxUndefinedPropertyException ex)
	{
	    oldPass = null;
	}
	// Only conf runs postinstall up front. Update runs it only when the admin connection fails.
	if (operator.equals(MxConfigOperator_t.OPERATOR_CONFIG))
	{
	    postinstall(adminPassword, forceFlag);	
	}
	
	//If the adminPassword is not null, update or add it into property.
	if (null != adminPassword)
	{
	    try
	    {
		passProperty.addProperty("DBAdminPassword",adminPassword);
	    }
	    catch(MxDefinedPropertyException ex)
	    {
		try
		{
		    passProperty.modifyProperty("DBAdminPassword",adminPassword);
		}
		catch(MxUndefinedPropertyException exSubs)
		{
		}
	    }
	}

	Connection mySQLConnection = null;
    
	
	try
	{
	    mySQLConnection = (new MxSQLPersistentDataManager(true)).getConnection();
	    DEBUG.log("Get the SQL server connection.");
	}
	catch(MxConnectionException cex)
	{
	    // For conf the script has already run, so a failed connection is final. Other operators
	    // get one postinstall run and one retry.
	    if(operator.equals(MxConfigOperator_t.OPERATOR_CONFIG))
	    {
		DEBUG.exception(cex);
		DEBUG.exit("createDBAndUser(String)");
		throw cex;
	    }
	    //Try to get the connection again
	    DEBUG.log("Connection failed, try to run postinstall");
	    try
	    {
		postinstall(adminPassword, forceFlag);
		mySQLConnection = 
		    (new MxSQLPersistentDataManager(true)).getConnection();
		DEBUG.log("Get the SQL server connection after postinstall.");
	    }
	    catch(MxConnectionException ex)
	    {
		DEBUG.exception(ex);
		DEBUG.exit("createDBAndUser(String)");
		throw ex;
	    }
	}
	
      //get repository parameters
	MxSQLServer server = new MxSQLServer();
	
	String myRepoDatabase = server.getRepoDatabase();
	String myUserName     = server.getUserName();
	String myAdminName    = server.getAdminName();
	String myHostName     = server.getHostName();
    
	// Create the database and schema user only if the schema user cannot connect
	try
	{
	// This schema-user connection is only a probe. If it succeeds, database creation and the grant
	// are skipped.
	new MxSQLPersistentDataManager();
	}
	catch(Exception ex)
	{
	String pass = null;
	try
	{
        pass = passProperty.getProperty("MxDBUserPassword");
	}
	catch(MxUndefinedPropertyException mupe)
	{
	    DEBUG.log("Undefined password, Generate password for the user");
	    // A missing schema password is generated and stored before the GRANT uses it.
	    pass = passProperty.generate();
	    passProperty.addProperty("MxDBUserPassword",pass);
	}
       
            
        try
        {
	    Statement theStatement = 
		mySQLConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
		ResultSet.CONCUR_READ_ONLY);
            String myCommand = 
		"Create DATABASE IF NOT EXISTS " + myRepoDatabase + ";";
        
            String grantCommand;
	    // A null password, or the stored text "null", produces a GRANT without IDENTIFIED BY.
	    if ((null != pass) && (!pass.equals("null")))
	    {
		DEBUG.log("Adding schema user with password");
		 grantCommand = 
                "GRANT SELECT,INSERT,UPDATE,DELETE,CREATE,DROP on " + 
                myRepoDatabase + ".*  to "+ myUserName + "@" + "'" +
                myHostName + "'"+
                " identified by '" + escapeLiteral(pass) + "';";

            }
	    else
	    {
		DEBUG.log("Adding schema user with no password");
		grantCommand = 
                "GRANT SELECT,INSERT,UPDATE,DELETE,CREATE,DROP on " + 
                myRepoDatabase + ".*  to "+ myUserName + "@" + "'" +
                myHostName + "'"+ ";";

	    }
        
	    DEBUG.log("Creating database: " + myCommand);
            // Create the database if it is not exist
            theStatement.executeUpdate(myCommand);                    
            // Grant permission
	    DEBUG.log("Giving permission to user: " + myUserName);
            theStatement.executeUpdate(grantCommand);
            // flush the permission of user
	    DEBUG.log("Flushing the permission of SQL server.");
            theStatement.executeUpdate("FLUSH PRIVILEGES;");	    
            theStatement.close();	    
        }
        catch(SQLException excpt)
        { 
	    DEBUG.exception(excpt);
	    DEBUG.exit("createDBAndUser(String)");
            // Any failure of create, grant or flush is reported as PDM_SQL_SERVER_FAILED.
            throw
            new MxDBOperationFailedException (MxPersistentDataException.PDM_SQL_SERVER_FAILED);
        } 

	}
       
	MxPassword pass = null;
	try
	{
	    pass = new MxPassword();
	    // If the admin password is defined here, for example just written from adminPassword, the
	    // admin password setup below is skipped.
	    pass.getProperty("DBAdminPassword");
	}
	catch(MxUndefinedPropertyException ex)
	{
	    // set up a password for the administrator
	    MxDBProperty p = new MxDBProperty();
	    String newAdminPassword;
	    // The password that existed before this call is preferred over generating a new one.
	    if (null != oldPass)
	    {
		DEBUG.log("Use the old password");
		newAdminPassword = oldPass;
	    }
	    else
	    {
		String requireFlag = p.getProperty("PASSWD_REQUIRED");
		// Boolean(String) is true only for "true", ignoring case. Any other value, or none, leaves
		// the admin account unchanged.
		if (!(new Boolean(requireFlag)).booleanValue())
		{
		    return;
		}
		DEBUG.log("Generate administrator password");
		newAdminPassword = pass.generate();
	    }
	    // The password is changed on the server before it is stored. If the change throws, the
	    // property stays unset.
	    changeUserPassword(mySQLConnection,
		myAdminName,
		newAdminPassword);
 	    pass.addProperty("DBAdminPassword",newAdminPassword);
	    try
	    {
		// This flag tells removeDBAndUser that it may blank the admin password again on
		// unconfigure.
		p.addProperty("ADMIN_PASS_GENERATED",Boolean.TRUE.toString());
	    }
	    catch(MxDefinedPropertyException exc)
	    {
		p.modifyProperty("ADMIN_PASS_GENERATED",Boolean.TRUE.toString());
	    }
	}
	finally
	{
	    // close the SQL connection, on every way out
	    try
	    {
		mySQLConnection.close();
	    }
	    catch(SQLException ex1)
	    {
		    DEBUG.exception(ex1);
	    }
	}
	DEBUG.exit("createDBAndUser(String)");
    }
    
    /**
    * This method removes the database and schema user from the repository.
    * @exception MxConnectionException
    * @exception MxDBOperationFailedException
    */
    private static void removeDBAndUser()
	throws MxConnectionException,
		MxDBOperationFailedException
    {
	DEBUG.enter("removeDBUser");
	//create connection to the My SQL server
	Connection mySQLConnection = null;
	
	try
	{
	    // An admin connection is required. Without one nothing is revoked or dropped.
	    mySQLConnection = 
	    (new MxSQLPersistentDataManager(true)).getConnection();
	}
	catch(MxConnectionException cex)
	{
	    DEBUG.exception(cex);
	    DEBUG.exit("removeDBUser");
	    throw cex;
	}

	//get repository parameters
	DEBUG.log("Get Repository properties");
	MxSQLServer server = new MxSQLServer();
	String myRepoDatabase = server.getRepoDatabase();
	String myUserName     = server.getUserName();
	String myAdminName    = server.getAdminName();
	String myHostName     = server.getHostName();

	try
	{
        Statement theStatement = 
	    mySQLConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
	    ResultSet.CONCUR_READ_ONLY);
 
        //revoke permission
        try
        {
            // Revoke and drop each catch their own SQLException, so the drop is still tried when
            // the revoke fails.
            String myCommand =
           "REVOKE SELECT,INSERT,UPDATE,DELETE,CREATE,DROP on " +
            myRepoDatabase + ".*  from " + myUserName + "@" +
            myHostName;
	    DEBUG.log("Revoking the permission from user: " + myUserName);
            theStatement.executeUpdate(myCommand);
        }
        catch(SQLException excpt)
        {
	    DEBUG.exception(excpt);
	}
       
        //Drop the database
        try
        {
            String myCommand = 
	    "Drop DATABASE  " + myRepoDatabase + ";" ;
	    DEBUG.log("Dropping the database: " + myRepoDatabase);
            theStatement.executeUpdate(myCommand);
        }
        catch(SQLException excpt)
        {
	    DEBUG.exception(excpt);
	}

	// flush the permissions
	    DEBUG.log("Flushing the permission of SQL server.");
        theStatement.executeUpdate("FLUSH PRIVILEGES;");
	theStatement.close();
	}
	catch(SQLException ex)
	{
	    DEBUG.exception(ex);
	}
	
	MxDBProperty dbProperty;
	// Stays "false" when the flag was never stored, so the admin password is left as it is.
	String adminPasswordCreated = "false";
	dbProperty = new MxDBProperty();
	try
	{
	    adminPasswordCreated = dbProperty.getProperty("ADMIN_PASS_GENERATED");
	}
	catch(MxUndefinedPropertyException ex2)
	{
	    DEBUG.exception(ex2);
	}
	
	// If the administrator password is generated by the installer, 
	// destroy it.
	DEBUG.log("Reset the administrator password with empty");
	// Only an admin password that this class generated is reset to empty. Afterwards the flag is
	// cleared and the stored password removed.
	if((new Boolean(adminPasswordCreated)).booleanValue())
	{	
	    //set the admin password as blank
	    changeUserPassword(mySQLConnection,myAdminName,"");

	    // save the Boolean flag
	    dbProperty.modifyProperty("ADMIN_PASS_GENERATED",
		Boolean.FALSE.toString());

	    try
	    {
		MxPassword prop = new MxPassword();
		prop.removeProperty("DBAdminPassword");
	    }
	    catch(Exception ex1)
	    {
		DEBUG.exception(ex1);
	    }
	}
	// close the SQL connection
	try
	{
	    mySQLConnection.close();
	}
	catch(SQLException ex1)
	{
	    DEBUG.exception(ex1);
	}
	DEBUG.exit("removeDBUser");    
    }
    
    /**
    *This method changes database password by SQL query
    *if userName is null, change the current user password
    *Otherwise, change the userName's password
    *@param conn the SQL server connection
    *@param userName the user name, is null means to change currnet user's 
    *        password
    *@param password the new password.
    */
    private static void changeUserPassword(Connection conn, 
	String userName,
	String password)
	throws MxDBOperationFailedException
    {
	DEBUG.enter("changeUserPassword");
	Statement theStatement = null;
	try
	{
	    theStatement = 
		conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
		ResultSet.CONCUR_READ_ONLY);
	}
	catch(SQLException ex)
	{
	    DEBUG.exception(ex);
	    throw new MxDBOperationFailedException(MxPersistentDataException.PDM_SQL_SERVER_FAILED);
	}
	
	// A null userName changes the password of the user the connection is logged in as.
	if(null == userName)
	{
	    //change current user password
	    try
	    {
		String sqlChange = "SET PASSWORD=PASSWORD('" + escapeLiteral(password) + "');";
		theStatement.executeUpdate(sqlChange);
		DEBUG.log("The current user password is changed");
	    }
	    catch(SQLException ex)
	    {
		DEBUG.exception(ex);
		DEBUG.log("Change current user password failed!");
		throw new MxDBOperationFailedException(
		    MxPersistentDataException.PDM_PASSWORD_CHANGE_FAILED);
	    }
	}   
	else
	{
	    MxSQLServer server = new MxSQLServer();
	    String hostName = server.getHostName();
	    //change the password for the given user
	    try
	    {
		// The named user's password is set for the configured host and then for 'localhost'. The
		// second statement runs only if the first succeeds, and either failure throws
		// PDM_PASSWORD_CHANGE_FAILED.
		String sqlChange = 
		    "SET PASSWORD FOR " + userName + "@" + "'" + hostName + "'"
		    +" =PASSWORD('" + escapeLiteral(password) + "');";
		theStatement.executeUpdate(sqlChange);
		DEBUG.log("The password of user: "+userName+" is changed");
	    }
	    catch(SQLException ex)
	    {
		DEBUG.exception(ex);
		throw new MxDBOperationFailedException(
		    MxPersistentDataException.PDM_PASSWORD_CHANGE_FAILED);
	    }
	    
	    try
	    {
		hostName = "localhost";
		String sqlChange = 
		    "SET PASSWORD FOR " + userName + "@" + "'" + hostName + "'"
		    +" =PASSWORD('" + escapeLiteral(password) + "');";
		theStatement.executeUpdate(sqlChange);
		DEBUG.log("The password of user: "+userName+" is changed");
	    }
	    catch(SQLException ex)
	    {
		DEBUG.exception(ex);
		throw new MxDBOperationFailedException(
		    MxPersistentDataException.PDM_PASSWORD_CHANGE_FAILED);
	    }
	}
	try
	{
	   theStatement.close();
	}
	catch(SQLException ex)
	{
	    DEBUG.exception(ex);
	}
	DEBUG.exit("changeUserPassword");
    }
    
    /**
    * Escapes a value for use inside a single-quoted SQL string literal.
    */
    private static String escapeLiteral(String value)
    {
	// Null is passed through unchanged.
	if (null == value)
	{
	    return value;
	}
	// Backslashes are doubled before quotes are escaped. Otherwise the backslash added before a
	// quote would be doubled too. Example: O'Br\ becomes O\'Br\\.
	return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
    * This method changes the password of the given user.
    *
    * @exception MxConnectionException
    * @exception MxDBOperationFailedException
    *
    */
    public void changePassword(String userName,
	String oldPassword,
	String newPassword)
	throws MxDBOperationFailedException,
	    MxConnectionException
    {
	DEBUG.enter("changePassword()");
	Connection conn = null;
	String adminName = null;
	// userName is a password property key, not a database account name.
	if (userName.equals("DBAdminPassword"))
	{
	    DEBUG.log("Changing the administrator password.");
	    try
	    {
		conn = 
		    (new MxSQLPersistentDataManager(true,oldPassword)).getConnection();
		MxSQLServer server = new MxSQLServer();
		adminName = server.getAdminName();
	    }
	    catch(MxConnectionException ex)
	    {
		DEBUG.exception(ex);
		DEBUG.exit("changePassword()");
		throw ex;
	    }
	}
	else if (userName.equals("MxDBUserPassword"))
	{
	    DEBUG.log("Changing the schema user password");
	    try
	    {
		// Connects as the schema user with the old password. adminName stays null, so the
		// connected user's own password is changed.
		conn = 
		    (new MxSQLPersistentDataManager(false,oldPassword)).getConnection();
	    }
	    catch(MxConnectionException ex)
	    {
		DEBUG.exception(ex);
		DEBUG.exit("changePassword()");
		throw ex;
	    }
	}
	else
	{
	    // Unknown keys return without an error.
	    DEBUG.log("Unknow user: "+userName);
	    DEBUG.exit("changePassword()");
	    return;
	}
	
	if (null != conn)
	{    
	    try
	    {
		changeUserPassword(conn,adminName,newPassword);
		DEBUG.log("Repsoitory password is changed succeessfully!");
	    }
	    catch (MxDBOperationFailedException ex)
	    {
		DEBUG.exception(ex);
		DEBUG.exit("changePassword()");
		throw ex;
	    }
	    finally
	    {
		try
		{
		    conn.close();
		}
		catch(SQLException ex)
		{
		    DEBUG.exception(ex);
		}
	    }
	}
	DEBUG.exit("changePassword()");
    }
    
    /**
    *Removes the given name password.
    * @param name the name of the user whose password will be removed.
    * name is either DBAdminPassword or MxDBUserPassword, if not it will return.
    */
    public void removePassword(String name)
	throws MxDBOperationFailedException
    {
	DEBUG.enter("removePassword()");
	// Any other name is ignored without an error.
	if ((!name.equals("DBAdminPassword")) &&
            (!name.equals("MxDBUserPassword")))
	{
	    DEBUG.exit("removePassword()");
	    return;
	}
	
	try
	{
	    // If the schema user cannot connect, the call returns quietly. Otherwise it always ends
	    // with PDM_PASSWORD_CHANGE_FAILED.
	    new MxSQLPersistentDataManager();
	}
	catch(MxConnectionException ex)
	{
	    DEBUG.exception(ex);
	    DEBUG.exit("removePassword()");
	    return;
	}

	//not allowed to remove password
	throw
	    new MxDBOperationFailedException(MxPersistentDataException.PDM_PASSWORD_CHANGE_FAILED);

    }
    
    /**
    *Updates the repository.
    *@param operation - the operator to interpret its value
           conf - configure the repository
           setup - setup the repository
    */
    public static void configRepository(MxConfigOperator_t operation)
	throws MxConnectionException,
	    MxDBOperationFailedException,
	    IOException

    {
	configRepository(operation,null,false);
    }
        
    /**
    *Configures the repository.
    *@param operator - the operator to interpret its value
           conf - configure the repository
           update - update the repository
           setup - setup the repository
    *@param adminPassword - the password of the MySQL server's administrator
    *@param forceFlag - whether to run the postinstall script in force mode
    */
    public static void configRepository(MxConfigOperator_t operator,
	String adminPassword, boolean forceFlag)
	throws MxConnectionException,
	    MxDBOperationFailedException,
	    IOException
    {
	DEBUG.enter("configRepository(MxConfigOperator_t)");
	
	if (operator.equals(MxConfigOperator_t.OPERATOR_CONFIG) ||
	    operator.equals(MxConfigOperator_t.OPERATOR_UPDATE))
	{
	    try
	    {
		// Failures here are only logged. Schema setup below still runs.
		createDBAndUser(adminPassword,forceFlag,operator);
	    }
	    catch(Exception ex)
	    {
		DEBUG.exception(ex);
		DEBUG.log("WARNING: The repository configuration failed.");
	    }
	}
	
	String myschema = 
	    new MxDBProperty().getProperty("MX_SQL_SCHEMA");
	
	MxSetupRepository rpManager = new MxSetupRepository();
	rpManager.setupRepository(myschema,operator);
	
	DEBUG.exit("configRepository(MxConfigOperator_t)");
    }
    
    /**
    *Unconfigures the repository.
    */
    public static void unconfigRepository(MxConfigOperator_t operator)
	throws MxConnectionException,
	    MxDBOperationFailedException,
	    IOException
    {
	DEBUG.enter("configRepository(boolean)");
       	
	//unsetup the repository
	String myschema = 
	    new MxDBProperty().getProperty("MX_SQL_SCHEMA");
	
	MxSetupRepository rpManager = new MxSetupRepository();
	DEBUG.log("Unsetup the repository");
	// Schema unsetup always runs first. Database and user are removed only for the unco operator,
	// so unset leaves them in place.
	rpManager.unsetupRepository(myschema);
	
	if(operator.equals(MxConfigOperator_t.OPERATOR_UNCONFIG))
	{
	    try
	    {
		removeDBAndUser();
	    }
	    catch(Exception ex)
	    {
		DEBUG.exception(ex);
		DEBUG.log("WARNING: The repository unconfiguration failed.");
	    }
	}
	
	DEBUG.exit("configRepository(boolean)");
    }
    
    /**
     * Runs the first postinstall script found, searching CONFIG before MYSQL. A missing script is
     * not an error.
     */
    private static void postinstall(String password, boolean forceFlag)
    {
	DEBUG.enter("postinstall");
	String scriptName = "postinstall";
	File configDir = MxPathProperty.getExpandedPath("CONFIG");
	File mysqlDir = MxPathProperty.getExpandedPath("MYSQL");
	File[] dirs = {configDir,mysqlDir};
	File script = null;
	int i=0;
	for(i=0;i<dirs.length;i++)
	{
	    script = new File(dirs[i],scriptName);
	    if (script.exists())
	    {
		DEBUG.log("Get the scripts: " + script.getAbsolutePath());
		break;
	    }
	    script = null;
	}
	
	if(null == script)
	{
	    DEBUG.log("The script file doesn't exist");
	    DEBUG.exit("postinstall");
	    return;
	}
	
	// the script and its arguments, each handed on whole
	ArrayList command = new ArrayList();
	// same command with the password masked, for the trace
	String loggedCommand="";
	// execute the script associated with the repository
	try
	{
	    command.add(script.getAbsolutePath());
	    loggedCommand=script.getAbsolutePath();
	    //Add options for the postinstall script
	    if(forceFlag)
	    {
		command.add("-f");
		loggedCommand += " -f";
	    }
	    else if ((null != password) && (password.length() >0))
	    {
		command.add("-p");
		command.add(password);
		loggedCommand += " -p ********";
	    }
	    DEBUG.log(loggedCommand);
	    // Its output is discarded, so it never waits on a full pipe that nobody reads.
	    Process child = new ProcessBuilder(command).redirectErrorStream(true)
		.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	    child.waitFor();
	}
	catch(IOException ex)
	{
	    // If there is an exception while running the script, 
	    // it probably means that it has not run properly.
	    DEBUG.log("ERROR:   Unable to execute: '"+loggedCommand+"'.");
	    DEBUG.exception(ex);
	    DEBUG.exit("postinstall");
	    return;
	}
	catch(InterruptedException ex)
	{
	    // This would happen if the thread is interrupted while it is waiting 
	    // for the process to complete. Nothing to do in this case. 
	    DEBUG.exception(ex);
	    DEBUG.exit("postinstall");
	    return;
	}
	
	//If in force mode, try to remove the password in database
	if(forceFlag)
	{
	    try
	    {
		MxPassword prop = new MxPassword();
		prop.removeProperty("DBAdminPassword");
	    }
	    catch(MxUndefinedPropertyException ex)
	    {
		DEBUG.exception(ex);
	    }
	}
	DEBUG.exit("postinstall");
    }
}
