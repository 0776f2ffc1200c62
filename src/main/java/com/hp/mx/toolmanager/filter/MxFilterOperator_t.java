package com.hp.mx.toolmanager.filter;

import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
 * The operators of a filter term.
 */
public class MxFilterOperator_t extends MxBasicEnum
{
    static
    {
        // Runs before the operators below are constructed.
        MxBasicEnum.createOrdinalMap(MxFilterOperator_t.class);
    }

    /**
     * The attribute equals the value.
     */
    public static final MxFilterOperator_t OPERATOR_EQ =
        new MxFilterOperator_t("eq");

    /**
     * The attribute includes the value.
     */
    public static final MxFilterOperator_t OPERATOR_INCLUDES =
        new MxFilterOperator_t("includes");

    private MxFilterOperator_t(String name)
    {
        super(name);
    }
}
