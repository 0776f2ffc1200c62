/*
 * Stores, updates, deletes and loads persistent objects in a relational database over one JDBC
 * connection kept in a field. Each add, modify, delete or read walks the object's class chain,
 * from the concrete class up through MxObject and its subclasses, and handles one table per class.
 * The table name is the category name of a new instance of that class, and rows are matched on the
 * object's key attribute. Array attributes whose elements are persistent objects go to a separate
 * table, linked by a column named after the element class's key; other supported arrays are packed
 * into one string column. The primary-row and list methods call ensureValidConnection first, which
 * reopens the connection when it is null or closed.
 */
package com.hp.mx.repositorymanager;

import com.hp.mx.object.MxGUID;
import com.hp.mx.object.MxObject;
import com.hp.mx.object.MxObjectID;
import com.hp.mx.toolmanager.filter.MxNameValueOperator;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.string.MxString;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Class used to manage storage for all persistent objects.
 */
public class MxSQLPersistentDataManager extends MxPersistentDataManager {
  /**
   * The connection shared by every query here; openRepository replaces it and
   * ensureValidConnection reopens it. Auto-commit is switched on when it opens, so each row
   * insert, update or delete commits on its own and a write spanning several tables is not one
   * transaction.
   */
  private java.sql.Connection myConnection;
  /**
   * Put in front of attribute names found in SQL_STANDARD_ATTRIBUTES before they are used as
   * column names, so an attribute named "Group" is stored in column "hpmxGroup".
   */
  private static final String SQL_PREFIX = "hpmx";
  /**
   * When a secondary object class lists this name among its persistent attributes,
   * readSecondaryObjects orders that table's rows by it. Because "Index" is also in
   * SQL_STANDARD_ATTRIBUTES, the ORDER BY column becomes "hpmxIndex".
   */
  private static final String SQL_INDEX = "Index";
  /**
   * Compared with equalsIgnoreCase in isSQLStandardAttrs, so "key" or "UNIQUE" match as well; the
   * prefixed column keeps the attribute's own casing, as in "hpmxkey".
   */
  private static final String[] SQL_STANDARD_ATTRIBUTES =
  {
    "Index", "Primary",
    "Key", "Unique", "Check", "Constraint",
    "Group"
  };
  /**
   * Name of the tracer. 
   */
  private static final String TRACER_NAME = "MxSQLPersistentDataManager";
  /**
   * Global tracer. 
   */
  private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  /**
   * Create a new <code>MxSQLPersistentDataManager</code> with
   * or without adminstrator privilege.
   *
   * @param useAdmin whether or not using administrator privilege.
   *
   * @exception MxConnectionException no repository connection.
   */
  MxSQLPersistentDataManager(boolean useAdmin)
    throws MxConnectionException {

    // The connection opens during construction, so a failed open aborts construction and the
    // caller receives the same MxConnectionException; null means the configured password is used.
    DEBUG.enter("MxSQLPersistentDataManager(boolean)");

    try {
      openRepository(useAdmin, null);
    } catch (MxConnectionException e) {
      DEBUG.exception(e);
      DEBUG.exit("MxSQLPersistentDataManager(boolean)");
      throw e;
    }
    DEBUG.exit("MxSQLPersistentDataManager(boolean)");
  }

  /**
   * Create a new <code>MxSQLPersistentDataManager</code> with the given 
   * user password. If <i>useAdmin</i> is set to true, the given 
   * password will be used as administrator password. Otherwise it 
   * will be used as the password for the repository user.
   *
   * @param useAdmin whether or not using administrator privilege.
   *
   * @param password the given password
   *
   * @exception MxConnectionException no repository connection.
   */
  MxSQLPersistentDataManager(boolean useAdmin, String password)
    throws MxConnectionException {

    // The given password replaces only the configured password of whichever account useAdmin
    // selects; the user name and database still come from the server configuration.
    DEBUG.enter("MxSQLPersistentDataManager(boolean)");

    try {
      openRepository(useAdmin, password);
    } catch (MxConnectionException e) {
      DEBUG.exception(e);
      DEBUG.exit("MxSQLPersistentDataManager(boolean)");
      throw e;
    }
    DEBUG.exit("MxSQLPersistentDataManager(boolean)");
  }

  /*
   * Call openRepository without administrator privilege.
   *
   * @exception MxConnectionException on failure to open connection
   */
  MxSQLPersistentDataManager() throws MxConnectionException {
    // Same as the boolean constructor with useAdmin false and the configured password.
    DEBUG.enter("MxSQLPersistentDataManager");

    try {
       openRepository();
    } catch (MxConnectionException e) {
      DEBUG.exception(e);
      DEBUG.exit("MxSQLPersistentDataManager");
      throw e;
    }
    DEBUG.exit("MxSQLPersistentDataManager");
  }

  /**
   * Open a JDBC connection to the repository
   * without administrator privilege.
   *
   * @exception MxConnectionException on failure to open connection
   */
  public void openRepository() throws MxConnectionException {
    // ensureValidConnection also calls this form, so any reopen connects as the schema user with
    // the configured password, even when this manager first connected as administrator or with an
    // explicit password.
    openRepository(false, null);
  }

  /**
   * Open a JDBC connection to the repository.
   *
   * @param useAdmin whether or not using administrator privilege.
   *
   * @param password the given password. If null, the password used
   *                 is configuration value.
   *
   * @exception MxConnectionException on failure to open connection
   */
  private void openRepository(boolean useAdmin, String password) 
                             throws MxConnectionException {
    // Any exception raised while connecting, including a failure in the localhost retry, is logged
    // and turned into an MxConnectionException that carries no cause.
    DEBUG.enter("openRepository(boolean)");

    try {
      // Supplies the account names, passwords, database names, JDBC driver class and JDBC URL used
      // below.
      MxSQLServer server = new MxSQLServer(); 

      // Pick the credentials and database for the chosen user
      String name = null;
      String passwd = null;
      String database = null;
      // useAdmin picks both the account and the database: the admin database for the
      // administrator, the repository database for the schema user.
      if (useAdmin) {
        DEBUG.log("Connect with administrator user");
        name = server.getAdminName();
        passwd = server.getAdminPasswd();
        database = server.getAdminDatabase();
      } else {
        DEBUG.log("Connect with DB schema user");
        name = server.getUserName();
        passwd = server.getUserPasswd();
        database = server.getRepoDatabase();
      }
      DEBUG.log("Connecting user: " + name);

     // Overwrite password.
      if (null != password) {
        // Any non-null argument replaces the configured password; a null argument leaves it.
        passwd = password;
      }

      // The configured class name is trimmed so that stray whitespace does not break
      // Class.forName. Loading the class lets the driver register with DriverManager; a class that
      // is not found throws, and the outer catch turns that into MxConnectionException.
      String jdbcDriver = server.getJDBCDriver();
      jdbcDriver = jdbcDriver.trim();

      // Load and register the JDBC driver
      Class.forName(jdbcDriver).newInstance();
      DEBUG.log("The JDBCDriver :   " + jdbcDriver);

      try {
        // Try to connect with hostname
        String jdbcString = server.getJDBCURL();
        String url = null;
        Properties props = new Properties();
        if (jdbcString.startsWith("jdbc:mysql") ||
            jdbcString.startsWith("jdbc:postgresql")) {
          url = jdbcString + "/" + database;
        } else {
          url = jdbcString;
          props.put("DatabaseName", database);
        }
        // "user" and "password" are the property keys DriverManager.getConnection reads the
        // credentials from.
        props.put("user", name);
        props.put("password", passwd);
        DEBUG.log("Connecting... " + url);
        myConnection = DriverManager.getConnection(url, props);
        DEBUG.log("Connected to " + url);

      } catch (Exception e) {
          // Any exception from the first attempt, not only a host lookup failure, leads to a
          // second attempt that builds the URL for "localhost" with the same database and
          // credentials. If this attempt also fails, the exception reaches the outer catch.
          DEBUG.log("Failed with the hostname, try default localhost");
          // Try to connect with localhost if hostname does not work.
          String jdbcString = server.getJDBCURL("localhost");
          String url = null;
          Properties props = new Properties();
          if (jdbcString.startsWith("jdbc:mysql") ||
              jdbcString.startsWith("jdbc:postgresql")) {
            url = jdbcString + "/" + database;
          } else {
            url = jdbcString;
            props.put("DatabaseName", database);
          }
          props.put("user", name);
          props.put("password", passwd);
          DEBUG.log("Connecting... " + url);
          myConnection = DriverManager.getConnection(url, props);
          DEBUG.log("Connected to " + url);
      }
      // With auto-commit on, each insertRow, updateRow, deleteRow and executeUpdate below is
      // committed at once.
      myConnection.setAutoCommit(true);
    } catch (Exception e) {
      DEBUG.exception(e);
      DEBUG.exit("openRepository(boolean)");
      throw new MxConnectionException();
    }
    DEBUG.exit("openRepository(boolean)");
  }

