package com.hp.mx.repositorymanager;

import com.hp.mx.object.MxGUID;
import com.hp.mx.object.MxObjectID;
import com.hp.mx.utilities.MxAssert;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.string.MxString;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Abstract class used as a base for Mx Persistent Data Manager classes.
 */
public abstract class MxPersistentDataManager implements MxPersistentDataManagerIfc
{
    // Tracing objects
    //
    private final static String TRACER_NAME = "MxPersistentDataManager";
    private final static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    // Pointer to the singleton instance of the repository manager.
    private static MxPersistentDataManagerIfc ourPersistentDataManager  = null;

    // The prefix of the accessor method name
    private final static String ACCESSOR_PREFIX = "get";
    
    // The prefix of the mutator method name
    private final static String MUTATOR_PREFIX = "set";

    /**
     * Repository factory method.  Required to ensure that there is only
     * one instance of the repository manager.
     *
     * @return an instance of the MxPersistentDataManagerIfc
     * @exception MxConnectionException
     *        Repository connection failed. 
     * @exception MxDBOperationFailedException
     *        Get MxDBProperty failed 
     */
    public static synchronized MxPersistentDataManagerIfc getInstance()
       throws MxConnectionException,MxDBOperationFailedException
    {
        DEBUG.enter("getInstance()");

        // The synchronized method makes concurrent first calls create only one instance. Every
        // caller then shares that MxSQLPersistentDataManager.
        if (null == ourPersistentDataManager) {
            DEBUG.log("Initializing the repository manager");
            ourPersistentDataManager = new MxSQLPersistentDataManager();
        }

        DEBUG.exit("getInstance()");

        return ourPersistentDataManager;

    }
    
    /**
     * Get the attributes of the target object.
     * 
     * @param MxPersistentObjectIfc
     *                   the entry to hold the attribute name
     * @param Class
     *                   the object's class who defines the attributes.
     * 
     * @return Vector
     *                   the objects of MxAttributes which holds attribute
     *                   name, attribute type and value
     * 
     * @exception Exception
     *                   the class cannot be instantiated or an accessor
     *                   cannot be invoked
     */
    static Vector getObjectAttrs( MxPersistentObjectIfc obj, Class objClass )
            throws Exception
    {
        DEBUG.enter( "getObjectAttrs(MxPersistentObjectIfc, Class)" );

        // Object will be invoked , maintains the loop
        Method acsr      = null;
        
        // Index object to maintain the loop
        int index      = 0;
        
        // Index object to maintain the loop
        int indexNumber = 0;

        // An array holds all the object's persistent attributes.
        String[] persistentAttributes;
        // A throwaway instance of objClass is built only to read the attribute name list. objClass
        // needs a public no-argument constructor and must implement MxPersistentObjectIfc. Any
        // failure here is logged and rethrown unchanged.
        try {

            // Need an instance to set up the persistent attributes
            Object instance = objClass.newInstance();
            MxPersistentObjectIfc persistentObj = (MxPersistentObjectIfc)instance;
            persistentAttributes = persistentObj.getPersistentAttrs();

        }
        catch( Exception e ) { // Get name list must be failed
            DEBUG.log( "Get persistent attribute list from Class Exception." );
            DEBUG.exit( "getObjectAttrs(MxPersistentObjectIfc, Class)" );
            throw e;
        }

        // Create and fill the attribute info to the vector
        Vector attributes = new Vector(  );

        // The names come from objClass, but the values are read through obj's own class. obj must
        // therefore have a public getter for every listed name.
        try {

            // Get the target persistent object and its type.
            // data initialize
            Class objectType = obj.getClass(  );

            // treatment for different type data
            for( index = 0; index < persistentAttributes.length;
                    index++ ) {
                // count the indexNumber
                indexNumber = 0;
                // vector to store value
                Vector attrValue = new Vector(  );

                // Build the method call
                String attributeName     = persistentAttributes[index];
                // Accessor names are "get" plus the attribute name exactly as listed, so "Name"
                // becomes "getName". The lookup is case-sensitive, unlike isPersistentAttr.
                String methodName = ACCESSOR_PREFIX + attributeName;
              
                DEBUG.log( "Persistent Attribute: " + attributeName );
            
                // getMethod finds only public methods, inherited ones included. A null argument
                // list means a method with no parameters.
                acsr = objectType.getMethod( methodName, null );
          
                // The type of  attribute 
                Class attributeType     = acsr.getReturnType(  );
           
                DEBUG.log( "Invoking the accessor" );
              
                Object attrVal = acsr.invoke( obj, null );
              
                // Array attributes are unpacked into attrValue one element per entry. A null array
                // fails in Array.getLength and is rethrown below.
                if( attributeType.isArray(  ) ) {
                    // Object array attribure
                
                    //Get the type whether more than one value
                    Class c = attributeType.getComponentType(  );
               
                    // Get the name of the type
                    String compType = c.getName(  );
                
               
                    // Both branches store the element. The else branch adds a cast, so an element
                    // of any other type must implement MxPersistentObjectIfc or the call fails.
                    for( indexNumber = 0;
                            indexNumber < Array.getLength( attrVal );
                            indexNumber++ ) {
                        // Test the type , not Object
                        if( compType.equals( "int" ) || compType.equals( "long" )
                                || compType.equals( "boolean" )
                                || compType.equals( "java.lang.String" )
                                || MxString.class.isAssignableFrom( c )
                                || MxGUID.class.isAssignableFrom( c )
                                || MxObjectID.class.isAssignableFrom( c ) ) {
                            // Array.get boxes primitive elements, so an int[] {1, 2} is stored as
                            // Integer 1 and Integer 2.
                            attrValue.addElement( Array.get( attrVal, indexNumber ) );
                        }
                        else {
                            // Any other element type is a persistent object
                            attrValue.addElement( (MxPersistentObjectIfc)Array.get( attrVal, indexNumber ) );
                        }
                    }
                }
                else {
                    // A non-array value, null included, is stored as a one-element vector.
                    attrValue.addElement( attrVal );
                }

                // The declared return type is kept, so an array attribute carries its array type
                // while the vector holds its elements.
                MxAttribute attr = new MxAttribute( attributeName,
                        attributeType, attrValue );
              
                attributes.addElement( attr );
            }
        }
        catch( Exception e ) {
            // Any single reflection failure aborts the whole call, and no partial vector is
            // returned.
            DEBUG.exception( e );
            DEBUG.exit( "getObjectAttrs(MxPersistentObjectIfc, Class)" );
            throw e;
        }

        DEBUG.exit( "getObjectAttrs(MxPersistentObjectIfc, Class)" );

        return attributes;
    }
    
