/*
 * Reports an object that already exists, passing its name as the message parameter.
 */
package com.hp.mx.repositorymanager;

public class MxDuplicateObjectException
  extends MxPersistentDataException
{
  public MxDuplicateObjectException(String theName)
  {
    super(PDM_DUPLICATE_OBJECT_ERROR, theName);
  }
}
