package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.string.MxString;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * class to convert vectors to Strings that can be saved to the database and
 * to convert such Strings back to arrays
 * 
 */

public class MxVectorString
{

    /**
     * Encoded form is the type prefix followed by '&'-joined items; for example, ints 3 and 7 give
     * "<int>&3&7".
     */
    private final static String INT_PREFIX = "<int>";

    private final static String LONG_PREFIX = "<long>";

    private final static String STRING_PREFIX = "<string>";

    private final static String ITEM_SEPARATOR = "&";

    private static final String TRACER_NAME = "MxVectorString";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * method to convert a vector object to a String object.
     * 
     * @param className
     *            the element type of the vector
     * @param vector
     *            the Vector object which will be converted to a String
     *            object.
     * @return a String object which is converted from vector if success or
     *         null if fail
     */
    static String vectorToString(Class className, Vector vector)
    {
        DEBUG.enter("vectorToString");

        // An empty vector skips the type check and the loop adds nothing, so it returns null, the
        // same as an unsupported type.
        String strBuffer = null;

        // skip the empty vector

        if (vector.size() > 0)
        {

            // int and long must be passed as the primitive classes; String, or any class
            // assignable to MxString, gets the string prefix.
            if (className == int.class)
            {
                strBuffer = MxVectorString.INT_PREFIX;
            } else if (className == long.class)
            {
                strBuffer = MxVectorString.LONG_PREFIX;
            } else if (className == String.class
                    || MxString.class.isAssignableFrom(className))
            {
                strBuffer = MxVectorString.STRING_PREFIX;
            } else
            {
                DEBUG.log("Unsupported vector type.");

                DEBUG.exit("vectorToString");

                return null;
            }
        }

        Enumeration elements = vector.elements();

        String temp = null;

        while (elements.hasMoreElements())
        {
            // append next element to string buffer with a separater '&'

            // '%' and the separator '&' are written as %25 and %26, so an item never splits;
            // stringToStrArray turns them back.
            temp = elements.nextElement().toString().replace("%", "%25").replace("&", "%26");

            strBuffer = strBuffer + MxVectorString.ITEM_SEPARATOR + temp;
        }

        DEBUG.exit("vectorToString");

        return strBuffer;
    }

    /**
     * method to convert a String object to a int array.
     * 
     * @param buffer
     *            the String object which will be converted to an int array.
     * @return an integer[] object which is converted from String if success or
     *         null if fail
     */
    static int[] stringToIntArray(String buffer)
    {
        DEBUG.enter("stringToIntegerArray");

        try
        {
            // break the value definition into strings
            StringTokenizer st = new StringTokenizer(buffer,
                    MxVectorString.ITEM_SEPARATOR);

            // check the number of entries contained

            int tokenCount = st.countTokens();

            // StringTokenizer skips empty tokens, so "" or "&&" count 0 and return null. Empty
            // items between separators are silently lost.
            if (tokenCount < 1)
            {
                DEBUG.log("The format of string error.");

                DEBUG.exit("stringToIntegerArray");

                return null;
            }

            // skip the first item (a data type description)

            if (false == (st.nextToken().equals(MxVectorString.INT_PREFIX)))
            {
                DEBUG.log("The format of string error.");

                DEBUG.exit("stringToIntegerArray");

                return null;
            }

            // given the token count and the number of parsed items
            // we should have, we can allocate a array and populate
            // it with the individual item values

            int[] value = new int[tokenCount - 1];

            // Size is tokenCount - 1 because the prefix was consumed: "<int>&3&7" has 3 tokens and
            // yields 2 ints, and "<int>" alone yields an empty array.
            int i = 0;

            while (st.hasMoreElements())
            {
                // A non-numeric item, or a null buffer, throws inside the try, and the whole call
                // returns null rather than a partial array.
                value[i] = (new Integer(st.nextToken())).intValue();

                i++;
            }

            // return the array to the client

            DEBUG.exit("stringToIntegerArray");

            return value;
        } catch (Exception err)
        {
            DEBUG.exception(err);

            DEBUG.exit("stringToIntegerArray");

            return null;
        }
    }

    /**
     * method to convert a String object to a long array.
     * 
     * @param buffer
     *            the String object which will be converted to an long array.
     * @return an long[] object which is converted from String if success or
     *         null if fail
     */
    static long[] stringToLongArray(String buffer)
    {
        DEBUG.enter("stringToLongArray");

        try
        {
            // break the value definition into strings

            StringTokenizer st = new StringTokenizer(buffer,
                    MxVectorString.ITEM_SEPARATOR);

            // check the number of entries contained

            int tokenCount = st.countTokens();

            if (tokenCount < 1)
            {
                DEBUG.log("The format of string error.");

                DEBUG.exit("stringToLongArray");

                return null;
            }

            // skip the first item (a data type description)

            if (false == (st.nextToken().equals(MxVectorString.LONG_PREFIX)))
            {
                DEBUG.log("The format of string error.");

                DEBUG.exit("stringToLongArray");

                return null;
            }

            // given the token count and the number of parsed items
            // we should have, we can allocate a array and populate
            // it with the individual item values

            long[] value = new long[tokenCount - 1];

            int i = 0;

            while (st.hasMoreElements())
            {
                // Same rules as stringToIntArray; a value outside the long range also makes the
                // call return null.
                value[i] = (new Long(st.nextToken())).longValue();

                i++;
            }

            // return the array to the client

            DEBUG.exit("stringToLongArray");

            return value;
        } catch (Exception err)
        {
            DEBUG.exception(err);

            DEBUG.exit("stringToLongArray");

            return null;
        }
    }

    /**
     * method to convert a String object to a String array.
     * 
     * @param buffer
     *            the String object which will be converted to an String
     *            array.
     * @return a String[] object which is converted from String if success
     *         or null if fail
     */
    static String[] stringToStrArray(String buffer)
    {
        DEBUG.enter("stringToStrArray");

        try
        {
            // break the value definition into strings

            StringTokenizer st = new StringTokenizer(buffer,
                    MxVectorString.ITEM_SEPARATOR);

            // check the number of entries contained

            int tokenCount = st.countTokens();

            if (tokenCount < 1)
            {
                DEBUG.log("The format of string error.");

                DEBUG.exit("stringToStrArray");

                return null;
            }

            // skip the first item (a data type description)

            if (false == (st.nextToken().equals(MxVectorString.STRING_PREFIX)))
            {
                DEBUG.log("The format of string error.");

                DEBUG.exit("stringToStrArray");

                return null;
            }

            // given the token count and the number of parsed items
            // we should have, we can allocate a array and populate
            // it with the individual item values

            String[] value = new String[tokenCount - 1];

            int i = 0;

            while (st.hasMoreElements())
            {
                // Items come back as plain Strings even when MxString values were encoded.
                value[i] = st.nextToken().replace("%26", "&").replace("%25", "%");

                i++;
            }

            // return the array to the client

            DEBUG.exit("stringToStrArray");

            return value;
        } catch (Exception err)
        {
            DEBUG.exception(err);

            DEBUG.exit("stringToStrArray");

            return null;
        }
    }
}
