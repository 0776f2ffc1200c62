package com.hp.mx.repositorymanager;

import java.util.List;

/**
 * The MxPersistentDataManagerIfc interface declares public methods that a
 * persistent data manager implementation must implement.
 */
public interface MxPersistentDataManagerIfc {

	/**
	 * Open the repository. This method is supposed to be called before any 
	 * repository manager operation. 
	 * <P>
	 * Execution Characteristics:
	 * <P>
	 * Repeatable - Idempotent - Atomic
	 * <P>
	 * 1. Repeatable - calls to the method are repeatable with consistent behavior
	 * <P>
	 * 2. Idempotent - calls to this method are idempotent in that no side-
	 * effect is incurred if the method ends abnormally (<code>
	 * <i>MxClientException</i></code> is thrown) and the method re-tried.
	 * <P>
	 * 3. Atomic - this method is completely successful or fails. The method
	 * throws <code>MxClientException</code> when it fails. 
	 * 
	 * @exception MxConnectionException
	 *            Repository connection failed. 
	 *            <P>
	 *            Possible cause:
	 *            <P>
	 *            a. The Mx server has lost its connection to the Repository.
	 *            It is busy reconnecting. This is a temporary cases and the
	 *            connection will return to normal soon if the Repository running.
	 */
	public void openRepository() throws MxConnectionException ;

	/**
	 * Add a new persistent object to the Repository. 
	 *
	 * @param object the target persistent object
	 * 
	 * @exception MxDuplicateObjectException
	 *            The specified object has already existed in Repository.
	 * 
	 * @exception MxConnectionException
	 *            Repository connection failed. 
	 *            <P>
	 *            Possible cause:
	 * <P>(1) The Mx server has lost its connection to the Repository. It is
	 * busy reconnecting.
	 * 
	 * @exception MxServerBusyException
	 *            Repository is busy in accomplishing other tasks.
	 * 
	 * @exception MxDBOperationFailedException
	 *            The Database is broken.
	 *    
	 * @exception MxObjectOperationFailedException
	 *            The specified object is mal-formatted.
	 *                              
	 * <P>Execution Characteristics:
	 * <P>Repeatable - Idempotent - Atomic
	 * <p>1. Repeatable - calls to the method are repeatable.
	 * <P>2. Idempotent - calls to this method are idempotent.
	 * <P>3. Atomic - this method is completely successful or a 
	 *                MxObjectOperationFailedException is thrown.
	 */
	public void addObject( MxPersistentObjectIfc object )
            throws MxDuplicateObjectException, MxConnectionException,
                   MxServerBusyException, MxDBOperationFailedException,
                   MxObjectOperationFailedException;

	/**
	 * Modify the specified persistent object from the Repository.
	 *
	 * @param object the target persistent object
	 * 
	 * @exception MxUndefinedObjectException
	 *            The specified MxPersistentObject does not exist.
	 * 
	 * @exception MxConnectionException
	 *            Repository connection failed. 
	 *            <P>
	 *            Possible cause:
	 *            <P>(1) The Mx server has lost its connection to the Repository.
	 * It is busy reconnecting.
	 * 
	 * @exception MxServerBusyException
	 * 			Repository is busy in accomplishing other tasks.
	 * 
	 * @exception MxDBOperationFailedException
	 *             The Database is broken.
	 *    
	 * @exception MxObjectOperationFailedException
     *             The specified object is mal-formatted.
     *                              
	 * Modify the specified persistent object from the Repository.
	 * <P> Execution Characteristics:
	 * <P> Repeatable - Idempotent - Atomic
	 * <p> 1. Repeatable - calls to the method are repeatable.
	 * <P> 2. Idempotent - calls to this method are idempotent.
	 * <P> 3. Atomic - this method is completely successful or a 
	 *     MxObjectOperationFailedException is thrown. 
	 */
	public void modifyObject( MxPersistentObjectIfc object )
            throws MxUndefinedObjectException, MxConnectionException,
                   MxServerBusyException, MxDBOperationFailedException,
                   MxObjectOperationFailedException ;

	/**
	 * Read an object from the Repository.
	 * 
	 * @param  persistentObject
  	 *        the target persistent object
	 * 
	 * @exception MxUndefinedObjectException
	 *            The specified MxPersistentObject does not exist.
	 * 
	 * @exception MxConnectionException
	 *            Repository connection failed. 
	 *            <P>
	 *            Possible cause:
	 * <P>(1) The Mx server has lost its connection to the Repository. It is
	 * busy reconnecting.
	 * 
	 * @exception MxServerBusyException
	 * 			   Repository is busy in accomplishing other tasks.
	 * 
	 * @exception MxDBOperationFailedException
	 *             The Database is broken.
	 *    
	 * @exception MxObjectOperationFailedException
     *             The specified object is mal-formatted.
     *                              
	 * Execution Characteristics:
	 * Repeatable - Idempotent - Atomic
	 * 1. Repeatable - calls to the method are repeatable.
	 * 2. Idempotent - calls to this method are idempotent.
	 * 3. Atomic - this method is completely successful or a 
	 *    MxObjectOperationFailedException is thrown. 
	 */
	public void readObject(  MxPersistentObjectIfc persistentObject )
	     throws MxUndefinedObjectException, MxConnectionException,
		        MxServerBusyException, MxDBOperationFailedException, 
		        MxObjectOperationFailedException ;


