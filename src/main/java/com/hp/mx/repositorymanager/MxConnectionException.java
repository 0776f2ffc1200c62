/*
 * Exception for a failed repository connection, with a fixed code and no details.
 */
package com.hp.mx.repositorymanager;

public class MxConnectionException
  extends MxPersistentDataException
{
  public MxConnectionException()
  {
    super(PDM_CONNECTION_FAILED);
  }
}
