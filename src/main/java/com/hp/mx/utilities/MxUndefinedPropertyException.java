package com.hp.mx.utilities;

/**
 * A property that is read, changed or removed is not defined. The message is its key.
 */
public class MxUndefinedPropertyException extends RuntimeException
{
    public MxUndefinedPropertyException(String key)
    {
        super(key);
    }
}
