package com.hp.mx.repositorymanager;

/**
 * The MxServerBusyException class indicates that the server is busy and is
 * unable to handle the connection request for the moment
 * 
 */

public class MxServerBusyException extends MxPersistentDataException
{
    /**
     * Constructor
     */

    public MxServerBusyException()
    {
        super(PDM_SERVER_BUSY);
    }
}