  /**
   * Close the JDBC connection to the repository
   */
  public void closeRepository() {
    DEBUG.enter("closeRepository");
    // The field is not cleared after closing, so a later ensureValidConnection sees a closed
    // connection and reopens it.
    if (myConnection != null) {
      closeRepository(myConnection);
    }
    DEBUG.exit("closeRepository");
  }

  /**
   * Close a specified JDBC connection to the repository.
   *
   * @param c a specified connection to be closed
   */
  void closeRepository(Connection c) {
    DEBUG.enter("closeRepository(Connection)");
    try {
       // Closing an already closed connection is skipped; an SQLException from isClosed or close
       // is only logged and does not reach the caller.
       if (c != null && !c.isClosed()) {
          c.close();
       }
    } catch (SQLException e) {
      DEBUG.exception(e);
    }
    DEBUG.exit("closeRepository(Connection)");
  }

  /**
   * Get a JDBC connection to the repository, reopening it if needed.
   *
   * @return connection back to the repository
   *
   * @exception MxConnectionException on failure to open connection
   */
  Connection getConnection() throws MxConnectionException {
       // Returns the shared connection object itself, so closing it affects every method here
       // until ensureValidConnection reopens it.
       ensureValidConnection();
       return myConnection;
  }

  /**
   * Add an object to the repository.
   *
   * @param obj the object to be added
   *
   * @exception MxDuplicateObjectException the object already exists
   *
   * @exception MxConnectionException on failure to open connection
   *
   * @exception MxServerBusyException server busy
   *
   * @exception MxDBOperationFailedException the operation not supported or
   *         database exception
   *
   * @exception MxObjectOperationFailedException attribute cannot be read
   */
  public void addObject(MxPersistentObjectIfc obj)
      throws MxDuplicateObjectException,
      MxConnectionException,
      MxServerBusyException,
      MxDBOperationFailedException,
      MxObjectOperationFailedException {

    DEBUG.enter("addObject");

    // Key name, key value and key type are worked out once and reused for every table in the class
    // chain. The value is bound as a string in lookups, while keyType decides how saveSingleValue
    // writes it into the key column.
    String keyAttrName = getKeyName(obj);
    String keyValueName = getKeyValue(obj);
    Class keyType = MxPersistentDataManager.getAttrType(keyAttrName, obj);
    Class objectClass = obj.getClass();
    try {
      // Save the primary data in the parent classes recursively
      ArrayList classList = new ArrayList();
      // Collects the class chain starting at the concrete class, which is added even before any
      // check. An ancestor is added only while it is MxObject or a subclass of it, so for C
      // extends B extends MxObject the list starts [C, B, MxObject].
      do {

            DEBUG.log("ZEGA: Getting the object with the Class type: " +
                       objectClass.toString());
         classList.add(objectClass);
         objectClass = objectClass.getSuperclass();
      } while (MxObject.class.isAssignableFrom(objectClass));
      // Walks the list backwards, so the highest ancestor's table gets its row first and the
      // concrete class's table last; for [C, B] the row goes into B's table, then into C's.
      for (int i = classList.size() - 1; i >= 0; i--) {
        Class classType = (Class) classList.get(i);
      DEBUG.log("ZEGA: Saving the object with the Class type: " +
                       classType.toString());
            addPrimaryObject(keyAttrName, keyValueName,
                              keyType, obj, classType);
      }
      // At this point objectClass is the first ancestor that is not an MxObject, not the last
      // class written.
      DEBUG.log("Added the object recusively to the Class type:" +
                 objectClass.toString());
    } catch (MxDBOperationFailedException e) {
      // Tries to undo partial inserts through deleteObject. That walk starts at the concrete class
      // and stops with MxUndefinedObjectException at the first table holding no row for the key;
      // every cleanup failure is only logged, and the original exception is rethrown. Duplicate,
      // busy and connection exceptions are not caught here and pass straight out with no cleanup.
      DEBUG.exception(e);
      DEBUG.log("Adding object failed, try to remove the added object");
      try {
          deleteObject(obj);
      } catch (Exception de) {
         DEBUG.exception(de);
      }
      throw e;
    } catch (MxObjectOperationFailedException e) {
          DEBUG.exception(e);
          DEBUG.log("Adding object failed, try to remove the added object");
          try {
            deleteObject(obj);
          } catch (Exception de) {
            DEBUG.exception(de);
          }
      throw e;
    }
    finally {
      // Runs on every exit path, so the trace exit is logged once whether the add succeeds or
      // fails.
      DEBUG.exit("addObject");
    }
  }

  /**
   * Inserts the row for one class level: checks that no row has the key, fills the columns of an
   * insert row, sends persistent-object arrays to addSecondaryObjects, writes the key column last,
   * then inserts.
   */
  private void addPrimaryObject(String keyAttrName,
                                String keyValueName,
                                Class keyType,
                                MxPersistentObjectIfc obj,
                                Class objectClass)
      throws MxDuplicateObjectException,
      MxConnectionException,
      MxServerBusyException,
      MxDBOperationFailedException,
      MxObjectOperationFailedException {

      DEBUG.enter("addPrimaryObject");
      // Instantiates objectClass through its public no-arg constructor, so a class in the chain
      // without one fails here with MxObjectOperationFailedException before any SQL runs.
      String tableName = getTableName(objectClass);
    try {
      ensureValidConnection();
    } catch (MxConnectionException e) {
      DEBUG.exception(e);
      DEBUG.exit("addPrimaryObject");
      throw e;
    }

    try {
      // Table and key column names are concatenated into the SQL text; only the key value is bound
      // as a parameter.
      String cmd = "Select * from " + tableName + " where " +
                   keyAttrName + "=?;";
      // An updatable, scrollable result set is needed because the row is inserted through
      // moveToInsertRow and insertRow instead of an INSERT statement.
      PreparedStatement st = myConnection.prepareStatement(cmd,
                          ResultSet.TYPE_SCROLL_SENSITIVE,
                          ResultSet.CONCUR_UPDATABLE);
      st.setString(1, keyValueName);
      DEBUG.log("Adding commond: " + cmd);
      ResultSet rs = st.executeQuery();

      // An existing row with the same key makes this level fail with MxDuplicateObjectException,
      // which the first catch below rethrows unchanged.
      if (rs.next()) {   // already exists
        st.close();
        throw new MxDuplicateObjectException(
         "Object already exists in the repository");
      }
      // Positions the cursor on the staging row; the update calls made by saveSingleValue and
      // saveMultipleValue fill its columns until insertRow sends it.
      rs.moveToInsertRow();

      Vector attrs = MxPersistentDataManager.getObjectAttrs(obj, objectClass);

      // Setting any existing attributes.
      if (attrs.size() > 0) {   // has persistent attrs to be added
         Enumeration e = attrs.elements();
         while (e.hasMoreElements()) {
             MxAttribute attr = (MxAttribute) e.nextElement();
             String attrName = attr.getAttrName();
             Class attrType = attr.getAttrType();
             Vector attrValues = attr.getAttrValue();

                 // For single values only the first element of attrValues is written, and a null
                 // first element leaves the column unset.
                 if (attrType.isArray() == false) {          // single value
                    DEBUG.log("Add single-valued attribute: " + attrName);
                    saveSingleValue(rs, attrName, attrValues, attrType);
                 } else {                                // multiple values
                    DEBUG.log("Add multi-valued attribute: " + attrName);
            // An empty array writes nothing: no secondary rows and no packed column value.
            if (attrValues.size() > 0) {
                      Class singleType = attrType.getComponentType();
                      // Elements that are persistent objects are stored as rows of their own
                      // table, linked through a column named after the element class's key
                      // attribute and holding this object's key value. These rows are inserted
                      // before the primary row itself.
                      if (MxPersistentObjectIfc.class.isAssignableFrom(
                              singleType)) {
                         String key = getForeignKeyName(singleType);
                   addSecondaryObjects(key, keyValueName, keyType, attrValues);
                      } else {
                    // Arrays of int, long, String or MxString are packed into one string column;
                    // other component types raise PDM_UNRECOGNIZED_ATTRIBUTE.
                    saveMultipleValue(rs, attrName, attrValues, attrType);
              }
            }
         }
         }
      }
      DEBUG.log("Adding object : " + keyValueName);
      // Writes the key column from its string form according to keyType; an int key "42" is parsed
      // and stored with updateInt. Because it is written after the attribute loop, it replaces any
      // value the loop put in the same column.
      saveSingleValue(rs, keyAttrName, keyValueName, keyType);

      // Sends the staged row; with auto-commit on it is committed immediately.
      rs.insertRow();   // Insert into the table

      rs.close();
      st.close();
    } catch (MxDuplicateObjectException e) {
      DEBUG.exception(e);
      DEBUG.exit("addPrimaryObject");
          throw e;
    } catch (MxObjectOperationFailedException e) {
      DEBUG.exception(e);
      DEBUG.exit("addPrimaryObject");
          throw e;
    } catch (java.sql.SQLException e) {
      // SQL errors are wrapped with PDM_SQL_SERVER_FAILED and keep the SQLException as cause.
      DEBUG.exception(e);
      DEBUG.exit("addPrimaryObject");
      throw new MxDBOperationFailedException(
          MxPersistentDataException.PDM_SQL_SERVER_FAILED, e);
    } catch (Exception e) {
           // Everything else lands here and is replaced by PDM_FAILED_TO_ADD_ATTR without a cause.
           // That includes MxDBOperationFailedException from an unrecognized attribute type,
           // connection or busy exceptions from addSecondaryObjects, and NumberFormatException
           // from parsing a numeric value.
           DEBUG.exception(e);
           DEBUG.exit("addPrimaryObject");
           throw new MxDBOperationFailedException(MxPersistentDataException.PDM_FAILED_TO_ADD_ATTR);
    }
    DEBUG.log("Added object " + keyValueName + " into table: " + tableName +
              " successfully");
    DEBUG.exit("addPrimaryObject");
  }

