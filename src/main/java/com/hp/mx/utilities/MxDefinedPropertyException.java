package com.hp.mx.utilities;

/**
 * A property that is to be added is defined already. The message is its key.
 */
public class MxDefinedPropertyException extends RuntimeException
{
    public MxDefinedPropertyException(String key)
    {
        super(key);
    }
}