	/**
	 * Delete the specified persistent object from the Repository.
	 * <P>
	 * @param persistentObject the target persistent object
	 * 
	 * @exception MxUndefinedObjectException
	 *            The specified MxPersistentObject does not exist.
	 * 
     * @exception MxConnectionException
     *            Repository connection failed. 
     *            <P>
     *            Possible cause:
	 *            <P>
	 *            (1) The Mx server has lost its connection to the Repository.
	 *                It is busy reconnecting.
	 * 
     * @exception MxServerBusyException
     *            Repository is busy in accomplishing other tasks.
	 * 
     * @exception MxDBOperationFailedException
     *            The Database is broken.
	 *    
	 * @exception MxObjectOperationFailedException
     *            The specified object is mal-formatted.
     * <P>
	 * Execution Characteristics:
	 * <P>
	 * Repeatable - Idempotent - Atomic
	 * <p>
	 * 1 . Repeatable - calls to the method are repeatable.
	 * <P>
	 * 2 . Idempotent - calls to this method are idempotent if the object
	 *     non-existent the method will return without incident. 
	 * <P>
	 * 3 . Atomic - this method is completely successful or a 
	 *     MxObjectOperationFailedException is thrown. 
	 */
	public void deleteObject(  MxPersistentObjectIfc persistentObject )
	     throws MxUndefinedObjectException, MxConnectionException,
		        MxServerBusyException, MxDBOperationFailedException, 
		        MxObjectOperationFailedException ;

/**
 * List the names of all the objects of the same type specified
 * by <code>persistentObject</code> in repository. If 
 * <code>persistentObject</code> is not a valid object, it throws
 * <code>MxObjectOperationFailedException</code> exception.
 * <P>
 * To get an object list based on some filter 
 * (like get all permanent clients), please invoke 
 * <code>
 *  <p>MxPersistentDataManagerIfc pdMgr 
 *  <br>List clientList 
 *  <br>pdMgr.getObjectList(new MxClient())
 * </code>
 * Invoke the <code>MxClient</code>'s <code>isMatch()</code>
 * method as a filter in <code>getObject()</code> one by one
 * to find out whether the target object is an element in a list while
 * building a list of all the permanent clients.
 * <P>
 * This method does not have the concept of pages. Try not to use
 * this methods as it returns all the objects.  All operations are done in
 * a frame of complete repository.
 * <P>
 * <br>Execution Characteristics:
 * <P>
 * Repeatable - Idempotent - Atomic
 * <p>1 . Repeatable - calls to the method are repeatable.
 * <P>2 . Idempotent - calls to this method are idempotent.
 * <P>3 . Atomic - this method is completely successful or a 
 *     MxObjectOperationFailedException is thrown. 
 * 
 *	@param persistentObject the Persistent object
 *   
 *	@return <code>String[]</code> a String[] of all the names of 
 *  MxPersistentObject <code>String</code> objects
 *
 *	@exception <code>
 *       <i>MxObjectOperationFailedException</i>					
 *  </code>
 */
	public String[] listObjects( MxPersistentObjectIfc persistentObject )
             throws MxUndefinedObjectException,MxConnectionException,MxServerBusyException, MxDBOperationFailedException,MxObjectOperationFailedException;


   /**
	 * Gets a list of MxPersistentObjectImp of persistentObject type in
	 * Repository.whenever getObjectList() is invoked, the iterator is either
	 * just getting started or is at the top of current record. Each call to next()
	 *  returns a MxPersistentObjectImp. <tt>
	 *  <p>List myList = getObjectList(new MxClient());
	 * <br>Iterator iter= myList.iterator();
	 * <br>MxClientImp client;
     * <br>int i=5; // We are showing 5 elements at a time.
     * <br>while (iter.hasNext() &amp;&amp; i>0) {
     * <br> client = (MxClientImp)iter.next(); 
     * <br> System.out.println(client);
     * <br> i--;
     * <br> }
	 * <br> </tt>
	 * <P>
	 * <br>Execution Characteristics:
	 * <p>
	 * Repeatable - Idempotent - Atomic
	 * <p>
	 * 1. Repeatable - calls to the method are repeatable.
     * <p>
	 * 2. Idempotent - calls to this method are idempotent.
     * <p>
	 * 3. Atomic - this method is completely successful or a 
	 *    MxObjectOperationFailedException is thrown. 
	 *
	 *	@param persistentObject Persistent object
	 *
	 *	@return <code>List</code> Object
	 *
	 *	@exception <code>
	 *   <i>MxObjectOperationFailedException</i>					
	 *  </code>						 
	 */



   public List getObjectList(
		MxPersistentObjectIfc persistentObject)
		throws MxUndefinedObjectException, MxConnectionException,
		MxServerBusyException, MxDBOperationFailedException, 
		MxObjectOperationFailedException ;

	/**
	 * Close the repository. This method is supposed to be called after any 
	 * other repository manager operation in this method. This method will destroy
	 * the connection to the Repository.
	 * <P>
	 * Execution Characteristics:
	 * <P>
	 * Repeatable - Idempotent - Atomic
	 * <P>
	 * 1. Repeatable - calls to the method are repeatable.
	 * <P>
	 * 2. Idempotent - calls to this method are idempotent.
	 * <P>
	 * 3. Atomic - this method is completely successful or a 
	 *    <code>MxClientException</code> is thrown.  
	 */
	public void closeRepository() ;

}
