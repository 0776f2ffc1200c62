package com.hp.mx.repositorymanager;

/**
 * The MxUndefinedPropertiesException indicates that required properties stored
 * in the repository (configuration) are undefined.
 * 
 */

public class MxUndefinedPropertiesException extends MxPersistentDataException
{
    /**
     * Constructs an MxUndefinedPropertiesException with the specified detail
     * message.
     * 
     * @param msg
     *            the detail message
     */
    public MxUndefinedPropertiesException(String msg)
    {
        // getJDBCURL throws this when the URL prefix is missing.
        super(PDM_UNDEFINED_PROPERTY, msg);
    }
}
