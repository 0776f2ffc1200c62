package com.hp.mx.repositorymanager;

import com.hp.mx.utilities.MxAssert;
import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
* Defines the different operations performed on the repository
*/

public class MxConfigOperator_t extends MxBasicEnum
{
    /**
    * The name of this class.
    */
    private static final String CLASS_NAME = "com.hp.mx.repositorymanager.MxConfigOperator_t";
    private static Class ourClass;

    /**
    * Initializes the class
    */
    static
    {
        try
        {
            // Static initializers run in textual order. This block, including its call to
            // createOrdinalMap, therefore runs before any of the operator constants below are
            // constructed. Moving the constants above it changes that order.
            ourClass  = Class.forName(CLASS_NAME);
            // create the value map
            MxBasicEnum.createOrdinalMap(ourClass);
        }
        catch(ClassNotFoundException ex)
        {
            //It should never fail!
            MxAssert.assertTrue(false);
        }
    }


    /**
    * Configure the repository
    */ 
    public static final MxConfigOperator_t OPERATOR_CONFIG =
        new MxConfigOperator_t("conf");
    /**
    * Setup the repository
    */ 
    public static final MxConfigOperator_t OPERATOR_SETUP =
        new MxConfigOperator_t("setup");
    /**
    * Update the repository
    */ 
    public static final MxConfigOperator_t OPERATOR_UPDATE = 
        new MxConfigOperator_t("update");
    /**
    * Unconfigure the repository
    */ 
    public static final MxConfigOperator_t OPERATOR_UNCONFIG =
        new MxConfigOperator_t("unco");
    /**
    * Unsetup the repository
    */ 
    public static final MxConfigOperator_t OPERATOR_UNSETUP =
        new MxConfigOperator_t("unset");

    /**
    * Converts the given value to the MxConfigOperator_t enumerated type.
    * 
    * @param value 
    *               the given ordinal value
    * @return       The MxConfigOperator_t enumerated type if 
    *               the value is valid.
    */
    public static MxConfigOperator_t getByValue(int value)
    {
        // Looks the value up by ordinal in the map registered for ourClass. The cast expects only
        // instances of this class under that key.
        return (MxConfigOperator_t) MxBasicEnum.getByClassAndOrdinal(ourClass,value);
    }

    /**
    * Constructor
    * 
    * @param name The name of the operator
    */
    private  MxConfigOperator_t(String name)
    {
        super(name);
    }
};
