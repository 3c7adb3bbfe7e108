package com.cydavik.protocol.rdm;

import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;
import java.util.Enumeration;

/**
 * The service that provide access to device's data.
 *
 */
public interface DatabaseService extends Service {
	
    /**
     * Get subtree from the database. 
     * 
     * This method gets subtree, with specified root, from the database. 
     * The parameter <code>search</code> is a string, that we use to locate root of the subtree to
     * be retrieved. Each node of the database has "id" attribute. The database nodes have attributes,
     * names of which are specified by the <code>criterion</code> parameter. 
     * A root attribute of subtree must have the "id" attribute and other nodes have attribute, 
     * indicated by the <code>criterion</code> parameter.
     * These criterions are similar to SQL operator WHERE:
     * <UL>
     * <li>eq - equal, </li>
     * <li>ghq - greater than or equal,</li>
     * <li>lwq - less than or equal, </li>
     * <li>gh - greater than,</li>
     * <li>lw - less than.</li>
     * </UL>
     * For example if <code>search</code> is "3_2_1", <code>criterion</code> is "eq",
     * then the root of subtree, that this operation returns will be node with id = "3_2_1"; then 
     * the operation retrieves elements with attributes "NoInSet" = "3_2_1".
     * <p>
     * Because subtree can be too big and contain too many elements to be retrieved by one call
     * to database, we can specify a depth of the subtree by <code>depth</code> parameter,
     * which is just a number. The root of subtree has a level 1, the children of root has 
     * level 2 etc. If <code>depth</code> is less than or equal to 0 then no depth limits. 
     * 
     * @param search the search string
     * @param criterion the criterion
     * @param value the criterion value
     * @param depth the depth
     * @return the {@link TreeNode} object that represents the root element of subtree.
     * @throws IOException
     * @throws RdmException
     */
	TreeNode get(String search, String criterion, String value, int depth) throws IOException, RdmException;

    /**
     * Count elements in the database. 
     * 
     * This operation will determine the number of elements, in the part of the database located by 
     * the <code>search</code> string. The <code>search</code> string is a string, that we use to 
     * locate root element of subtree. Each node of database has "id" attribute. The database nodes
     * have other attributes. 
     * For example if <code>search</code> string is "3_2_1", then the root of counting subtree
     * will be node with id = "3_2_1", and operation will count all of child nodes of that node
     * and returns this number. If <code>search</code> string is <code>null</code>, 
     * then operation will count all elements of database.
     *  
     * @param search the search string
     * @return the number of elements
     * @throws IOException
     * @throws RdmException
     */
	int count(String search) throws IOException, RdmException;

    /**
     * Append data to the database.
     * 
     * This operation will append new element (sub-tree) to the database under the tree 
     * element specified by the <code>search</code> parameter.
     * 
     * @param search the search string
     * @param tree the data to be appended
     * @throws IOException
     * @throws RdmException
     */
	int append(String search, TreeNode tree) throws IOException, RdmException;

	/**
     * Append data to the database.
     * 
     * This operation will append new element (sub-tree) to the database under the tree 
     * element specified by the <code>search</code> parameter.
     * 
     * @param search the search string
     * @param iter the data to be appended
     * @throws IOException
     * @throws RdmException
     */
	int append(String search, TreeIter iter) throws IOException, RdmException;

    /**
     * Update existing element.
     * 
     * @param id id of the element to be updated
     * @param tree the data to replace the existing element.
     * @throws IOException
     * @throws RdmException
     */
	int update(String id, TreeNode tree) throws IOException, RdmException;

    /**
     * Update existing element.
     * 
     * @param id id of the element to be updated
     * @param iter the data to replace the existing element.
     * @throws IOException
     * @throws RdmException
     */
	int update(String id, TreeIter iter) throws IOException, RdmException;
	
    /**
     * Delete sub-tree.
     * 
     * @param search the search string.
     * @throws IOException
     * @throws RdmException
     */
	int delete(String search) throws IOException, RdmException;
	
	/**
	 * Get updated port id
	 * @param oldId old port id
	 * @return new port id
	 */
	String getUpdatedPortId(String oldId) throws IOException, RdmException;
	
	// Transaction support
	
	/**
	 * Returns whether this RDM database session is in transaction. 
	 */
	public boolean isInTrans();
	
	/**
	 * See get().
	 * 
	 * @param search the search string
	 * @param criterion the criterion
	 * @param value the criterion value
	 * @param depth the depth
	 */
	public void transGet(String search, String criterion, String value, int depth);

	/**
	 * See count().
	 * @param search
	 */
	public void transCount(String search);
	
	/**
	 * See append().
	 * 
	 * @param search the search string
	 * @param tree the data to be appended
	 */
	public void transAppend(String search, TreeNode tree);
	
	/**
	 * See append().
	 * 
	 * @param search the search string
	 * @param iter the data to be appended
	 */
	public void transAppend(String search, TreeIter iter);

	/**
	 * See update().
	 * @param id id of the element to be updated
  	 * @param tree the data to replace the existing element.
	 */
	public void transUpdate(String id, TreeNode tree);
	
	/**
	 * See update().
	 * @param id id of the element to be updated
  	 * @param iter the data to replace the existing element.
	 */
	public void transUpdate(String id, TreeIter iter);

	/**
	 * @param search the search string.
	 */
	public void transDelete(String search);
	
    /**
     * Commits this transaction and returns an enumeration of the results of all operations 
     * in this transaction.
     * 
     * @return the <code>Enumeration</code> object, to iterate over operations results
     * @throws IOException
     * @throws RdmException
     */
    public Enumeration transCommit() throws IOException, RdmException;
    
    /**
     * Rollbacks this transaction.
     * 
     * After this call this transaction will be closed.
     */
    public void transCancel();
}
