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
        // Passes error code 17 and the caller's message to MxPersistentDataException.
        super(17, msg);
    }
}
