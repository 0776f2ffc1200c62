package com.hp.mx.repositorymanager;

import java.util.Vector;

/**
 * Holds an attribute's name, type and values. The fields are final, but only the references are
 * fixed. The constructor keeps the given Vector as it is, and getAttrValue returns that same
 * object. A change made through either side is seen by every holder.
 */
public class MxAttribute
{
    
    /**
     *  The name of the attribute.
     */
    private final String myAttrName;
    
    /**
     *  Data type associated with the attribute.
     */
    private final Class myAttrType;
    
    /**
     *  Value associated with the attribute.
     */
    private final Vector myAttrValue;
    
    
    /**
     * <B>Class Constructor</B>
     *
     * Defines the MxAttribute.
     * <BR>
     * <DT><B>Preconditions: </B>
     * <DL>
     * <DD>Must be a valid dtype.
     * <DD>V must contain values of the defined dtype
     * <DD>The attribute name must be a legal repository
     *      name.
     * </DL>
     *</DT>
     *
     * @param attr_name  The name of the attribute
     * @param attr_type  data type associated with the attribute
     * @param attr_value  values associated with the attribute
     *
     */
    public MxAttribute (final String attr_name,
                 final Class  attr_type,
                 final Vector attr_value)
    {
        myAttrName = attr_name;
        myAttrType = attr_type;
        myAttrValue = attr_value;
    }
    
    /**
     * <B>getAttrName</B>
     *
     * Gets the attribute name.
     * @returns  The name of the attribute
     */
    public String getAttrName()
    {
        return myAttrName;
    }
    
    
    /**
     * <B>getAttrType</B>
     *
     * Gets the attribute's data type.
     * @returns  the attribute's data type
     */
    public Class getAttrType()
    {
        return myAttrType;
    }
    
    
    /**
     * <B>getAttrValue</B>
     *
     * Gets the attribute's values.
     * @returns  the attribute's values
     */
    public Vector getAttrValue()
    {
        return myAttrValue;
    }
}
