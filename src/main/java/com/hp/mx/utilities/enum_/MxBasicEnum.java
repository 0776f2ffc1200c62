package com.hp.mx.utilities.enum_;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base of the enumerated types. Each subclass has an ordinal map, made by createOrdinalMap before
 * its first instance; each instance joins the map of its class with the next ordinal, from 0.
 */
public class MxBasicEnum
{
    /** The instances of each class, in ordinal order. */
    private static final Map<Class, List<MxBasicEnum>> ourOrdinalMaps = new Hashtable<>();

    private final String myName;

    protected MxBasicEnum(String name)
    {
        myName = name;
        ourOrdinalMaps.get(getClass()).add(this);
    }

    /**
     * Makes the empty ordinal map of a class.
     */
    public static void createOrdinalMap(Class theClass)
    {
        ourOrdinalMaps.put(theClass, new ArrayList<>());
    }

    /**
     * @return the instance of the class with that ordinal, or null when there is none
     */
    public static MxBasicEnum getByClassAndOrdinal(Class theClass, int ordinal)
    {
        List<MxBasicEnum> theValues = ourOrdinalMaps.get(theClass);
        if ((null == theValues) || (ordinal < 0) || (ordinal >= theValues.size()))
        {
            return null;
        }
        return theValues.get(ordinal);
    }

    public String toString()
    {
        return myName;
    }
}
