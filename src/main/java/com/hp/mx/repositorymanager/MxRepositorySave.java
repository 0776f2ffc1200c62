package com.hp.mx.repositorymanager;

import com.hp.mx.cli.utilities.MxCLIOptions;
import com.hp.mx.utilities.MxManagerInitialization;
import com.hp.mx.utilities.debug.MxTracer;

import gnu.getopt.Getopt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

/**
 * The MxRepositorySave class implements mxrepositorysave command line. It 
 * can save the current populated database into a file. Moreover, this 
 * tool outputs the result may be used as the input of mxrepositoryrestore.
 * The command format is:
 * <p><tt><b>mxrepositorysave -f filename</b></tt>
 * <p>Where -f filename indicates the output file.
 *
 */
public class MxRepositorySave implements MxCLIOptions {
	
    
	// The Connection object
    private static Connection ourConnection;
    
    //	 The command name to be invoked
    private static final String COMMAND_NAME = "mxrepositorysave";

    // The tracer name used for the mxrepositorysave command
    private static final String TRACER_NAME = "MxRepositorySave";
    
    // Print out the simple usage screen
    private static final String USAGE = 
        "usage: " + COMMAND_NAME + 
        " -f" + 
        " <filename>";
    
  
    // This gette option string defines what CLI options are accepted:
    // return non-options in order, report a missing argument as ':',
    // and -f takes an argument.
    private static final String GETOPT_OPTSTRING = "-:f:";
    
    // The debugging objects for tracing ability at the API level.
    private static final MxTracer DEBUG = new MxTracer( TRACER_NAME );

    // Expected return value for success. 
    private static final int SUCCESS = 0;
    
    // Expected return value for failure. 
    private static final int FAILURE = 1;
    
    /**
     * Open the repository. This method is supposed to be called before any
     * database operation.
     *  
     * @throws MxConnectionException
     */
    static void openRepository() throws MxConnectionException {
        DEBUG.enter("openRepository()");
        
        try {
        	MxSQLPersistentDataManager manager = new MxSQLPersistentDataManager(false);
            ourConnection=manager.getConnection();
            
        } catch (MxConnectionException e) {
            DEBUG.exception(e);
            DEBUG.exit("openRepository()");
            throw e;
        }
        
	    DEBUG.exit("openRepository()");
    }
    
    
    /**
     * Close the repository. 
     */
    private static void closeRepository() {
	    DEBUG.enter("closeRepository()");
	    
        try {
            if (null != ourConnection) {
                if (!ourConnection.isClosed()) {
                    ourConnection.close();
                }
            }
        } catch (SQLException e) {
            DEBUG.exception(e);
            DEBUG.exit("closeRepository()");
        }
        
        DEBUG.exit("closeRepository()");
    }
    
