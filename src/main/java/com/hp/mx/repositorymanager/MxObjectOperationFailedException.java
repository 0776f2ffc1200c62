/*
 * Wraps an exception raised inside a persistent object under its own fixed code.
 */
package com.hp.mx.repositorymanager;

public class MxObjectOperationFailedException
  extends MxPersistentDataException
{
  public MxObjectOperationFailedException(Exception theException)
  {
    super(PDM_OBJECT_OPERATION_FAILED, theException);
  }
}
