package com.hp.mx.repositorymanager;

/**
 * The mxcoredb persistent object interface. All persistent objects defined by
 * the mxcoredb system are required to implement this interface to identify
 * themselves.
 */
public interface MxPersistentObjectIfc {
	/** The mxcoredb application name. */
	public static final String APPLICATION_NAME = "mxcoredb";
    
    
    /**
     * Gets the mxcoredb application name of the object.
     * 
     * @return The mxcoredb application name of the object.
     */
    public String getApplicationName();
    
    
    /**
     * Gets the name of the category that this object interface operates on.
     * 
     * @return The name of the category that this object interface operates on.
     */
    public String getCategoryName();
    
    
    /**
     * Provides a listing of the object's persistent attributes that are managed
     * by the mxcoredb.
     * 
     * @return A reference to the string array containing the attribute names.
     */
    public String[] getPersistentAttrs();
    
    
    /**
     * Returns the name of the object's key attribute. This value is used by the
     * mxcoredb to manipulate objects and to create a unique name attribute. 
     * 
     * @return The name of the object's key attribute.
     */
    public String getKeyName();
}
