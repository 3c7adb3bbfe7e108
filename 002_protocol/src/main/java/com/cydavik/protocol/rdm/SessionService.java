package com.cydavik.protocol.rdm;

import java.io.IOException;

/**
 * Rdm session management.
 * The session service is the main service, provides access to management of active sessions and 
 * checking of privileges of a user that uses created session.
 * 
 * The object of session service must be created when connection is established. Using this interface
 * user can open/close sessions, check privileges. When all work with device will be finished, it is 
 * necessary to call method <code>close()</code>.
 *
 */
public interface SessionService extends Service {

	/**
	 * Open session as anonymous user. 
	 * 
	 * @return The created session entity.
	 */
	public Session openSession() throws IOException, RdmException;
	
	/**
	 * Create session for the given resource.
	 * 
	 * @return The created session entity.
	 */
	public Session openSession(String resourceUsed) throws IOException, RdmException;
	
	/**
	 * Create session for the given resource and user name; the user is sent only with a resource.
	 * 
	 * @return The created session entity.
	 */
	public Session openSession(String resourceUsed, String user) throws IOException, RdmException;
	
	/**
	 * Close session.
	 * 
	 * @param session the session to be closed.
	 * @return <code>true</code>
	 * @throws RdmException, IOException
	 */
	public boolean closeSession(Session session) throws IOException, RdmException;
	
	/**
	 * Close session by id.
	 * 
	 * @param id the session id.
	 */
	public boolean closeSession(String id) throws IOException, RdmException;

	/**
	 * Get current session.
	 * 
	 * @return the current session.
	 */
	public Session getCurrentSession() throws IOException, RdmException;

	/**
	 * Check user's permission.
	 * 
	 * @param permission the privilege to be checked.
	 * @return the permission.
	 */
	public Permission checkPermission(String permission) throws IOException, RdmException;

	/**
	 * Check user's permissions.
	 * 
	 * @param permission list of privileges to be checked.
	 * @return the user's permissions.
	 */
	public Permission[] checkPermissions(String[] permission) throws IOException, RdmException;

	/**
	 * Check user's specific privileges in relation to some nodes, presented in permission nodes.
	 * 
	 * @param permission list of user's privileges.
	 * @return the user's privileges.
	 */
	public Permission[] checkPermissions(Permission[] permission) throws IOException, RdmException;
}
