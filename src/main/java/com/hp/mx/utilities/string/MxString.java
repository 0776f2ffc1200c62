package com.hp.mx.utilities.string;

/**
 * A string value of a persistent object. Subclasses are built from their stored text through
 * their (String) constructor.
 */
public class MxString
{
    private final String myString;

    public MxString(String string)
    {
        myString = string;
    }

    public String toString()
    {
        return myString;
    }
}