    /**
     * This is the normal entry point for the mxrepositorysave 
     * command.  It takes a single parameter that identifier a 
     * file to save the repository to.
     * 
     * @param args The tokens given at the command line.
     */
    public static void main( String[] args ) {
      
        	String fileName = null;
        
		MxManagerInitialization.initDebug( TRACER_NAME );
		DEBUG.enter( "MxRepositorySave.main" );

        	// Use getopt to parse the command line options.
        	Getopt g = new Getopt( COMMAND_NAME, args, GETOPT_OPTSTRING );

       	int c;
        
        	// Turn off printing of errors by getopt.
		g.setOpterr( false );

        	// Loop to step through the command options.
		while( (c = g.getopt( )) != -1 ) {
		     // Branch based on the value returned by getopt
		     // and base action on it.
            		switch ( c )
            		{
                		case 'f': {
                    			fileName = g.getOptarg();
                    			break;
                		}
                		// Non-option argument
                		case 1:
            
                		// Missing option argument
                		case ':':
                
                		// Unknown option
                		case '?':
                    			DEBUG.exit("MxRepositorySave.main");
                    			System.out.println(USAGE);
                    			System.exit(FAILURE);
            		}
       	   }
	        
           if( null == fileName ) {
               DEBUG.log("File name must be given.");
               System.out.println(USAGE);
               System.exit(FAILURE);
	    }
          
           MxDBProperty dbProperty = new MxDBProperty();
        
           String schemaFileName = dbProperty.getProperty("MX_SQL_SCHEMA");
           
           DEBUG.log("Get schema file : " + schemaFileName);
         
           // Table names come from the schema file's script map, not from the database catalog.
           // They are saved in that map's iteration order.
           Map schemaMap = null;
           try {
				schemaMap = MxSchemaFile.readScripts(schemaFileName);
           } catch (IOException e) {
				DEBUG.exception(e);
				DEBUG.exit("MxRepositorySave.main");
				System.out.println("Open the schema file failed.");
				System.exit(FAILURE);
           }

           try {
			openRepository();
           } catch (MxConnectionException e) {
				DEBUG.exception(e);
				System.out.println("Repository connection failed.");
				System.exit(FAILURE);
		   }
		
		// save the results in a text file
		try {
			PrintWriter dataFile = new PrintWriter(new FileOutputStream(fileName));
			
			Iterator tableIt = schemaMap.keySet().iterator();
			
			// A scrollable result set is required by the beforeFirst() call below.
			Statement statement = ourConnection.createStatement(
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			
			while (tableIt.hasNext()){
				String tableName = (String)tableIt.next();
				
				// Schema version rows are not written to the save file.
				if (tableName.equals("hpmxSchemaVersion")) {
					continue;
				}
				
				StringBuffer fieldName;
				StringBuffer fieldValue;
				String sql = MxSQLScriptIfc.SELECT_ALL + tableName
							+ ";";
		
				DEBUG.log("Saving data in table: " + tableName);
				ResultSet rs = statement.executeQuery(sql);
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				
				
				// Header lines start with '#', which the restore command skips.
				dataFile.println();
				dataFile.println("#");
				dataFile.println("# Save the data in the table: "
								+ tableName);
				dataFile.println("#");
				
				rs.beforeFirst();
				while (rs.next()) {
					 /* rebuid the insert into "tableName" (name,op,template,port ) 
					  * VALUES("","server","false","22");*/
					fieldName = new StringBuffer();
					fieldValue = new StringBuffer();
					fieldName.append("(");
					fieldValue.append("VALUES(");
					// JDBC column indexes are 1-based.
					for(int i = 1; i <= columnCount; i++){
						String columnName = metaData.getColumnName(i);

						DEBUG.log("Got column: " + columnName);
						
						int columnTypeNumber = metaData.getColumnType(i);
						
						// Integer columns are written unquoted. A SQL NULL, which getInt or getLong
						// read as 0, drops the column as a null text value does below.
						if ( columnTypeNumber == Types.INTEGER ||
								columnTypeNumber == Types.SMALLINT || 
								columnTypeNumber == Types.TINYINT) {
							int value = rs.getInt(columnName);
							DEBUG.log("Got integer attribute value: " + value);
							if (rs.wasNull()) {
								continue;
							}
							// fieldName starts as "(", so a length above 1 means a column is
							// already written and needs a comma first.
							if (fieldName.length() > 1) {
								fieldName.append(",");
								fieldValue.append(",");
							}
							fieldName.append(columnName);
							fieldValue.append(value);
							continue;
						}
						
						if (columnTypeNumber == Types.BIGINT) {
							long value = rs.getLong(columnName);
							DEBUG.log("Got long attribute value: " + value);
							if (rs.wasNull()) {
								continue;
							}
							if (fieldName.length() > 1) {
								fieldName.append(",");
								fieldValue.append(",");
							}
							fieldName.append(columnName);
							fieldValue.append(value);
							continue;
						}
						
						// Every other type is written as quoted text. A null value drops the
						// column from both lists, so the restored row gets that column's default.
						String value = rs.getString(columnName);
						DEBUG.log("Got String attribute value: " + value);
						if (null == value) {
							continue;
						}
						
						if (fieldName.length() > 1) {
							fieldName.append(",");
							fieldValue.append(",");
						}
						fieldName.append(columnName);
						fieldValue.append("'");
						StringBuffer valueBuffer = new StringBuffer(value);
						// A backslash, ' or " gets a backslash inserted, and j++ steps past the
						// shifted character. For example, O'Neil is written as O\'Neil and a\b as a\\b.
						for( int j = 0; j < valueBuffer.length(); j++) {
							if (valueBuffer.charAt(j) == ('\\'))
							{
								valueBuffer.insert(j, '\\');
								j++;
							}
							if (valueBuffer.charAt(j) == ('\''))  
							{
								DEBUG.log("Found one quot char, replace it.");
								valueBuffer.insert(j, '\\');
								j++;
							}
							if (valueBuffer.charAt(j) == ('\"')) 
							{
								DEBUG.log("Found one quot char, replace it.");
								valueBuffer.insert(j, '\\');
								j++;
							}
							if (valueBuffer.charAt(j) == ('\n'))
							{
								valueBuffer.replace(j, j + 1, "\\n");
								j++;
							}
							if (valueBuffer.charAt(j) == ('\r'))
							{
								valueBuffer.replace(j, j + 1, "\\r");
								j++;
							}
						}
                              
						fieldValue.append(valueBuffer.toString());
						fieldValue.append("'");

					}
					fieldName.append(")");
					fieldValue.append(");");
					// Each row is written on three lines: "Insert into T", "  (a,b)" and "
					// VALUES(1,'x');". Only the last line ends with ';', which is what the restore
					// command uses to end a statement.
					dataFile.println(MxSQLScriptIfc.INSERT_DATA + tableName);
					dataFile.println("  " + fieldName.toString());
					dataFile.println("  " + fieldValue.toString());
				}
				
				DEBUG.log("Add data of table : " + tableName);
			}
			
			dataFile.close();
			statement.close();
			// PrintWriter keeps its write errors to itself, so a cut file is caught here.
			if (dataFile.checkError()) {
				throw new IOException("Writing the file failed: " + fileName);
			}
 	    } catch (SQLException e) {
			DEBUG.exception(e);
			DEBUG.exit("MxRepositorySave.main");
			System.out.println("Backup the repository failed.");
			System.exit(FAILURE);
	    } catch (IOException e) {
    		DEBUG.exception(e);
			DEBUG.exit("MxRepositorySave.main");
			System.out.println("Backup file operation failed.");
			System.exit(FAILURE);
	    } finally {
	    	closeRepository();
	    }
        
        System.out.println(
                "The repository has been saved in: " +
                fileName);
        
         System.exit(SUCCESS);

		DEBUG.exit( "MxRepositorySave.main" );
		return;
	}
}