    /**
     * Get attribute's value.
     * 
     * @param String
     *                   the attribute's name
     * @param MxPersistentObjectIfc
     *                   the target MxPersistentObject
     * 
     * @return String
     *                   the attribute's value string
     * 
     * @exception MxObjectOperationFailedException
     *                   the accessor cannot be invoked
     */
    static String getAttrValue( String attrName, MxPersistentObjectIfc persObj )
            throws MxObjectOperationFailedException
    {
        DEBUG.enter( "getAttrValue" );

        String attrValueString = null;

        try {
            // The attribute needs a public no-argument getter "get" + attrName. Every failure
            // leaves as MxObjectOperationFailedException.
            String methodName = ACCESSOR_PREFIX + attrName;
            Class objectType = persObj.getClass(  );

            Method accessor = objectType.getMethod( methodName, null );
            Object attrValue = accessor.invoke( persObj, null );

            // The getter must return non-null, because its toString() is the result.
            MxAssert.assertTrue( (attrValue != null) );

            attrValueString = attrValue.toString(  );
        }
        catch( Exception e ) {
            DEBUG.exception( e );
            DEBUG.exit( "getAttrValue" );
            throw new MxObjectOperationFailedException( e );
        }

        DEBUG.exit( "getAttrValue" );

        return attrValueString;
    }
    
    /**
     * Get the class of the input object's attribute
     * 
     * @param attrName
     *                   the attribute's name
     * @param persObj
     *                   the objects of MxPersistentObjectIfc
     * 
     * @return Class
     *                   the class of the input object's attribute
     * 
     * @exception MxObjectOperationFailedException
     *                   the accessor cannot be found
     * 
     */
    static Class getAttrType( String attrName, MxPersistentObjectIfc persObj )
            throws MxObjectOperationFailedException
    {
        DEBUG.enter( "getAttrType" );

        String methodName = ACCESSOR_PREFIX + attrName;
        Class objectType = persObj.getClass(  );
        Class attrType = null;

        try {
            // The attribute's type is taken from the getter's return type, not from any field.
            Method accessor = objectType.getMethod( methodName, null );

            attrType = accessor.getReturnType(  );
        }
        catch( Exception e ) {
            DEBUG.exception( e );
            DEBUG.exit( "getAttrType" );
            throw new MxObjectOperationFailedException( e );
        }

        DEBUG.exit( "getAttrType" );

        return attrType;
    }
    