  /**
   * Modify an object to the repository.
   *
   * @param obj the object to be modified
   *
   * @exception MxUndefinedObjectException no object to be modified
   *
   * @exception MxConnectionException on failure to open the connection
   *
   * @exception MxServerBusyException server busy
   *
   * @exception MxDBOperationFailedException database exception
   *
   * @exception MxObjectOperationFailedException attribute cannot be read
   */
  public void modifyObject(MxPersistentObjectIfc obj)
      throws MxUndefinedObjectException,
      MxConnectionException,
      MxServerBusyException,
      MxDBOperationFailedException,
      MxObjectOperationFailedException {
    // Unlike addObject, updates tables from the concrete class upward. A missing row at any level
    // stops the walk with MxUndefinedObjectException, and the tables already updated keep their
    // new values.
    DEBUG.enter("modifyObject");
    String keyAttrName = getKeyName(obj);
    String keyValueName = getKeyValue(obj);
    // keyType is needed here only when persistent-object arrays are rewritten and their link
    // column has to be written.
    Class keyType = MxPersistentDataManager.getAttrType(keyAttrName, obj);

    // Recusively modify value in all the parent classes
    Class objectClass = obj.getClass();
    do {

          DEBUG.log("Modifying the object with Class: " +
                                     objectClass.toString());
      modifyPrimaryObject(keyAttrName, keyValueName, keyType, obj, objectClass);
      objectClass = objectClass.getSuperclass();
    } while (MxObject.class.isAssignableFrom(objectClass));

    DEBUG.log("Modified the object, recusive to Class: " +
                                     objectClass.toString());
    DEBUG.exit("modifyObject");
  }

