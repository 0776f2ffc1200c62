/*
 * Names the db.properties file in the expanded CONFIG directory and defines the keys and default
 * values for its entries. The constructor only binds the file path through setFile; it does not
 * read or write the file itself.
 */
package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxPropertyFile;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;

public class MxDBProperty
  extends MxPropertyFile
{
  private static final String TRACER_NAME = "MxDBProperty";
  private static final MxTracer DEBUG =
    new MxTracer(TRACER_NAME);
  
  private static final String PROPERTY_FILE = "db.properties";
  
  /**
   * The key names are package-private, so only classes in this package can look up the file's
   * entries by these names.
   */
  static final String MX_HOSTNAME = "MX_HOSTNAME";
  static final String MX_PORT_NUMBER = "MX_PORT_NUMBER";
  static final String MX_REPO_DB = "MX_REPO_DB";
  static final String MX_ADMIN_DB = "MX_ADMIN_DB";
  static final String MX_SQL_SCHEMA = "MX_SQL_SCHEMA";
  static final String MX_JDBC_DRIVER = "MX_JDBC_DRIVER";
  static final String MX_JDBC_URL = "MX_JDBC_URL";
  static final String MX_ADMIN_USER = "MX_ADMIN_USER";
  static final String MX_SCHEMA_USER = "MX_SCHEMA_USER";
  static final String ADMIN_PASS_GENERATED = "ADMIN_PASS_GENERATED";
  static final String PASSWD_REQUIRED = "PASSWD_REQUIRED";
  
  public static final String DEFAULT_MX_PORT_NUMBER = "3306";
  public static final String DEFAULT_MX_SCHEMA_USER = "mxadmin";
  public static final String DEFAULT_MX_ADMIN_USER = "root";
  public static final String DEFAULT_MX_REPO_DB = "mxcoredb";
  public static final String DEFAULT_MX_ADMIN_DB = "mysql";
  public static final String DEFAULT_MX_JDBC_URL = "jdbc:mysql";
  public static final String DEFAULT_MX_JDBC_DRIVER = "org.gjt.mm.mysql.Driver";
  /**
   * Computed once, when the class is initialised, as the expanded MYSQL directory plus the
   * separator plus mxsql_schema.sql; being static final, it does not follow later changes to that
   * path.
   */
  public static final String DEFAULT_MX_SQL_SCHEMA =
    MxPathProperty.getExpandedPath("MYSQL").getAbsolutePath() +
      File.separatorChar + "mxsql_schema.sql";
  public static final String DEFAULT_PASSWD_REQUIRED = "true";
  
  MxDBProperty()
  {
    DEBUG.enter(TRACER_NAME + "()");
    // The directory is resolved again on each construction, so each instance points at <config
    // dir>/db.properties as the path stands at that moment.
    File theDirectory =
      MxPathProperty.getExpandedPath("CONFIG");
    setFile(new File(theDirectory, PROPERTY_FILE));

    DEBUG.exit(TRACER_NAME + "()");
  }
}
