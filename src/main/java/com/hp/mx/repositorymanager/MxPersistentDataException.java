/*
 * Maps each integer PDM_ code to a default message and a resource key held in two parallel arrays,
 * and passes both to MxException when a subclass is built. The code is used directly as the array
 * index, so the constants must keep the values 0 to 22 in order. Both arrays must also keep
 * exactly 23 entries in the same order. The three constructors differ only in what they add:
 * nothing, one message parameter, or a wrapped cause.
 */
package com.hp.mx.repositorymanager;

import com.hp.mx.exceptions.MxException;

/**
* This class is the base class for a persistent data manager
* exception. Specific exceptions must be derieved from it.  They
* acquire the default message strings from this class.  Whenever a new
* exception code is introduced, its default message string
* should be added to ourDefaultErrorMessages array.  Please also
* update ourMessageKeys for the key to the resource file.
*/
public abstract class MxPersistentDataException extends MxException
{

  /**
   * Each value is the index of its entries in both arrays; for example PDM_CONNECTION_FAILED (14)
   * selects "Connection to the repository server failed. (default)".
   */
  public static final int PDM_FAILED_TO_ADD_ATTR = 0;
  public static final int PDM_FAILED_TO_READ_ATTR = 1;
  public static final int PDM_FAILED_TO_ADD_OBJECT = 2;
  public static final int PDM_FAILED_TO_MODIFY_OBJECT = 3;
  public static final int PDM_FAILED_TO_DELETE_OBJECT = 4;
  public static final int PDM_FAILED_TO_READ_OBJECT = 5;
  public static final int PDM_SQL_SERVER_FAILED = 6;
  public static final int PDM_UNRECOGNIZED_ATTRIBUTE = 7;
  public static final int PDM_UNRECOGNIZED_ARRAY_ATTRIBUTE = 8;
  public static final int PDM_PACK_ATTRIBUTE_FAILED = 9;
  public static final int PDM_UNDEFINED_PROPERTY = 10;
  public static final int PDM_REPOSITORY_SETUP_FAILED = 11;
  public static final int PDM_REPOSITORY_UNSETUP_FAILED = 12;
  public static final int PDM_FILE_SYNTAX_ERROR = 13;
  public static final int PDM_CONNECTION_FAILED = 14;
  public static final int PDM_AUTHENTICATION_FAILED = 15;
  public static final int PDM_DUPLICATE_OBJECT_ERROR = 16;
  public static final int PDM_UNDEFINED_OBJECT_ERROR = 17;
  public static final int PDM_SERVER_UNAVAILABLE = 18;
  public static final int PDM_SERVER_BUSY = 19;
  public static final int PDM_OBJECT_OPERATION_FAILED = 20;
  public static final int PDM_UNEXPECTED_ERROR = 21;
  public static final int PDM_PASSWORD_CHANGE_FAILED = 22;

  /**
   * Entries that end in a colon are the ones shown here paired with a detail; for example,
   * MxDuplicateObjectException supplies the object name for code 16.
   */
  public static final String[] ourDefaultErrorMessages = {
      "Failed to add the attributes to the repository. (default)",
      "Failed to read the attributes from the repository. (default)",
      "Failed to add an object to the repository. (default)",
      "Failed to modify an object in the repository. (default)",
      "Failed to delete an object from the repository. (default)",
      "Failed to read an object from the repository. (default)",
      "SQL server failed (default):",
      "Unrecognized attribute. (default)",
      "Unrecognized array attribute. (default)",
      "Pack attribute failed. (default)",
      "The following property is undefined (default): ",
      "Repository setup failed. (default)",
      "Repository unsetup failed. (default)",
      "The following file contains a syntax error (default): ",
      "Connection to the repository server failed. (default)",
      "Authentication with the repository server failed. (default)",
      "The following object already exists in the repository (default):",
      "An object with the following name does not exist in the repository (default):",
      "The repository server is not available. (default)",
      "The repository server is busy. (default)",
      "Internal error from persistent object. (default)",
      "Unexpected error: (default)",
      "User password change failed. (default)"};

  /**
   * Resource-file keys, indexed by the same codes as the default messages.
   */
  public static final String[] ourMessageKeys = {
      "PDM_FAILED_TO_ADD_ATTR_OBJECT_MESSAGE",
      "PDM_FAILED_TO_READ_ATTR_OBJECT_MESSAGE",
      "PDM_FAILED_TO_ADD_OBJECT_MESSAGE",
      "PDM_FAILED_TO_MODIFY_OBJECT_MESSAGE",
      "PDM_FAILED_TO_DELETE_OBJECT_MESSAGE",
      "PDM_FAILED_TO_READ_OBJECT_MESSAGE",
      "PDM_SQL_SERVER_FAILED_MESSAGE",
      "PDM_UNRECOGNIZED_ATTRIBUTE_MESSAGE",
      "PDM_UNRECOGNIZED_ARRAY_ATTRIBUTE_MESSAGE",
      "PDM_PACK_ATTRIBUTE_FAILED_MESSAGE",
      "PDM_UNDEFINED_PROPERTY_MESSAGE",
      "PDM_REPOSITORY_SETUP_FAILED_MESSAGE",
      "PDM_REPOSITORY_UNSETUP_FAILED_MESSAGE",
      "PDM_FILE_SYNTAX_ERROR_MESSAGE",
      "PDM_CONNECTION_FAILED_MESSAGE",
      "PDM_AUTHENTICATION_FAILED_MESSAGE",
      "PDM_DUPLICATE_OBJECT_ERROR_MESSAGE",
      "PDM_UNDEFINED_OBJECT_ERROR_MESSAGE",
      "PDM_SERVER_UNAVAILABLE_MESSAGE",
      "PDM_SERVER_BUSY_MESSAGE_KEY",
      "PDM_OBJECT_OPERATION_FAILED_MESSAGE",
      "PDM_UNEXPECTED_ERROR_MESSAGE",
      "PDM_PASSWORD_CHANGE_FAILED_MESSAGE"};

  /**
   * Constructor for MxPersistentDataException with default
   * message string.  Please also update the
   * array, ourDefaultErrorMessages, with the new error message string
   * corresponding to the invented error code.
   */
  public MxPersistentDataException(int errorCode)
  {
    // A code outside 0 to 22 throws ArrayIndexOutOfBoundsException here, before the exception is
    // built.
    super(ourDefaultErrorMessages[errorCode],
	  ourMessageKeys[errorCode],
	  102);
  }

  public MxPersistentDataException(int errorCode, String theMessage)
  {
    super(ourDefaultErrorMessages[errorCode],
	  ourMessageKeys[errorCode],
	  102);
    // The detail is set as a one-element parameter list after construction;
    // MxDuplicateObjectException("x") gives code 16 with parameters ["x"].
    setMessageParameterList(new String[] { theMessage });
  }

  public MxPersistentDataException(int errorCode, Exception theException)
  {
    // Keeps the cause together with the default message and key; no parameter list is set.
    super(ourDefaultErrorMessages[errorCode],
	  ourMessageKeys[errorCode],
	  theException,
	  102);
  }
}