  /**
   * Updates the existing row of one class level in place through an updatable result set, and
   * replaces that level's secondary rows.
   */
  private void modifyPrimaryObject(String keyAttrName,
                                   String keyValueName,
                                   Class keyType,
                                   MxPersistentObjectIfc obj,
                                          Class objectClass)
                       throws MxUndefinedObjectException,
                              MxConnectionException,
                              MxServerBusyException,
                              MxDBOperationFailedException,
                              MxObjectOperationFailedException {

      DEBUG.enter("modifyPrimaryObject");
      String tableName = getTableName(objectClass);

    try {
      ensureValidConnection();
    } catch (MxConnectionException e) {
      DEBUG.exception(e);
      DEBUG.exit("modifyPrimaryObject");
      throw e;
    }
    try {
      // Same key lookup as in the add path; the row it finds becomes the cursor row that updateRow
      // rewrites.
      String cmd = "Select * from " + tableName + " where " + keyAttrName +
                   "=?;";
      PreparedStatement st = myConnection.prepareStatement(cmd,
                            ResultSet.TYPE_SCROLL_SENSITIVE,
                            ResultSet.CONCUR_UPDATABLE);
      st.setString(1, keyValueName);
      ResultSet rs = st.executeQuery();
      if (rs.next() == false) {   // Entry does not exist. Cannot modify
          st.close();
            MxUndefinedObjectException ee =
         new MxUndefinedObjectException("No object to modify");
          DEBUG.exception(ee);
          DEBUG.exit("modifyPrimaryObject");
          throw ee;
      }

      // An empty attribute list still reaches updateRow with no columns changed.
      Vector attrs = MxPersistentDataManager.getObjectAttrs(obj, objectClass);

      // Setting any existing attributes.
      // If any persistent attrs not available, keep the same value
      if (attrs.size() > 0) {   // has persistent attrs to be modifed
        Enumeration e = attrs.elements();
        while (e.hasMoreElements()) {
           MxAttribute attr = (MxAttribute) e.nextElement();
           String attrName = attr.getAttrName();
           Class attrType = attr.getAttrType();
           Vector attrValues = attr.getAttrValue();

           if (attrType.isArray() == false) {      // single value
              DEBUG.log("Modify single-valued attribute: " + attrName);
              saveSingleValue(rs, attrName, attrValues, attrType);
           } else {        // multiple values
              DEBUG.log("Modify multi-valued attribute: " + attrName);

              // Persistent-object arrays are replaced as a whole: a non-empty array deletes all
              // linked rows and inserts the new ones, and an empty array only deletes.
              Class singleType = attrType.getComponentType();
              if (MxPersistentObjectIfc.class.isAssignableFrom(singleType)) {
                    String key = getForeignKeyName(singleType);
                    if (attrValues.size() > 0) {
                          modifySecondaryObjects(key, keyValueName,
                                                     keyType, attrValues);
                    } else { // no secondary objects, delete them
                          deleteSecondaryObjects(key, keyValueName,
                                                 singleType);
                    }
              } else {
                  // Unlike the add path there is no size check, so an empty primitive or string
                  // array still rewrites the packed column from an empty vector.
                  saveMultipleValue(rs, attrName, attrValues, attrType);
              }
            }
         }
      }

      DEBUG.log("Modifying object : " + keyValueName);
      // Writes every column changed on the cursor row in one update; columns that were not set
      // keep their stored values.
      rs.updateRow();   // update the table
      rs.close();
      st.close();
    } catch (MxUndefinedObjectException e) {
      DEBUG.exception(e);
      DEBUG.exit("modifyPrimaryObject");
      throw e;
    } catch (MxObjectOperationFailedException e) {
          DEBUG.exception(e);
          DEBUG.exit("modifyPrimaryObject");
          throw e;
    } catch (java.sql.SQLException e) {
          DEBUG.exception(e);
          DEBUG.exit("modifyPrimaryObject");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_SQL_SERVER_FAILED, e);
    } catch (Exception e) {
           // As in the add path, MxDBOperationFailedException from an unsupported type, and
           // connection or busy exceptions from the secondary-row helpers, end up here and become
           // PDM_FAILED_TO_MODIFY_OBJECT without a cause.
           DEBUG.exception(e);
          DEBUG.exit("modifyPrimaryObject");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_FAILED_TO_MODIFY_OBJECT);
    }
    DEBUG.log("Modified object: " + keyValueName + " in table: " +
                      tableName + " successfully");
    DEBUG.exit("modifyPrimaryObject");
  }

  /**
   * Delete a given object from the repository.
   *
   * @param obj the object to be deleted
   *
   * @exception MxUndefinedObjectException no object to be deleted
   *
   * @exception MxConnectionException on failure to open the connection
   *
   * @exception MxServerBusyException server busy
   *
   * @exception MxDBOperationFailedException database exception
   *
   * @exception MxObjectOperationFailedException attribute cannot be read
   */
  public void deleteObject(MxPersistentObjectIfc obj)
      throws MxUndefinedObjectException,
      MxConnectionException,
      MxServerBusyException,
      MxDBOperationFailedException,
      MxObjectOperationFailedException {
    // Deletes from the concrete class's table upward. A missing row at any level stops the walk
    // with MxUndefinedObjectException, leaving the rows in higher tables in place. No key type is
    // needed because the key is only bound as a string.
    DEBUG.enter("deleteObject");
    // Get the key name and name value
    String keyAttrName = getKeyName(obj);
    String keyValueName = getKeyValue(obj);

    // Recusively delete the object values in the table in all the parent classes
    Class objectClass = obj.getClass();
    do {

      DEBUG.log("Deleting the object with Class: " +
                objectClass.toString());
      deletePrimaryObject(keyAttrName, keyValueName, obj, objectClass);
      objectClass = objectClass.getSuperclass();
    } while (MxObject.class.isAssignableFrom(objectClass));

    DEBUG.log("Deleted the object, recusive to Class: " +
               objectClass.toString());
    DEBUG.exit("deleteObject");
  }

  /**
   * Removes the row of one class level, then removes the secondary rows linked to it for that
   * level's persistent-object arrays.
   */
  private void deletePrimaryObject(String keyAttrName,
                                   String keyValueName,
                                   MxPersistentObjectIfc obj,
                                Class objectClass)
                                throws MxUndefinedObjectException,
                                       MxConnectionException,
                                       MxServerBusyException,
                                       MxDBOperationFailedException,
                                       MxObjectOperationFailedException {

    DEBUG.enter("deletePrimaryObject");
    String tableName = getTableName(objectClass);

    try {
      ensureValidConnection();
    } catch (MxConnectionException e) {
          DEBUG.exception(e);
          DEBUG.exit("deletePrimaryObject");
          throw e;
    }
    try {
      // The row is selected through an updatable result set and removed with deleteRow instead of
      // a DELETE statement.
      String cmd = "Select * from " + tableName + " where " +
                   keyAttrName + "=?"
                   + ";";
      PreparedStatement st = myConnection.prepareStatement(cmd,
                          ResultSet.TYPE_SCROLL_SENSITIVE,
                          ResultSet.CONCUR_UPDATABLE);
      st.setString(1, keyValueName);
      ResultSet rs = st.executeQuery();
      if (rs.next() == false) {   // no found
         st.close();
         DEBUG.exit("deletePrimaryObject");
         throw new MxUndefinedObjectException("No object to be deleted.");
      }

      // Removes and commits the primary row before any secondary table is touched.
      rs.deleteRow();
      DEBUG.log("Deleting object: " + keyValueName);
      rs.close();
      st.close();

      // Delete secondary tables if exists.
      Vector attrs = MxPersistentDataManager.getObjectAttrs(obj, objectClass);
      // Secondary tables are found from each attribute's declared array type, not from its current
      // contents, so linked rows are removed even when the in-memory array is empty.
      if (attrs.size() > 0) {   // has persistent attrs
         Enumeration e = attrs.elements();
         while (e.hasMoreElements()) {
           MxAttribute attr = (MxAttribute) e.nextElement();
           Class attrType = attr.getAttrType();
           if (attrType.isArray()) { // only check array objects
             Class singleType = attrType.getComponentType();
             if (MxPersistentObjectIfc.class.isAssignableFrom(singleType)) {
                String key = getForeignKeyName(singleType);
                deleteSecondaryObjects(key, keyValueName, singleType);
             }
           }
         }
      }
    } catch (MxUndefinedObjectException e) {
          DEBUG.exception(e);
          DEBUG.exit("deletePrimaryObject");
          throw e;
    } catch (MxObjectOperationFailedException e) {
          DEBUG.exception(e);
          DEBUG.exit("deletePrimaryObject");
          throw e;
    } catch (java.sql.SQLException e) {
          DEBUG.exception(e);
          DEBUG.exit("deletePrimaryObject");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_SQL_SERVER_FAILED, e);
    } catch (Exception e) {
           // Other failures become PDM_FAILED_TO_DELETE_OBJECT without a cause; this includes
           // errors from deleteSecondaryObjects, which already wrapped them as
           // MxDBOperationFailedException.
           DEBUG.exception(e);
          DEBUG.exit("deletePrimaryObject");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_FAILED_TO_DELETE_OBJECT);
    }
    DEBUG.log("Deleted object " + keyValueName + " from table: " + tableName +
                   " successfully");
    DEBUG.exit("deletePrimaryObject");
  }

  /**
   * Read a given object values from the repository.
   *
   * @param obj the object to be read
   *
   * @exception MxUndefinedObjectException no object to be read
   *
   * @exception MxConnectionException on failure to open the connection
   *
   * @exception MxServerBusyException server busy
   *
   * @exception MxDBOperationFailedException database exception
   *
   * @exception MxObjectOperationFailedException attribute cannot be read
   */
  public void readObject(MxPersistentObjectIfc obj)
                        throws MxUndefinedObjectException,
                               MxConnectionException,
                               MxServerBusyException,
                               MxDBOperationFailedException,
                               MxObjectOperationFailedException {
    // Reads using the key value already set on obj.
    DEBUG.enter("readObject(obj)");
    readObject(obj, getKeyValue(obj));
    DEBUG.exit("readObject(obj)");
  }

  /**
   * Takes the key value apart from obj so that getObjectList and getFilterObject can pass a key
   * they read from the table. The attributes of every level of the class chain are set on the same
   * obj.
   */
  private void readObject(MxPersistentObjectIfc obj, String keyValueName)
                         throws MxUndefinedObjectException,
                              MxConnectionException,
                              MxServerBusyException,
                              MxDBOperationFailedException,
                              MxObjectOperationFailedException {
    DEBUG.enter("readObject(obj)");
    String keyAttrName = getKeyName(obj);

   // Recusively read object values from the table in all the parent classes
   Class objectClass = obj.getClass();
   // Walks from the concrete class upward; a missing row at any level stops with
   // MxUndefinedObjectException carrying the key value as its message, after the lower levels have
   // already been copied into obj.
   do {
     DEBUG.log("Read the object with Class: " + objectClass.toString());
     readPrimaryObject(keyAttrName, keyValueName, obj, objectClass);
   objectClass = objectClass.getSuperclass();
   } while (MxObject.class.isAssignableFrom(objectClass));

   DEBUG.log("Read object, recusive to Class: " + objectClass.toString());
   DEBUG.exit("readObject(obj)");
  }

  /**
   * Copies one class level's columns into obj, using a plain read-only statement because the row
   * is never changed.
   */
  private void readPrimaryObject(String keyAttrName,
                                 String keyValueName,
                                 MxPersistentObjectIfc obj,
                                 Class objectClass)
                                 throws MxUndefinedObjectException,
                                       MxConnectionException,
                                       MxServerBusyException,
                                       MxDBOperationFailedException,
                                       MxObjectOperationFailedException {
    DEBUG.enter("readPrimaryObject");
    String tableName = getTableName(objectClass);

    try {
      ensureValidConnection();
    } catch (MxConnectionException e) {
          DEBUG.exception(e);
          DEBUG.exit("readPrimaryObject");
          throw e;
    }
    try {
      PreparedStatement st = myConnection.prepareStatement(
                                     "Select * from " + tableName + " where " +
                                     keyAttrName + "=?;");
      st.setString(1, keyValueName);
      ResultSet rs = st.executeQuery();
      // A missing row is rethrown unchanged by the MxUndefinedObjectException catch below.
      if (rs.next() == false) {   // no object found
        st.close();
        MxUndefinedObjectException ee = new MxUndefinedObjectException(
                           keyValueName);
      DEBUG.exception(ee);
        DEBUG.exit("readPrimaryObject");
        throw ee;
      }
      Vector attrs = MxPersistentDataManager.getObjectAttrs(obj, objectClass);

      // Setting any existing attributes.
      if (attrs.size() > 0) {   // has persistent attrs to be read
        Enumeration e = attrs.elements();
        while (e.hasMoreElements()) {
           MxAttribute attr = (MxAttribute) e.nextElement();
           String attrName = attr.getAttrName();
           Class attrType = attr.getAttrType();
           Vector attrValues = attr.getAttrValue();

           if (attrType.isArray() == false) {      // single value
              DEBUG.log("Read single-valued attribute: " + attrName);

              // Converts the column by the attribute's type in getObjectValueFromSQL and stores
              // the result even when it is null.
              MxPersistentDataManager.setAttrValue(attrName,
                                              getObjectValueFromSQL(
                                              rs, attrName, attrType), obj);
           } else {
              DEBUG.log("Read multi-valued attribute: " + attrName);
              // multiple values

              Object arrayObj = null;
              Class singleType = attrType.getComponentType();
              // Elements that are persistent objects come from their own table as a typed array
              // holding every row linked to this key.
              if (MxPersistentObjectIfc.class.isAssignableFrom(singleType)) {
                      String key = getForeignKeyName(singleType);
                      Object objArray = readSecondaryObjects
                                   (key, keyValueName, singleType);
                   MxPersistentDataManager.setAttrValue(attrName, objArray, obj);
              } else if (int.class == singleType) {// array of integers
                        // Packed int and long arrays are parsed back from the string column by
                        // MxVectorString.
                        Object vals = MxVectorString.stringToIntArray(
                                 rs.getString(attrName));
                     MxPersistentDataManager.setAttrValue(attrName, vals, obj);
              } else if (long.class == singleType) {// array of longs
                        Object vals = MxVectorString.stringToLongArray(
                                 rs.getString(attrName));
                     MxPersistentDataManager.setAttrValue(attrName, vals, obj);
              } else if (String.class == singleType) {// array of string
                        // A NULL column leaves the attribute untouched.
                        String s = rs.getString(attrName);
                        if (s != null) {
                           String[] vals = MxVectorString.stringToStrArray(s);
                           int length = 0;
                           // If parsing yields null, arrayObj stays null and setAttrValue receives
                           // null.
                           if (null == vals) {
                             length = 0;
                           } else {
                             length = vals.length;
                             arrayObj = Array.newInstance(singleType, length);
                           }
                           // Copies into an array created with singleType as its component type,
                           // so the attribute receives a String[] rather than an Object[].
                           for (int j = 0; j < length; j++) {
                              Array.set(arrayObj, j, vals[j]);
                           }
                           MxPersistentDataManager.setAttrValue(attrName,
                                                                arrayObj, obj);
                        }
              } else if (MxString.class.isAssignableFrom(singleType)) {
                        // array of MxString
                        String s = rs.getString(attrName);
                        if (s != null) {
                           String[] vals = MxVectorString.stringToStrArray(s);
                           int length = 0;
                           if (null == vals) {
                             length = 0;
                           } else {
                             length = vals.length;
                             arrayObj = Array.newInstance(singleType, length);
                           }
                           for (int j = 0; j < length; j++) {
                  // Each MxString element is built through a public constructor taking a String; a
                  // missing constructor throws NoSuchMethodException, which the final catch wraps
                  // as PDM_UNEXPECTED_ERROR.
                  Constructor ctor = singleType.getConstructor(
                                 new Class[] {String.class});
                                // If one element's constructor fails, the error is only logged and
                                // that slot stays null, so the array keeps its full length.
                                try {
                                 Array.set(arrayObj, j, ctor.newInstance(
                                 new Object[] {vals[j]}));
                    } catch (InvocationTargetException ex) {
                        DEBUG.log("Member " + vals[j] +
                                                  " Could not be included in group.");
                           }
                           }
                           MxPersistentDataManager.setAttrValue(attrName,
                                                                arrayObj, obj);
                        }
              } else {
                 // Other component types, such as boolean arrays, are rejected; the final catch
                 // rewraps this exception as PDM_UNEXPECTED_ERROR with it as the cause.
                 throw new MxDBOperationFailedException(
                     MxPersistentDataException.PDM_UNRECOGNIZED_ATTRIBUTE);
              }
            }
        }
      }
      rs.close();
      st.close();
    } catch (java.sql.SQLException e) {
            DEBUG.exception(e);
            DEBUG.exit("readPrimaryObject");
            throw  new MxDBOperationFailedException(
                MxPersistentDataException.PDM_SQL_SERVER_FAILED, e);
    } catch (MxObjectOperationFailedException e) {
          DEBUG.exception(e);
          DEBUG.exit("readPrimaryObject");
          throw e;
    } catch (MxUndefinedObjectException e) {
            DEBUG.exception(e);
            DEBUG.exit("readPrimaryObject");
            throw e;
    }
    catch (Exception e) {
           DEBUG.exception(e);
          DEBUG.exit("readPrimaryObject");
          throw new MxDBOperationFailedException(MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    DEBUG.log("Read object " + keyValueName + " from table: " + tableName +
                   " successfully");
    DEBUG.exit("readPrimaryObject");
  }

  /**
   * Return a list of object names from the repository.
   *
   * @param obj the object used to get the list of the object names.
   *
   * @exception MxUndefinedObjectException no object found in the repository
   *
   * @exception MxConnectionException on failure to open the connection
   *
   * @exception MxServerBusyException server busy
   *
   * @exception MxDBOperationFailedException databse exception
   *
   * @exception MxObjectOperationFailedException attribute cannot be read
   */
  public String[] listObjects(MxPersistentObjectIfc obj)
      throws MxUndefinedObjectException,
      MxConnectionException,
      MxServerBusyException,
      MxDBOperationFailedException,
      MxObjectOperationFailedException {
    DEBUG.enter("listObjects");
    // Uses only the concrete class's table, not the tables of its ancestors.
    String tableName = getTableName(obj.getClass());
    String keyAttrName = getKeyName(obj);
    Class keyType = MxPersistentDataManager.getAttrType(keyAttrName, obj);

    try {
      ensureValidConnection();
    } catch (MxConnectionException e) {
          DEBUG.exception(e);
          DEBUG.exit("listObjects");
          throw e;
    }
    Vector objectNames = new Vector();
    try {
      Statement st = myConnection.createStatement(
                 ResultSet.TYPE_SCROLL_INSENSITIVE,
                 ResultSet.CONCUR_READ_ONLY);
      // Selects every key in the table with no filter.
      ResultSet rs = st.executeQuery("Select " + keyAttrName +
                                     " from " + tableName + ";");

      Object keyObj = null;

      while (rs.next()) {
        // Keys are converted by keyType and then turned into text, so an int key 7 is listed as
        // "7".
        keyObj = getObjectValueFromSQL(rs, keyAttrName, keyType);
        objectNames.add(keyObj.toString());
              DEBUG.log("\t\t Key Value: " + keyObj);
      }
      rs.close();
      st.close();

    } catch (Exception e) {
          // Every failure, SQL errors included, is reported as PDM_UNEXPECTED_ERROR with the cause
          // kept.
          DEBUG.exception(e);
          DEBUG.exit("listObjects");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    // An empty table gives a zero-length array, not an exception.
    String[] list = new String[objectNames.size()];
    objectNames.copyInto(list);
    DEBUG.exit("listObjects");
    return list;
  }

  /**
   * Builds a WHERE clause from filters: entries of the outer list are joined with OR, and the
   * name/value pairs inside each entry with AND. For [[a=1, b=2], [c=3]] the clause is " where (a
   * = ? AND b = ?) OR (c = ?)" with "1", "2", "3" bound in that order. Each matching key is then
   * loaded into a new instance through readObject.
   */
  public List getFilterObject(MxPersistentObjectIfc obj, List filters) 
      throws MxUndefinedObjectException,
          MxConnectionException,
          MxServerBusyException,
          MxDBOperationFailedException,
          MxObjectOperationFailedException {

    DEBUG.enter("getFilterObject");
    String tableName = getTableName(obj.getClass());
    String keyAttrName = getKeyName(obj);
    Class keyType = MxPersistentDataManager.getAttrType(keyAttrName, obj);

    try {
       ensureValidConnection();
    } catch (MxConnectionException e) {
          DEBUG.exception(e);
          DEBUG.exit("getFilterObject");
          throw e;
    }

    ArrayList keyValueList = new ArrayList();
    ArrayList filterValues = new ArrayList();

    String whereClause = null;
    // A null filter list leaves the clause empty, so every row of the concrete class's table
    // matches; null inner lists are skipped.
    if (filters != null) {
      Class objectClass = obj.getClass();
      Iterator it = filters.iterator();
      while (it.hasNext()) {
          List nvos = (List) it.next();
          if (nvos != null) {
             String conditions = null;
             Iterator itr = nvos.iterator();
             while (itr.hasNext()) {
            MxNameValueOperator nvo = (MxNameValueOperator) itr.next();
            // Pairs naming an attribute that is not persistent on the concrete class are dropped,
            // and so are their values, which keeps the ? markers and filterValues in step.
            if ( MxPersistentDataManager.isPersistentAttr(nvo.getName(),
                                                           objectClass)) {
                   if (null == conditions) {
                 conditions = nvo.getName() + " = ?";
                  } else {
                 conditions = conditions + " AND " +
                              nvo.getName() + " = ?";
                  }
                   filterValues.add(String.valueOf(nvo.getValue()));
               }
             }
             if (null == whereClause) {
                whereClause = " where (" + conditions + ")";
           } else {
                whereClause = whereClause + " OR " + "(" + conditions + ")";
           }
          }
      }
    }
    if (null == whereClause) {
       whereClause = "";
    }
    try {
      PreparedStatement st = myConnection.prepareStatement("Select " +
                 keyAttrName + " from " + tableName + whereClause + ";",
                 ResultSet.TYPE_SCROLL_INSENSITIVE,
                 ResultSet.CONCUR_READ_ONLY);
      // Binds the values as strings in the order they were collected, which matches the order of
      // the ? markers in the clause.
      for (int k = 0; k < filterValues.size(); k++) {
        st.setString(k + 1, (String) filterValues.get(k));
      }
      ResultSet rs = st.executeQuery();
      Object keyValObj = null;
      while (rs.next()) {
          keyValObj = getObjectValueFromSQL(rs, keyAttrName, keyType);
          keyValueList.add(keyValObj);
          DEBUG.log("\t\t Key Name: " +  keyValObj);
      }
      rs.close();
      st.close();

    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("getFilterObject");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }

    ArrayList objectList = new ArrayList();
    try {
       // Needs a public no-arg constructor on the concrete class; each result is a new object with
       // only its key set before readObject fills it.
       Constructor ctor = obj.getClass().getConstructor(new Class[] {});
       for (int i = 0; i < keyValueList.size(); i++) {
           MxObject resultObj = (MxObject) ctor.newInstance(new Object[] {});
           Object keyName = keyValueList.get(i);
           MxPersistentDataManager.setAttrValue(keyAttrName, keyName, resultObj);
           // Runs one more query per table in the class chain for each result; a key that has no
           // row in an ancestor table fails the whole call with MxUndefinedObjectException.
           readObject(resultObj, keyName.toString());
           objectList.add(resultObj);
       }
    } catch (MxObjectOperationFailedException e) {
          DEBUG.exception(e);
          DEBUG.exit("getFilterObject");
          throw e;
    } catch (MxUndefinedObjectException e) {
            DEBUG.exception(e);
            DEBUG.exit("getFilterObject");
            throw e;
    } catch (Exception e) {
            DEBUG.exception(e);
          DEBUG.exit("getFilterObject");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    DEBUG.exit("getFilterObject");
    return objectList;
  }

  /**
   * Return a list of MxObjects from the repository.
   *
   * @param obj the object used to get the list of the object names.
   *
   * @exception MxUndefinedObjectException no object found in the repository
   *
   * @exception MxConnectionException on failure to open the connection
   *
   * @exception MxServerBusyException server busy
   *
   * @exception MxDBOperationFailedException databse exception
   *
   * @exception MxObjectOperationFailedException attribute cannot be read
   */
  public List getObjectList(MxPersistentObjectIfc obj) 
      throws MxUndefinedObjectException,
          MxConnectionException,
          MxServerBusyException,
          MxDBOperationFailedException,
          MxObjectOperationFailedException {
    DEBUG.enter("getObjectList");
    // Same steps as getFilterObject with no filter: list every key in the concrete class's table,
    // then load one new object for each key.
    String tableName = getTableName(obj.getClass());
    String keyAttrName = getKeyName(obj);
    Class keyType = MxPersistentDataManager.getAttrType(keyAttrName, obj);

    try {
      ensureValidConnection();
    } catch (MxConnectionException e) {
          DEBUG.exception(e);
          DEBUG.exit("getObjectList");
          throw e;
    }
    ArrayList keyValueList = new ArrayList();
    try {
      Statement st = myConnection.createStatement(
                 ResultSet.TYPE_SCROLL_INSENSITIVE,
                 ResultSet.CONCUR_READ_ONLY);
      // Only the key column is read here; the attribute values come from the readObject calls
      // below.
      ResultSet rs = st.executeQuery("Select " + keyAttrName +
                               " from " + tableName + ";");
      Object keyValObj = null;
      while (rs.next()) {
          keyValObj = getObjectValueFromSQL(rs, keyAttrName, keyType);
          keyValueList.add(keyValObj);
      }
      rs.close();
      st.close();

    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("getObjectList");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    ArrayList objectList = new ArrayList();
    try {
       Constructor ctor = obj.getClass().getConstructor(new Class[] {});
       for (int i = 0; i < keyValueList.size(); i++) {
           MxObject resultObj = (MxObject) ctor.newInstance(new Object[] {});
           Object keyObject = keyValueList.get(i);
           MxPersistentDataManager.setAttrValue(keyAttrName,
                                                         keyObject, resultObj);
           // The key is passed as text, so non-string keys depend on toString giving back the
           // stored form.
           readObject(resultObj, keyObject.toString());
           objectList.add(resultObj);
       }
    } catch (MxObjectOperationFailedException e) {
          DEBUG.exception(e);
          DEBUG.exit("getObjectList");
          throw e;
    } catch (MxUndefinedObjectException e) {
            DEBUG.exception(e);
            DEBUG.exit("getObjectList");
            throw e;
    } catch (Exception e) {
            DEBUG.exception(e);
          DEBUG.exit("getObjectList");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    DEBUG.exit("getObjectList");
    return objectList;
  }

  /**
   * Reopens the shared connection when it is null or closed, before any query runs.
   */
  private void ensureValidConnection() throws MxConnectionException {
    DEBUG.enter("ensureValidConnection");

    try {
      // If the null/closed check or the first reopen throws, openRepository is tried once more; a
      // failure of that second try is logged and rethrown as MxConnectionException.
      try {
         if (null == myConnection) {
             openRepository();
         } else {
          if (myConnection.isClosed()) {
                openRepository();
          }
         }
      } catch(Exception e) {
         // retry once if the first attempt failed
         openRepository();
      }
    } catch(MxConnectionException e) {
          DEBUG.exception(e);
          DEBUG.exit("ensureValidConnection");
          throw e;
    }
    DEBUG.exit("ensureValidConnection");
  }

  /**
   * Gets a class's table name by creating an instance through its public no-arg constructor and
   * asking for its category name. A missing constructor, an abstract class or a class that is not
   * MxPersistentObjectIfc is wrapped as MxObjectOperationFailedException.
   */
  private String getTableName(Class classType)
                              throws MxObjectOperationFailedException {
    DEBUG.enter("getTableName");
    MxPersistentObjectIfc obj = null;
    String tname = null;
    String dbname = null;
    try {
      Constructor ctor = classType.getConstructor(new Class[] {});

      obj = (MxPersistentObjectIfc) ctor.newInstance(new Object[] {});
      tname = obj.getCategoryName();
      dbname = obj.getApplicationName();
    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("getTableName");
          throw new MxObjectOperationFailedException(e);
    }
    DEBUG.log("Get table name: " + tname);
    DEBUG.exit("getTableName");
    return tname;
  }

  /**
   * Same instantiation pattern as getTableName, returning the instance's application name.
   */
  private String getDatabaseName(Class classType)
                                 throws MxObjectOperationFailedException {
    DEBUG.enter("getDatabaseName");
    MxPersistentObjectIfc obj = null;
    String dbname = null;
    try {
      Constructor ctor = classType.getConstructor(new Class[] {});

      obj = (MxPersistentObjectIfc) ctor.newInstance(new Object[] {});
      dbname = obj.getApplicationName();
    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("getDatabaseName");
          throw new MxObjectOperationFailedException(e);
    }
    DEBUG.log("Get Database name: " + dbname);
    DEBUG.exit("getDatabaseName");
    return dbname;
  }

  /**
   * Inserts one row per non-null element into the elements' table, writing the owner's key into
   * the link column of each row.
   */
  private void addSecondaryObjects(String keyName,
                                   String keyValue,
                                   Class keyType,
                                   Vector objects)
                                   throws MxConnectionException,
                                          MxServerBusyException,
                                          MxDBOperationFailedException,
                                          MxObjectOperationFailedException {
    DEBUG.enter("addSecondaryObjects");
    String tableName = null;
    try {
      if (objects.size() <= 0) {     // no one belongs to this
         DEBUG.log("No secondary object to be added!");
         DEBUG.exit("addSecondaryObjects");
         return;
      }
      // The class of the first element decides the table for all elements; a null first element
      // makes getClass throw, which is wrapped as MxObjectOperationFailedException.
      MxPersistentObjectIfc obj = (MxPersistentObjectIfc) objects.
                                firstElement();
      tableName = getTableName(obj.getClass());
    } catch (Exception e) {
          MxObjectOperationFailedException ee =
                                         new MxObjectOperationFailedException(e);
          DEBUG.exception(ee);
          DEBUG.exit("addSecondaryObjects");
          throw ee;
    }
    PreparedStatement st = null;
    ResultSet rs = null;
    try {
    // The lookup by link value is needed only to get an updatable result set that allows
    // moveToInsertRow; the rows it returns are not used.
    String cmd = "Select * from " + tableName + " where " +
                     keyName + "=?;";
      st = myConnection.prepareStatement(cmd, ResultSet.TYPE_SCROLL_SENSITIVE,
                                        ResultSet.CONCUR_UPDATABLE);
      st.setString(1, keyValue);
      rs = st.executeQuery();
    } catch (SQLException e) {
           DEBUG.exception(e);
           DEBUG.exit("addSecondaryObjects");
           throw new MxDBOperationFailedException(
               MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }

    Enumeration e = objects.elements();
    while (e.hasMoreElements()) {
      MxPersistentObjectIfc obj = (MxPersistentObjectIfc) e.nextElement();
      // Null elements are skipped, so they take up no row.
      if (obj == null) {    // skip null entries
          continue;
      }
      try {
    Vector attrs = MxPersistentDataManager.getObjectAttrs(obj,
                                                              obj.getClass());
      // Each element gets a new staging row, filled and inserted before the next element.
      rs.moveToInsertRow();
      if (attrs.size() > 0) {   // has persistent attrs
           Enumeration en = attrs.elements();
           while (en.hasMoreElements()) {
             MxAttribute attr = (MxAttribute) en.nextElement();
             String attrName = attr.getAttrName();
             Class attrType = attr.getAttrType();
             Vector attrValues = attr.getAttrValue();

             // Attributes with no values are left unset; array attributes inside a secondary
             // object are rejected with PDM_UNRECOGNIZED_ARRAY_ATTRIBUTE.
             if (attrValues.size() > 0) {
                 if (attrType.isArray() == false) {      // single value
                    DEBUG.log("Add secondary object, attribute: " + attrName);
                    saveSingleValue(rs, attrName, attrValues, attrType);
                 } else {
                    throw new MxDBOperationFailedException(
                        MxPersistentDataException.PDM_UNRECOGNIZED_ARRAY_ATTRIBUTE);
                 }
              }
           }
      }
      // put foreign key back
      saveSingleValue(rs, keyName, keyValue, keyType);
      // The link column is written after the element's own attributes, so it replaces any value
      // the element held in that column. Each row commits at once, so a failure partway leaves the
      // rows of earlier elements in place.
      rs.insertRow();
     } catch (MxDBOperationFailedException ee) {
           DEBUG.exception(ee);
           DEBUG.exit("addSecondaryObjects");
           throw ee;
     } catch (MxObjectOperationFailedException ee) {
           DEBUG.exception(ee);
           DEBUG.exit("addSecondaryObjects");
           throw ee;
    } catch (Exception ee) {
      DEBUG.exception(ee);
      DEBUG.exit("addSecondaryObjects");
      throw new MxDBOperationFailedException(
          MxPersistentDataException.PDM_FAILED_TO_ADD_ATTR);
     }
    }

    // Close errors are only logged, since all rows are already inserted.
    try {
       rs.close();
       st.close();
    } catch (java.sql.SQLException ee) {
       DEBUG.exception(ee);
    }
    DEBUG.exit("addSecondaryObjects");
  }

  /**
   * Removes every row of classType's table whose link column equals keyValue with one DELETE;
   * finding zero rows is not an error.
   */
  private void deleteSecondaryObjects(String keyName,
                                      String keyValue,
                                      Class classType)
                                      throws MxConnectionException,
                                             MxServerBusyException,
                                             MxDBOperationFailedException {

    DEBUG.enter("deleteSecondaryObjects");
    String tableName = null;
    try {
      // Instantiating the class first means a class without a public no-arg constructor fails
      // before any SQL runs.
      Constructor ctor = classType.getConstructor(new Class[] {});
      MxPersistentObjectIfc obj = (MxPersistentObjectIfc)
                                   ctor.newInstance(new Object[] {});
      if (obj != null) {
            tableName = getTableName(classType);

            String cmd = "Delete from " + tableName + " where " +
                     keyName + "=?;";
        PreparedStatement st = myConnection.prepareStatement(cmd,
                                  ResultSet.TYPE_SCROLL_SENSITIVE,
                                  ResultSet.CONCUR_UPDATABLE);
            st.setString(1, keyValue);
            DEBUG.log(cmd);
            st.executeUpdate();
            DEBUG.log("Deleted secondary object: " + keyValue +
                                " from table: " + tableName);
        st.close();
      }
    } catch (Exception e) {
           // Every failure, including a MxObjectOperationFailedException from getTableName, is
           // reported as PDM_UNEXPECTED_ERROR with the cause kept.
           DEBUG.exception(e);
           DEBUG.exit("deleteSecondaryObjects");
           throw new MxDBOperationFailedException(
               MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    DEBUG.exit("deleteSecondaryObjects");
  }

  private void modifySecondaryObjects(String keyName,
                                      String keyValue,
                                      Class keyType,
                                      Vector objects)
                        throws MxConnectionException,
                               MxServerBusyException,
                               MxDBOperationFailedException,
                               MxObjectOperationFailedException {
    // Replaces the linked rows: deletes all rows carrying this key in the table of the first
    // element's class, then inserts the given objects. An empty vector changes nothing here;
    // modifyPrimaryObject handles that case itself.
    DEBUG.enter("modifySecondaryObjects");
    if (objects.size() > 0) {   // has persistent secondary objects
      deleteSecondaryObjects(keyName, keyValue, objects.firstElement().
                             getClass());
      addSecondaryObjects(keyName, keyValue, keyType, objects);
    }
    DEBUG.exit("modifySecondaryObjects");
  }

  private Object readSecondaryObjects(String keyName,
                                      String keyValue,
                                      Class classType)
                          throws MxConnectionException,
                                 MxServerBusyException,
                                 MxDBOperationFailedException,
                                 MxObjectOperationFailedException {
    // Loads every row linked to keyValue into a new array whose component type is classType.
    DEBUG.enter("readSecondaryObjects");
    Constructor ctor = null;
    String tableName = null;
    boolean hasIndex = false;
    try {
      ctor = classType.getConstructor(new Class[] {});
      MxPersistentObjectIfc mobj =
                      (MxPersistentObjectIfc)ctor.newInstance(new Object[] {});
      tableName = getTableName(classType);
      String[] pAttrs = mobj.getPersistentAttrs();

      // Looks for an attribute named "Index" in any letter case among the class's persistent
      // attributes.
      for (int j = 0; j < pAttrs.length; j++) {
             if ((pAttrs[j]).equalsIgnoreCase(SQL_INDEX)) {
               hasIndex = true;
             }
      }
    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("readSecondaryObjects");
      throw new MxDBOperationFailedException(MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    try {
      ResultSet rs = null;

      String cmd = null;
      // With an Index attribute the rows come back sorted by "hpmxIndex"; without it no ORDER BY
      // is given and the database decides the order.
      if (hasIndex == true) {
    String index = SQL_INDEX;
        if (isSQLStandardAttrs(SQL_INDEX) == true) {
      index = SQL_PREFIX + index;
    }
        cmd = "Select * from " + tableName + " where " + keyName + "=?" +
                   " order by " + index + ";";
      } else {
           cmd = "Select * from " + tableName + " where " + keyName + "=?" +
                      ";";
      }
      PreparedStatement st = myConnection.prepareStatement(cmd,
          ResultSet.TYPE_SCROLL_SENSITIVE,
          ResultSet.CONCUR_READ_ONLY);
      st.setString(1, keyValue);
      rs = st.executeQuery();

      ArrayList tempObjArrayList = new ArrayList();

    // A new instance is filled for each row. Array attributes are not supported in secondary
    // objects and raise PDM_UNRECOGNIZED_ARRAY_ATTRIBUTE.
    while (rs.next()) {
          MxPersistentObjectIfc obj = (MxPersistentObjectIfc) ctor.newInstance(
              new Object[] {});
          Vector attrs = MxPersistentDataManager.getObjectAttrs(obj, obj.getClass());
          if (attrs.size() > 0) {   // has persistent attrs
            Enumeration e = attrs.elements();
            while (e.hasMoreElements()) {
              MxAttribute attr = (MxAttribute) e.nextElement();
              String attrName = attr.getAttrName();
              Class attrType = attr.getAttrType();
          Vector attrVals = attr.getAttrValue();

              if (attrType.isArray() == false) {    // single value
                 MxPersistentDataManager.setAttrValue(attrName,
                                                      getObjectValueFromSQL(
                                                      rs, attrName, attrType), obj);
              } else {
                       throw new MxDBOperationFailedException(
                           MxPersistentDataException.PDM_UNRECOGNIZED_ARRAY_ATTRIBUTE);
            }
          }
        }
          tempObjArrayList.add(obj);   // save
    }
       // copy to array
       int cnt = tempObjArrayList.size();
       // Copies into an array of classType, so the owner's attribute receives an array of the
       // element class; zero rows give a zero-length array.
       Object arrayObjs = Array.newInstance(classType, cnt);
       for (int k = 0; k < cnt; k++) {   // copy objects
          Array.set(arrayObjs, k, tempObjArrayList.get(k));
       }

    rs.close();
    st.close();
    	   return arrayObjs;

    } catch (MxDBOperationFailedException e) {
           // MxDBOperationFailedException, such as the unrecognized array attribute, passes
           // through unchanged.
           DEBUG.exception(e);
           DEBUG.exit("readSecondaryObjects");
           throw e;
    } catch (Exception e) {
           // Other failures become PDM_FAILED_TO_READ_ATTR without a cause.
           DEBUG.exception(e);
          DEBUG.exit("readSecondaryObjects");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_FAILED_TO_READ_ATTR);
    }
  }

  /**
   * Packs an array attribute into one string column of the cursor row.
   */
  private void saveMultipleValue(ResultSet rs, String attrName,
                                 Vector attrValues, Class attrType)
                                 throws MxDBOperationFailedException,
                                        java.sql.SQLException {

    DEBUG.enter("saveMultiplyleValue");
    try {
          // Maps SQL-word attribute names to their prefixed column names.
          if (isSQLStandardAttrs(attrName) == true) {
             attrName = SQL_PREFIX + attrName;
          }
    } catch (Exception e) {
           DEBUG.exit("saveMultiplyleValue");
           throw new MxDBOperationFailedException(
               MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }

    // Accepts int, long, String and MxString subclasses as component types;
    // MxVectorString.vectorToString produces the packed text that readPrimaryObject parses back
    // with the matching stringTo method.
    Class singleType = attrType.getComponentType();
    if ((int.class == singleType) || (long.class == singleType) ||
        (String.class == singleType) ||
        MxString.class.isAssignableFrom(singleType)) {
        rs.updateString(attrName, MxVectorString.vectorToString(singleType,
                                                        attrValues));
    } else {
       MxDBOperationFailedException ee =
        new MxDBOperationFailedException(MxPersistentDataException.PDM_UNRECOGNIZED_ATTRIBUTE);
          DEBUG.exception(ee);
          DEBUG.exit("saveMultiplyleValue");
       throw ee;
    }
    DEBUG.exit("saveMultiplyleValue");
  }

  /**
   * Writes one value, given as a string, into the cursor row by converting it according to
   * attrType.
   */
  private void saveSingleValue(ResultSet rs, String attrName,
                               String attrValue, Class attrType)
                               throws MxDBOperationFailedException,
                                      java.sql.SQLException {

    DEBUG.enter("saveSingleValue(String)");
    try {
          if (isSQLStandardAttrs(attrName) == true) {
            attrName = SQL_PREFIX + attrName;
          }
    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("saveSingleValue(String)");
      throw new MxDBOperationFailedException(MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    // Numeric types are parsed from the text; "12" becomes updateInt 12, and non-numeric text
    // throws NumberFormatException to the caller.
    if (int.class == attrType) {
        Integer x = new Integer(attrValue);
        DEBUG.log("Save int attribute: " + attrName);
        rs.updateInt(attrName, x.intValue());
    } else if (long.class == attrType) {
        Long x = new Long(attrValue);
        DEBUG.log("Save long attribute: " + attrName);
        rs.updateLong(attrName, x.longValue());
    } else if (String.class == attrType) {
        DEBUG.log("Save String attribute: " + attrName);
        rs.updateString(attrName, attrValue);
    } else if (MxString.class.isAssignableFrom(attrType)) {
        DEBUG.log("Save String attribute: " + attrName);
        rs.updateString(attrName, attrValue);
    } else if (MxGUID.class.isAssignableFrom(attrType)) {
        DEBUG.log("Save String attribute: " + attrName);
        rs.updateString(attrName, attrValue);
    } else if (MxObjectID.class.isAssignableFrom(attrType)) {
        DEBUG.log("Save MxObjectID attribute: " + attrName);
        rs.updateString(attrName, attrValue);
    } else if (boolean.class == attrType) {
        DEBUG.log("Save Boolean attribute: " + attrName);
        // Booleans are stored as text, so true is stored as "true"; getObjectValueFromSQL reads
        // that back with new Boolean, which accepts "true" in any letter case.
        rs.updateString(attrName, attrValue.toString());
    } else {
       // Types not listed above, such as double, raise PDM_UNRECOGNIZED_ATTRIBUTE.
       MxDBOperationFailedException ee =
        new MxDBOperationFailedException(MxPersistentDataException.PDM_UNRECOGNIZED_ATTRIBUTE);
          DEBUG.exception(ee);
          DEBUG.exit("saveSingleValue(String)");
       throw ee;
    }
    DEBUG.exit("saveSingleValue(String)");
  }

  /**
   * Writes only the first element of the vector; any further elements are ignored.
   */
  private void saveSingleValue(ResultSet rs, String attrName,
                                 Vector attrValues, Class attrType)
                                 throws MxDBOperationFailedException,
                                        java.sql.SQLException {
    DEBUG.enter("saveSingleValue(List)");

    // Vector.firstElement throws NoSuchElementException when the vector is empty.
    Object attrValue = attrValues.firstElement();
    // A null value leaves the column untouched, which in the modify path keeps its stored value.
    if (null == attrValue) {
          DEBUG.exit("saveSingleValue(List)");
      return;
    }
    // Goes through toString, so an Integer 5 becomes "5" and is parsed back in the String
    // overload.
    saveSingleValue(rs, attrName, attrValue.toString(), attrType);
    DEBUG.exit("saveSingleValue(List)");
  }

  /**
   * Reads one column of the current row and converts it to an object of attrType.
   */
  private Object getObjectValueFromSQL(ResultSet rs, String attrName,
                                       Class attrType)
                                       throws
                                        MxDBOperationFailedException,
                                        java.sql.SQLException {

    DEBUG.enter("getObjectValueFromSQL");
    try {
          if (isSQLStandardAttrs(attrName) == true) {
              attrName = SQL_PREFIX + attrName;
          }
    } catch (Exception e) {
           DEBUG.exception(e);
           DEBUG.exit("getObjectValueFromSQL");
           throw new MxDBOperationFailedException(
               MxPersistentDataException.PDM_UNEXPECTED_ERROR, e);
    }
    Object retObj = null;

    // getInt and getLong return 0 for SQL NULL, so a NULL int or long column reads as 0.
    if (int.class == attrType) {

       int ret = rs.getInt(attrName);
       retObj = new Integer(ret);

    } else if (long.class == attrType) {

       long ret = rs.getLong(attrName);
       retObj = new Long(ret);

    } else if (boolean.class == attrType) {

       // new Boolean is true only for "true" in any letter case; NULL or other text gives false.
       String ret = rs.getString(attrName);
       retObj = new Boolean(ret);

    } else if (String.class == attrType) {

       String ret = rs.getString(attrName);
       retObj = ret;

    } else if (MxString.class.isAssignableFrom(attrType)) {

       // MxString subclasses are built through a public constructor taking a String; NULL gives
       // null.
       try {
              String sValue = rs.getString(attrName);
              DEBUG.log("Get the attribute: " + attrName);
              if (null == sValue) {
                    retObj = null;
              } else {
           Constructor ctor = null;
           Class[] paramsType = new Class[] {String.class};
           try {
                         ctor = attrType.getConstructor(paramsType);
                         retObj = ctor.newInstance(new Object[] {
                                                   sValue.toString()});
              } catch (Exception ee) {
             // A constructor failure is only logged and the method returns null instead of
             // throwing.
             DEBUG.exception(ee);
                    DEBUG.exit("getObjectValueFromSQL");
                    return retObj;
             }
              }
       } catch (Exception e) {
           DEBUG.exception(e);
          DEBUG.exit("getObjectValueFromSQL");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_PACK_ATTRIBUTE_FAILED, e);
       }
    } else if (MxGUID.class.isAssignableFrom(attrType)) {

       try {
              String sValue = rs.getString(attrName);
              DEBUG.log("Get the attribute: " + attrName);
              if (null == sValue) {
                    retObj = null;
              } else {
           Constructor ctor = null;
           Class[] paramsType = new Class[] {String.class};
           try {
                         ctor = attrType.getConstructor(paramsType);
                         retObj = ctor.newInstance(new Object[] {
                                                   sValue.toString()});
              } catch (Exception ee) {
             DEBUG.exception(ee);
                    DEBUG.exit("getObjectValueFromSQL");
                    return retObj;
             }
              }
       } catch (Exception e) {
           DEBUG.exception(e);
          DEBUG.exit("getObjectValueFromSQL");
          throw new MxDBOperationFailedException(
              MxPersistentDataException.PDM_PACK_ATTRIBUTE_FAILED, e);
       }
    } else if (MxObjectID.class.isAssignableFrom(attrType)) {

       // A MxObjectID is rebuilt by parsing the text as an MxGUID and wrapping it; NULL gives
       // null, and a parse failure is logged and gives null.
       try {
              String sValue = rs.getString(attrName);
              DEBUG.log("Get the MxObjectID attribute: " + attrName);
              if (null == sValue) {
                    retObj = null;
              } else {
           try {
                         MxGUID guid = new MxGUID(sValue);
                         retObj = new MxObjectID(guid);
              } catch (Exception ee) {
             DEBUG.exception(ee);
                    DEBUG.exit("getObjectValueFromSQL");
                    return retObj;
             }
              }
       } catch (Exception e) {
           DEBUG.exception(e);
          DEBUG.exit("getObjectValueFromSQL");
           throw new MxDBOperationFailedException(
               MxPersistentDataException.PDM_PACK_ATTRIBUTE_FAILED, e);
       }
    } else {
          // Any other attrType is rejected with PDM_UNRECOGNIZED_ATTRIBUTE.
          DEBUG.exit("getObjectValueFromSQL");
       throw new MxDBOperationFailedException(MxPersistentDataException.PDM_UNRECOGNIZED_ATTRIBUTE);
    }
    DEBUG.exit("getObjectValueFromSQL");
    return retObj;
  }

  /**
   * Checks the name against the seven SQL words in SQL_STANDARD_ATTRIBUTES, ignoring case, so
   * "group" matches and is stored in column "hpmxgroup".
   */
  private boolean isSQLStandardAttrs(String name)
                                      throws MxObjectOperationFailedException {
    DEBUG.enter("isSQLStandardAttrs");
    for (int i = 0; i < SQL_STANDARD_ATTRIBUTES.length; i++) {
       if (SQL_STANDARD_ATTRIBUTES[i].equalsIgnoreCase(name)) {
           DEBUG.exit("isSQLStandardAttrs");
           return true;
       }
    }
    DEBUG.exit("isSQLStandardAttrs");
    return false;
  }

  /**
   * Returns the element class's own key attribute name. Add, modify, read and delete all use it as
   * the link column of the secondary table, so in secondary rows that column holds the owner's key
   * value and not the element's own key.
   */
  private String getForeignKeyName(Class classType)
                                   throws MxObjectOperationFailedException {
    DEBUG.enter("getForeignKeyName");
    MxPersistentObjectIfc obj = null;
    String kname = null;
    try {
      Constructor ctor = classType.getConstructor(new Class[] {});
      obj = (MxPersistentObjectIfc) ctor.newInstance(new Object[] {});
      kname = obj.getKeyName();
    } catch (Exception e) {
          DEBUG.exception(e);
          DEBUG.exit("getForeignKeyName");
          throw new MxObjectOperationFailedException(e);
    }
    DEBUG.log("Get foreign key name: " + kname);
    DEBUG.exit("getForeignKeyName");
    return kname;
  }

}
