/*
 * Holds SQL keyword fragments as constants that callers join with table names, columns and
 * conditions to build statements; the save command, for example, joins SELECT_ALL, a table name
 * and ";" into a query. Every fragment but FLUSH_PRIV ends in a space, so a name can follow it
 * directly.
 */
package com.hp.mx.repositorymanager;

public class MxSQLScriptIfc {
    public static final String  CREATE_TABLE             = "Create table ";
    public static final String  DROP_TABLE               = "Drop table ";
    public static final String  UPDATE_TABLE             = "Update ";
    public static final String  SET_TABLE                = " set ";
    public static final String  SQL_CONDITION		     = " where ";
    public static final String  SQL_FROM		    	 = " from ";
    public static final String  SELECT_ALL			     = "Select * from ";
    public static final String  SELECT                   = "Select ";
    public static final String  INSERT_DATA              = "Insert into ";
    public static final String  REMOVE_DATA              = "Delete from ";
    public static final String  CREATE_NEW_DB            = "Create DATABASE IF NOT EXISTS ";
    public static final String  DROP_DATABASE            = "Drop DATABASE  ";
    public static final String  GRANT_ALL                = "GRANT SELECT,INSERT,UPDATE,DELETE,CREATE,DROP on ";
    public static final String  REVOKE_ALL               = "REVOKE SELECT,INSERT,UPDATE,DELETE,CREATE,DROP on ";
    /**
     * Unlike the other constants, this one is a whole statement with its own closing semicolon.
     */
    public static final String  FLUSH_PRIV               = "FLUSH PRIVILEGES;";
}