    /**
     * Set the value of the input object's attribute
     * 
     * @param String
     *                   the attribute's name
     * @param Object
     *                   the valuse to be set
     * @param MxPersistentObjectIfc
     *                   the target MxPersistentObject
     * 
     * @exception MxObjectOperationFailedException
     *                   the mutator cannot be invoked
     */
    static void setAttrValue( String attrName, Object attrValue,
            MxPersistentObjectIfc persObj ) throws MxObjectOperationFailedException
    {
        DEBUG.enter( "setAttrValue" );

        try {
            // The setter is looked up with exactly the getter's return type as its parameter.
            // "setX" must declare that type, and attrValue must be assignable to it, with
            // primitives passed as their wrappers.
            Class setAttrType = getAttrType( attrName, persObj );

            Class[] setAttrArgs = new Class[] { setAttrType };
            String methodName = MUTATOR_PREFIX + attrName;

            Method mutator = persObj.getClass(  ).getMethod( methodName,
                    setAttrArgs );

            Object[] setAttrValue = new Object[1];
            setAttrValue[0] = attrValue;
            mutator.invoke( persObj, setAttrValue );
        }
        catch( Exception e ) {
            DEBUG.exception( e );
            DEBUG.exit( "setAttrValue" );
            throw new MxObjectOperationFailedException( e );
        }

        DEBUG.exit( "setAttrValue" );
    }
    
 
    /**
     * Check wether the specified Attr name is Persistent? 
     * Does it  contains Persistent Attribule or not
     *
     * @param     String
     *                   Attribute name
     *            Class
     *                   Class object
     * @return    bool
     *                   true or false
     */
    static boolean isPersistentAttr( String attrName, Class cls ) {
        DEBUG.enter( "isPersistentAttr" );

        boolean isPersist = false;

        try {
            // Create an instance of the specified object
            MxPersistentObjectIfc obj;

            // Any failure to build or cast the instance returns false instead of throwing. A class
            // that cannot be checked therefore looks like one without the attribute.
            Object instance = cls.newInstance(  );
            obj = (MxPersistentObjectIfc)instance;

            return isPersistentAttr( attrName, obj );
        }
        catch( Exception e ) {
            // Get persistent Attributes Exception
            DEBUG.exception( e );
            DEBUG.log( "Get persistent attributes failed." );
            DEBUG.exit( "isPersistentAttr" );
            return isPersist;
        }
    }
    
    /**
     * Check is specified Attr name Persistent? 
     * Does it  contains Persistent Attribule or not
     *
     * @param     String
     *                   Attribute name
     *            MxIPersistentObject
     *                   MxPersistentObject object
     * @return    bool
     *                   true or false
     */
    static boolean isPersistentAttr( String attrName, MxPersistentObjectIfc obj ) 
    {
        DEBUG.enter( "isPersistentAttr(obj)" );
        
        // An array holds all the object's persistent attributes.
        String[] persistentAttributes;
        
        // Loop index
        int i;
        boolean isPersist = false;
        
        try {
            // Get the persistent attributes
            persistentAttributes = obj.getPersistentAttrs();
        } catch( Exception e )  {
            DEBUG.exception(e);
            DEBUG.log("Get persistent attributes failed.");
            DEBUG.exit("isPersistentAttr(obj)");
            return isPersist;
        }

        for( i = 0; i < persistentAttributes.length; i++ ) {
            // The match ignores case, so "name" matches "Name". attrName must not be null.
            if( attrName.equalsIgnoreCase(persistentAttributes[i]) ) {
                // Attribute is persistent
                isPersist = true;
                break;
            }
        }
        DEBUG.exit("isPersistentAttr(obj)");
        
        return isPersist;
    }
    
    String getKeyName( MxPersistentObjectIfc obj )
    {
        return obj.getKeyName();
    }
    
    /**
     * Get attribute's value held in the primary key
     * 
     * @param MxPersistentObjectIfc
     *                   the target MxPersistentObject
     * 
     * @return String
     *                   the attribute's value string
     * 
     * @exception MxObjectOperationFailedException
     * 
     */
    String getKeyValue(MxPersistentObjectIfc persistentObject ) throws MxObjectOperationFailedException {
        // The key attribute's value is read through the same getter rule as getAttrValue, so it
        // must be non-null.
        DEBUG.enter( "getKeyValue" );

        // An object that holds the value of the key name.
        String keyValue = null;
        
        try {
            // Get the primary key value
            keyValue = getAttrValue(getKeyName(persistentObject), persistentObject);
        }
        catch (MxObjectOperationFailedException e ) {
            DEBUG.exception ( e );
            DEBUG.log( "Get key value failed: " +  e.toString() );
            DEBUG.exit( "getKeyValue" );

            throw e;
        }
        DEBUG.exit( "getKeyValue" );
        return keyValue;
    }
       
}
