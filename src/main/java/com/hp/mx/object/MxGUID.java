package com.hp.mx.object;

/**
 * A globally unique identifier, kept as its text.
 */
public class MxGUID
{
    private final String myGUID;

    public MxGUID(String guid)
    {
        myGUID = guid;
    }

    public String toString()
    {
        return myGUID;
    }
}
