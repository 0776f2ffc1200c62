/*
 * Finds the GUIDs of stored objects whose attributes match a filter, by turning the filter into a
 * parameterised SELECT on the object's category table. getFilterObject stores the persistent data
 * manager in a static field on first use and fetches a connection into another static field on
 * every call. It then builds the WHERE text and its list of values in step, binds the values in
 * order and collects one MxGUID per row. Connection problems are raised as MxConnectionException
 * and SQL errors as MxDBOperationFailedException.
 */
package com.hp.mx.repositorymanager;

import com.hp.mx.object.MxGUID;
import com.hp.mx.toolmanager.filter.MxFilterOperator_t;
import com.hp.mx.toolmanager.filter.MxNameValueOperator;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MxObjectSearch
{
  private static final String TRACER_NAME = "MxObjectSearch";
  private static final MxTracer DEBUG =
    new MxTracer(TRACER_NAME);
  private static final String GUID_STRING = "GUID";
  /**
   * Shared by all callers and replaced on every getFilterObject call.
   */
  private static Connection ourConnection = null;
  /**
   * Filled on the first search from MxPersistentDataManager.getInstance; the cast requires the SQL
   * manager, and a ClassCastException is not caught by the catch below.
   */
  private static MxSQLPersistentDataManager ourManager = null;
  
  /**
   * theFilter is a list of sub-filter lists of MxNameValueOperator; items inside a sub-filter are
   * joined with AND, and the sub-filters are joined with OR.
   */
  public static List getFilterObject(MxPersistentObjectIfc theObject,
    List theFilter) throws MxConnectionException, MxDBOperationFailedException,
      MxObjectOperationFailedException
    {
      DEBUG.enter("getFilterObject");
      String theCategory = theObject.getCategoryName();
      String theNameAttr = theObject.getKeyName();
      
      try
        {
          if (null == ourManager)
            {
              ourManager = (MxSQLPersistentDataManager)
                MxPersistentDataManager.getInstance();
            }
          ourConnection = ourManager.getConnection();
          DEBUG.log("Got the repository connection.");
        }
      catch (MxPersistentDataException theException)
        {
          // Any manager or connection failure becomes a plain MxConnectionException; the original
          // cause is only logged.
          DEBUG.exception(theException);
          DEBUG.exit("getFilterObject");
          throw new MxConnectionException();
        }
      
      List theMembers = new ArrayList();

      // Objects with no persistent GUID column can't be searched, so they yield an empty list, not
      // an error.
      if (!MxSQLPersistentDataManager.isPersistentAttr(GUID_STRING, theObject))
        {
          DEBUG.log("Search of the object is not supported.");
          DEBUG.exit("getFilterObject");
          return theMembers;
        }

      String theFilterString = "";
      // Filter values, bound in order to the placeholders of theFilterString.
      List theFilterValues = new ArrayList();
      if (null != theFilter)
        {
          DEBUG.log("Filter has nubmer of items:" + theFilter.size());
          
          for (int i = 0; i < theFilter.size(); i++)
            {
              DEBUG.log("Get sub filters");
              List theSubFilters = (List)theFilter.get(i);
              if (null != theSubFilters)
                {
                  String theSubFilterString = "";
                  DEBUG.log("Sub filter has number of items:" + theSubFilters.size());
                  for (int j = 0; j < theSubFilters.size(); j++)
                    {
                      DEBUG.log("Get Name Value Operator");
                      MxNameValueOperator theNameValueOperator =
                        (MxNameValueOperator)theSubFilters.get(j);
                      // Attributes that are not persistent, and operators other than EQ and
                      // INCLUDES, are skipped without notice, so they neither narrow nor fail the
                      // search.
                      if (MxSQLPersistentDataManager.isPersistentAttr(theNameValueOperator.getName(), theObject))
                        {
                          MxFilterOperator_t theOperator =
                            theNameValueOperator.getOperator();
                          if (MxFilterOperator_t.OPERATOR_EQ == theOperator)
                            {
                              if (theSubFilterString.length() > 0)
                                theSubFilterString += " AND ";
                              theSubFilterString += theNameValueOperator.getName() + " = ?";
                              // String.valueOf turns a null value into the text "null", which is
                              // then matched as it stands.
                              theFilterValues.add(String.valueOf(theNameValueOperator.getValue()));
                            }
                          else if (MxFilterOperator_t.OPERATOR_INCLUDES == theOperator)
                            {
                              if (theSubFilterString.length() > 0)
                                theSubFilterString += " AND ";
                              theSubFilterString += theNameValueOperator.getName() + " LIKE ?";
                              // The value is wrapped for a substring match, so "ab" is bound as
                              // %ab%; any % or _ inside the value still acts as a LIKE wildcard.
                              theFilterValues.add("%" + theNameValueOperator.getValue() + "%");
                            }
                        }
                    }
                  // A sub-filter that ends up empty adds no group, so no empty "()" or dangling OR
                  // appears. For [[name EQ a, desc INCLUDES b], [name EQ c]] the text is (name = ?
                  // AND desc LIKE ?) OR (name = ?), with values a, %b%, c.
                  if (theSubFilterString.length() > 0)
                    {
                      if (theFilterString.length() > 0)
                        theFilterString += " OR ";
                      theFilterString += "(" + theSubFilterString + ")";
                    }
                }
            }
        }
      
      DEBUG.log(theFilterString);
      
      try
        {
          String theQueryString;
          // With no usable condition (a null filter or every item skipped) there is no WHERE, and
          // every row of the category table is returned.
          if (theFilterString.length() > 0)
            theQueryString = "Select " + theNameAttr + "," + GUID_STRING +
              " from " + theCategory + " where " + theFilterString + ";";
          else
            theQueryString = "Select " + theNameAttr + "," + GUID_STRING +
              " from " + theCategory + ";";
          DEBUG.log(theQueryString);
          PreparedStatement theStatement =
            ourConnection.prepareStatement(theQueryString,
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
          // JDBC parameters count from 1, so value k fills placeholder k+1; the values were added
          // in the same order the placeholders were appended.
          for (int k = 0; k < theFilterValues.size(); k++)
            theStatement.setString(k + 1, (String)theFilterValues.get(k));
          ResultSet theResultSet =
            theStatement.executeQuery();
          
          // Only the GUID column is read from each row.
          while (theResultSet.next())
            {
              String theGUIDString = theResultSet.getString(GUID_STRING);
              theMembers.add(new MxGUID(theGUIDString));
            }
          
          theResultSet.close();
          theStatement.close();
        }
      catch (SQLException theSQLException)
        {
          DEBUG.exception(theSQLException);
          DEBUG.exit("getFilterObject");
          // SQL errors are wrapped under PDM_UNEXPECTED_ERROR, keeping the SQLException as the
          // cause.
          throw new MxDBOperationFailedException(
            MxPersistentDataException.PDM_UNEXPECTED_ERROR,
            theSQLException);
        }

          
      DEBUG.exit("getFilterObject");
      return theMembers;
    }

}
