/*
 * Database-operation failure with a code chosen by the thrower, optionally wrapping the exception
 * that caused it.
 */
package com.hp.mx.repositorymanager;

public class MxDBOperationFailedException
  extends MxPersistentDataException
{
  public MxDBOperationFailedException(int theErrorCode)
  {
    super(theErrorCode);
  }
  
  public MxDBOperationFailedException(int theErrorCode,
    Exception theException)
  {
    super(theErrorCode, theException);
  }
}
