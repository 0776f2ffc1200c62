package com.hp.mx.object;

import com.hp.mx.repositorymanager.MxPersistentObjectIfc;

/**
 * A persistent object of the larger program. The persistence layer stores it class by class up
 * its hierarchy, one table for each class that is an MxObject.
 */
public interface MxObject extends MxPersistentObjectIfc
{
}
