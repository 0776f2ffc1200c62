package com.hp.mx.repositorymanager;

/**
 * The MxUndefinedObjectException indicates that object stored in the
 * Repository is undefined.
 * 
 */

public class MxUndefinedObjectException extends MxPersistentDataException
{
    /**
     * Constructs an MxUndefinedObjectException with the specified detail
     * message.
     * 
     * @param msg
     *            the detail message
     */
    public MxUndefinedObjectException(String msg)
    {
        super(PDM_UNDEFINED_OBJECT_ERROR, msg);
    }
}
