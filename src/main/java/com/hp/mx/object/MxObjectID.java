package com.hp.mx.object;

/**
 * The identifier of an object, made from its GUID. Its text is the GUID's, so a stored value
 * reads back the same.
 */
public class MxObjectID
{
    private final MxGUID myGUID;

    public MxObjectID(MxGUID guid)
    {
        myGUID = guid;
    }

    public String toString()
    {
        return myGUID.toString();
    }
}
