package com.hp.mx.utilities;

/**
 * Checks of conditions that must hold.
 */
public class MxAssert
{
    /**
     * @param condition the condition that must hold
     * @exception IllegalStateException when it does not
     */
    public static void assertTrue(boolean condition)
    {
        if (!condition)
        {
            throw new IllegalStateException("Assertion failed");
        }
    }
}
