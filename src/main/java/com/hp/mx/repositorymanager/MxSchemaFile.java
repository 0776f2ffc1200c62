package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utilities related to the repository schema file
 * 
 */

public class MxSchemaFile
{
    private final static char FILE_COMMENT_CHARACTER = '#';

    private final static char SQL_END_CHARACTER = ';';

    private final static char SPACE_CHARACTER = ' ';

    private static final String TABLE_NAME = "table";

    // tracer

    private static final String TRACER_NAME = "MxSchemaFile";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * static method to read contents of the schema file into a map keyed by
     * table names and values being the definitions of the tables
     * 
     * @param filePath
     *            location of the schema file
     * @return map containing table names and table definitions
     * @exception java.io.IOException
     */

    static Map readScripts(String filePath) throws IOException
    {
        // A definition starts at a line "table <name>" (the keyword is matched in any case).
        // Following lines are joined with single spaces until one ends in ';'. Lines outside a
        // definition are dropped, a name seen twice keeps its last definition, and a definition
        // still open at end of file is not stored.
        DEBUG.enter("readScripts(String)");

        BufferedReader reader = null;

        HashMap map = new HashMap();

        try
        {

            reader = new BufferedReader(new FileReader(filePath));

            String line = null;

            StringBuffer sql = null;

            String curName = null;

            // read through the file to parse it

            while (null != (line = reader.readLine()))
            {
                String tmpLine = line.trim();

                // if empty line, skip blank lines and comments (lines
                // that begin with the comment character)

                if ((0 == tmpLine.length()) || (tmpLine.charAt(0) == FILE_COMMENT_CHARACTER))
                {
                    continue;
                }

                StringTokenizer st = new StringTokenizer(tmpLine);

                // if the line contains at least 2 words and starts with
                // "table" (table tablename), then this line defines a new SQL
                // statement

                if ((st.countTokens() >= 2)
                        && true == TABLE_NAME.equalsIgnoreCase(st.nextToken()))
                {
                    // Words after the name are ignored. A header line inside an open definition
                    // starts a new one and discards the unfinished text, while a lone "table" word
                    // is treated as body text.
                    curName = st.nextToken();

                    sql = new StringBuffer();
                } else if ((null != sql) && (null != curName))
                {

                    // append the new line to the current sql statement
                    // with a space separating the old and new strings

                    sql.append(SPACE_CHARACTER);

                    // For body lines "(id int," and "name char(8));" the stored value is " (id
                    // int, name char(8));", with a leading space and the trailing ';'.
                    sql.append(tmpLine);

                    // if the line ends with a semicolon, add the new sql
                    // statement to the map, and clear the buffers

                    if (tmpLine.charAt(tmpLine.length() - 1) == SQL_END_CHARACTER)
                    {
                        map.put(curName, sql.toString());

                        DEBUG.log("Read table schema: " + curName);

                        curName = null;

                        sql = null;
                    }
                }
            }
        } catch (IOException err)
        {
            DEBUG.exception(err);

            DEBUG.exit("readScripts(String)");

            throw err;
        } finally
        {
            // Runs on success and failure alike; an IOException from close itself still
            // propagates.
            if (null != reader)
            {
                reader.close();
            }
        }

        DEBUG.exit("readScripts(String)");

        return map;
    }
}
