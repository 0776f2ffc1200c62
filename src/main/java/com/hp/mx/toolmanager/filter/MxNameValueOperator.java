package com.hp.mx.toolmanager.filter;

/**
 * A filter term: an attribute name, a value and the operator between them.
 */
public class MxNameValueOperator
{
    private final String myName;

    private final Object myValue;

    private final MxFilterOperator_t myOperator;

    public MxNameValueOperator(String name, Object value, MxFilterOperator_t operator)
    {
        myName = name;
        myValue = value;
        myOperator = operator;
    }

    public String getName()
    {
        return myName;
    }

    public Object getValue()
    {
        return myValue;
    }

    public MxFilterOperator_t getOperator()
    {
        return myOperator;
    }
}
