/*
 * Wraps one shared runtime API connection to the CT servers behind the AccessControl contract. The
 * constructor calls initialize, which builds that connection once from AccessControlConfiguration.
 * After that, each public check turns its arguments into option maps, calls the runtime API, and
 * converts the results or exceptions into the package's exception types. The connection,
 * configuration and token flag are static, so every instance shares them. With tokens enabled,
 * successful authentication and authorization return a CTAuthToken; with tokens off they return
 * null.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import sirrus.connect.ConnectionDescriptor;
import sirrus.runtime.APIFactory;
import sirrus.runtime.RuntimeAPI;
import sirrus.runtime.RuntimeAPIException;
import sirrus.runtime.ServerDescriptor;
import sirrus.runtime.TokenException;

public class CTAccessControl implements AccessControl {
	/**
	 * Property-name groups meant to be passed whole as the propertyNames argument of
	 * getUserProperties.
	 */
	public static final String[] PERSONAL_INFO_PROPERTIES = new String[] { "x-ctfirstname", "x-ctlastname", "x-ctemail", "telephonenumber" };
	public static final String[] GROUP_PROPERTY = new String[] {"x-ctallgroups"};
	public static final String[] MANAGER_PROPERTY = new String[] {"manager"};
	public static final String[] MANAGER_LIST_PROPERTY = new String[] {"x-managerlist"};
	/**
	 * These three parts form the tracker user name used in initialize; for an application name
	 * "Billing" the name is "JavaCTRuntimeApiTracker-6.3-Billing".
	 */
	private static final String TRACKER_PREFIX         = "JavaCTRuntimeApiTracker-";
	private static final String TRACKER_VERSION 	   = "6.3-";
	private static final String TRACKER_WRONG_PASSWD 	   = "tracker-wrong-passwd";

	private static Logger logger = Logger.getLogger(CTAccessControl.class);
	/**
	 * Static, so it is shared by every instance; it is assigned only inside initialize.
	 */
	private static AccessControlConfiguration accessControlConfiguration = null;
	/**
	 * Static, so setTokenEnabled on any instance switches token handling for all instances; it
	 * stays false until set.
	 */
	private static boolean tokenEnabled = false;
	private static String hostType = null;
	/**
	 * Defaults to true; initialize clears it only when the configured value equals "false",
	 * ignoring case.
	 */
	private static boolean roundRobin = true;

	/**
	 * Stays null until initialize creates it, and the null check in initialize relies on it to
	 * skip setup on later constructions.
	 */
	private static RuntimeAPI runtimeAPI = null;

	/***
	 * 
	 * @throws AccessCtrlConfigException
	 * @throws AccessControlSystemException
	 */
	private synchronized void initialize() throws AccessCtrlConfigException, AccessControlSystemException {
		// Setup runs only while no runtime API exists; once one is set, later calls do nothing.
		if (CTAccessControl.runtimeAPI == null ) {
			accessControlConfiguration = new AccessControlConfiguration();
			Map options = new HashMap();

			// The connection is created with both options OFF; whether tokens are used is decided
			// per call in the option maps of authenticate and authorize.
			options.put("PROPERTIES_OPTION", "OFF");
			options.put("TOKENS_OPTION", "OFF");

			// Both kinds of descriptor are built from the same host list whatever the host type
			// is, though only one of them is passed to the factory below.
			ConnectionDescriptor[] connectionDescriptors = getConnectionDescriptors();
			ArrayList serverDescriptors  = getServerDescriptors();
			// The single configured preference string is wrapped in a one-element array because
			// both factory methods take an array.
			String[] prefList = new String[1];
			prefList[0] = accessControlConfiguration.getPrefList();

			hostType = accessControlConfiguration.getHostType();
			// For example, a configured value of "FALSE" or "false" disables round robin, while
			// "no" or "0" leaves it enabled.
			if (accessControlConfiguration.getRoundRobin().compareToIgnoreCase("false") == 0)
				roundRobin = false;

			String trackerName = TRACKER_PREFIX + TRACKER_VERSION + accessControlConfiguration.getApplName();
			// Only failures inside this block become AccessControlSystemException; errors from
			// building the configuration and descriptors above propagate unchanged.
			try {
				logger.debug("Creating the connection to the CT servers.  Host type is " + hostType);
					
				// Type "D" connects through dispatchers using the connection descriptors, and "A"
				// connects directly to the server list. Any other value leaves runtimeAPI null.
				if (hostType.compareTo("D") == 0) {
					CTAccessControl.runtimeAPI = APIFactory.createFromServerDispatchers(options,
																				connectionDescriptors,
																				accessControlConfiguration.getAuthServerTimeout(),
																				roundRobin,
																				prefList,
																				accessControlConfiguration.getRetryCount());
				}
				else if (hostType.compareTo("A") == 0) {
					CTAccessControl.runtimeAPI = APIFactory.createFromServerList(options,
																				serverDescriptors,
																				roundRobin,
																				accessControlConfiguration.getRetryCount(),
																				prefList);
																				
				}
				
				// a tracker login with a deliberately wrong password; its failure is expected
				authenticate(new BasicCredential(trackerName, TRACKER_WRONG_PASSWD));
				// Reached only if the tracker login does not throw; with tokens off that means
				// authenticate returned null.
				logger.info("Connection to ClearTrust initialized; TRACKER set to \"" + trackerName + "\"");
			} catch (AuthenticationException | InvalidCredentialException e) {
				// expected result of the tracker login
			} catch (RuntimeAPIException e) {
				logger.error("System Error initializing connection to ClearTrust.", e);
				throw new AccessControlSystemException("System Error initializing connection to ClearTrust.", e);
			} catch ( Exception e) {
				logger.error("System Error initializing connection to ClearTrust.", e);
				throw new AccessControlSystemException("System Error initializing connection to ClearTrust. ", e);
			}
		}
	}

	/***
	 * 
	 * @throws AccessControlSystemException
	 * @throws AccessCtrlConfigException
	 */
	protected CTAccessControl() throws AccessCtrlConfigException, AccessControlSystemException {
		// Every construction goes through initialize, so the first one that succeeds sets up the
		// connection that all later instances use.
		initialize();
	}

	/**
	 * Dispatches on the concrete credential class. A BasicCredential is checked by user id and
	 * password, and a CTAuthToken by token validation. Any other subclass is rejected as a system
	 * error rather than as an invalid credential.
	 */
	public CTAuthToken authenticate(Credential c) throws AuthenticationException, AccessControlSystemException, InvalidCredentialException {
		if (c instanceof BasicCredential) {
			return authenticateWithBasicCredential(c.getIdentifier(), (String) c.getCredential());
		} else if (c instanceof CTAuthToken) {
			return authenticateWithToken((String) c.getCredential());
		} else {
			String errorMsg = "Credential class not implemented: " + c.getClass().getName();
			logger.error(errorMsg);
			throw new AccessControlSystemException(errorMsg);
		} 
	}

	/***
	 * 
	 * @param userName
	 * @param pwd
	 * @return
	 * @throws AuthenticationException
	 * @throws AccessControlSystemException
	 */
	private CTAuthToken authenticateWithBasicCredential(String userName, String pwd) throws AuthenticationException, AccessControlSystemException, InvalidCredentialException {
		Map options = new HashMap();
		Map result = null;
		String token = null;

		// A single map carries both identity and password; the runtime API receives no separate
		// user argument.
		options.put("SC_USER_ID", userName);
		options.put("AUTHENTICATION_TYPE", "SC_BASIC");
		options.put("CREDENTIALS", pwd);

		// The shared static flag decides whether the server is asked to issue a token, and so
		// decides whether this method returns a token or null.
		if (this.isTokenEnabled()) {
			options.put("TOKENS_OPTION", "ON");
		} else {
			options.put("TOKENS_OPTION", "OFF");
		}

		try {
			result = runtimeAPI.authenticate(options);
		} catch (RuntimeAPIException e) {
			logger.error( "Problem during authentication.", e);
			throw new AccessControlSystemException( "Problem during authentication. Error: " + e.getMessage());
		} catch (Exception e) {
			logger.error( "System Error during authentication.", e);
			throw new AccessControlSystemException( "System Error during authentication.", e);
		}

		// if it does not throw an AuthenticationException up to now, it means the authentication returned SUCCESS
		CTResultHelper.verifyResultMap((String) result.get("AUTHENTICATION_RESULT"), userName, null);

		// When tokens are enabled, a missing or empty token after a successful result counts as a
		// system fault, not as an authentication failure.
		token = (String) result.get("SC_TOKEN");
		if (this.isTokenEnabled()) {
			if (token == null || "".equals(token)) {
				String errorMsg = "No token returned on although was token enabled.";
				logger.error(errorMsg);
				throw new AccessControlSystemException(errorMsg);
			} else {
				logger.debug("Returned token from authentication.");
				return new CTAuthToken(token);
			}
		}
		logger.info("Authentication Success, username = " + userName);

		// Null means success without a token, so callers must not read null as a failed login.
		return null;
	}

	/***
	 * 
	 * @param token
	 * @return
	 * @throws AccessControlSystemException
	 * @throws InvalidCredentialException
	 */
	private CTAuthToken authenticateWithToken(String token) throws AccessControlSystemException, InvalidCredentialException {
		String validatedToken;
		
		try {
			// The token returned by validateToken is wrapped in a new CTAuthToken instead of
			// returning the caller's. A TokenException is reported as an invalid credential; any
			// other error becomes a system error.
			validatedToken = runtimeAPI.validateToken(token);
		} catch (TokenException e) {
			String errorMsg = "Validating the token: " + e.getMessage();
			logger.error(errorMsg);
			throw new InvalidCredentialException("Validating the token: ", e);
		} catch (RuntimeAPIException e) {
			logger.error( "Problem during authentication.", e);
			throw new AccessControlSystemException( "Problem during authentication. Error: " + e.getMessage());
		} catch (Exception e) {
			logger.error( "System Error during authentication.", e);
			throw new AccessControlSystemException( "System Error during authentication.", e);
		}

		return new CTAuthToken(validatedToken);
	}

	public CTAuthToken authorize(Credential c, Resource r)  throws AuthenticationException, AccessControlSystemException, InvalidCredentialException, AuthorizationException {		
		Map authOptions = new HashMap(); //Authentication Options
		Map authrzOptions = new HashMap(); //Authorization Options
		Map result = null;
		String token = null;

		// Unlike authenticate, this method sends authentication and authorization options together
		// in one call, so a basic credential is authenticated and authorized at once.
		if (this.isTokenEnabled()) {
			authOptions.put("TOKENS_OPTION", "ON");
		} else {
			authOptions.put("TOKENS_OPTION", "OFF");
		}
		//
		// authentication type related information
		if (c instanceof BasicCredential) {
			authOptions.put("AUTHENTICATION_TYPE", "SC_BASIC");
			authOptions.put("SC_USER_ID", c.getIdentifier());
			authOptions.put("CREDENTIALS", c.getCredential());
		} else if (c instanceof CTAuthToken) {
			authOptions.put("AUTHENTICATION_TYPE", "SC_USER_CHECK");
			authOptions.put("SC_TOKEN", c.getCredential());
		} else {
			// Here an unsupported credential class raises InvalidCredentialException, while
			// authenticate raises AccessControlSystemException for the same case.
			String errorMsg = c.toString() + " is not implemented in " + getClass().getName();
			logger.error("Programming error " + errorMsg);
			throw new InvalidCredentialException(errorMsg);
		}

		//
		// authorization options related information
		if (r instanceof CTApplication) {
			authrzOptions.put("TYPE", "APP_FUNCTION");
			authrzOptions.put("APPLICATION_NAME", r.getTarget());
			authrzOptions.put("FUNCTION_NAME", r.getName());
		} else if (r instanceof CTWebServer) {
			authrzOptions.put("TYPE", "WEB_RESOURCE");
			authrzOptions.put("WEB_SERVER_NAME", r.getTarget());
			authrzOptions.put("URI", r.getName());
		} else {
			String errorMsg = "Programming error Authentication type " + r.getClass().getName() + " not supported.";
			logger.error(errorMsg);
			throw new AccessControlSystemException(errorMsg);
		}

		try {
			result = runtimeAPI.authorize(authOptions, authrzOptions);
		} catch (RuntimeAPIException e) {
			logger.error( "Problem during authorization.", e);
			throw new AccessControlSystemException( "Problem during authorization. Error: " + e.getMessage());
		} catch (Exception e) {
			logger.error( "System Error during authorization.", e);
			throw new AccessControlSystemException( "System Error during authorization.", e);
		}

		// if it does not throw an AuthorizationException up to now, it means the authorization returned SUCCESS
		CTResultHelper.verifyResultMap((String) result.get("AUTHORIZATION_RESULT"), c.getIdentifier(), r.getTarget() + "-" + r.getName());

		token = (String) result.get("SC_TOKEN");

		// user has to be authenticated before is authorized so we do not need to throw an AuthenticationException
		// AuthenticationException will be thrown by method verifyResultMap() from CTResultHelper
		if (this.isTokenEnabled()) {
			if (token == null || "".equals(token)) {
				String errorMsg = "No token returned on although was token enabled.";
				logger.error(errorMsg);
				throw new AccessControlSystemException(errorMsg);
			} else {
				logger.debug("Returned token from authorization." +
						" Authorized for resource = " + r.getTarget() + "-" + r.getName());
				return new CTAuthToken(token);
			}
		}
		logger.info("Authorization Success for resources = " + r.getTarget() + "-" + r.getName());

		// As in authenticateWithBasicCredential, null here means success without a token.
		return null;
	}

	
	/***
	 * 
	 * @param userName
	 * @param resource
	 * @throws AuthorizationException
	 * @throws AccessControlSystemException
	 */
	public void testAuthorize(String userName, Resource resource) throws AccessControlSystemException, AuthenticationException, AuthorizationException {
		Map authOptions = new HashMap(); //Authentication Options
		Map authrzOptions = new HashMap(); //Authorization Options
		Map result = null;
		
		//
		// for no TOKEN
		authOptions.put("TOKENS_OPTION", "OFF");
		
		// Only a user id is sent, with no password or token, so this checks a named user's rights
		// for the resource without the caller supplying credentials.
		authOptions.put("AUTHENTICATION_TYPE", "SC_USER_CHECK");
		authOptions.put("SC_USER_ID", userName);

		//
		// authorization options related information
		if (resource instanceof CTApplication) {
			authrzOptions.put("TYPE", "APP_FUNCTION");
			authrzOptions.put("APPLICATION_NAME", resource.getTarget());
			authrzOptions.put("FUNCTION_NAME", resource.getName());
		} else if (resource instanceof CTWebServer) {
			authrzOptions.put("TYPE", "WEB_RESOURCE");
			authrzOptions.put("WEB_SERVER_NAME", resource.getTarget());
			authrzOptions.put("URI", resource.getName());
		} else {
			String errorMsg = "Programming error Authentication type " + resource.toString() + " not supported.";
			logger.error(errorMsg);
			throw new AccessControlSystemException(errorMsg);
		}

		try {
			result = runtimeAPI.authorize(authOptions, authrzOptions);
			// A denial from verifyResultMap reaches the caller as AuthorizationException or
			// AuthenticationException, through the first catch below.
			CTResultHelper.verifyResultMap((String) result.get("AUTHORIZATION_RESULT"), userName, resource.getTarget() + "-" + resource.getName());
			logger.info("Authorization successful. Username = " + userName + " Resource = " + resource.getTarget() + "-" + resource.getName());
		} catch (AuthenticationException | AuthorizationException e) {
			// Rethrown unchanged so that the broad Exception handler below does not turn a denial
			// into a system error.
			throw e;
		} catch (RuntimeAPIException e) {
			logger.error( "Problem during authorization.", e);
			throw new AccessControlSystemException( "Problem during authorization. Error: " + e.getMessage());
		} catch (Exception e) {
			logger.error( "System Error during authorization.", e);
			throw new AccessControlSystemException( "System Error during authorization.", e);
		}
	}

	/*** 
	 * @param username
	 * @param groupName
	 * @return
	 * @throws AccessControlSystemException
	 */
	public boolean isUserInGroup (String username, String groupName)  throws AccessControlSystemException {
		// A null or empty user or group is a system error, never a false result.
		if ( ( username == null || "".equals(username) ) || ( groupName == null || "".equals(groupName) ) ) {
			String errorMsg = "UserName and GroupName can neither be null nor empty. UserName = " + 
				username + " GroupName = " + groupName;  
			throw new AccessControlSystemException(errorMsg);
		}
		Map options = new HashMap();
		options.put("SC_USER_ID", username);
		try {
			// A false answer is a normal return value; only runtime failures throw.
			if (runtimeAPI.isUserInGroup( options, groupName) ) {
				logger.info("Authorization Success. User = " + username + " Group = " + groupName);
				return true;
			} else {
				logger.info("Authorization failed. User = " + username + " does not belong to " + groupName);
				return false;
			}	
		} catch (RuntimeAPIException e) {
			logger.error( "Problem during authorization.", e);
			throw new AccessControlSystemException( "Problem during authorization. Error: " + e.getMessage());
		} catch (Exception e) {
			logger.error( "System Error verifying user in group.", e);
			throw new AccessControlSystemException( "System Error verifying user in group.", e);
		}
	}
	
	

	/*** 
	 * Retrieves a hashtable containing property names and values.  Multiple values for
	 * the same property are stored as arrays.  The propertyNames passed into this method
	 * should fall in the categories defined by the *_PROPERTY / *_PROPERTIES constants that are 
	 * defined in this class.
	 * 
	 * @param username - username of for the property values to fetch
	 * @param propertyNames - an array of the property names that values should be loaded for.  
	 * 						  Only requested properties names for which values are available
	 * 						  will be loaded.
	 * @return
	 * @throws AccessControlSystemException
	 */
	public Hashtable getUserProperties (String username, String[] propertyNames) throws AccessControlSystemException {
		// Only a null propertyNames array is rejected; an empty array sends an empty request set.
		if ( ( username == null || "".equals(username) ) || ( propertyNames == null ) ) {
			String errorMsg = "UserName and GroupName can neither be null nor empty. UserName = " + 
				username + " GroupName = " + propertyNames;  
			throw new AccessControlSystemException(errorMsg);
		}
		Map options = new HashMap();
		Map returnMap;
		Set requestPropertyNames = new HashSet();
		Hashtable propTable = new Hashtable();
		
		options.put("SC_USER_ID", username);
		// Names pass through a HashSet, so duplicate names become a single request.
		for (int i = 0; i < propertyNames.length; i++) {
			requestPropertyNames.add(propertyNames[i]);
		}
		
		try {
			returnMap = runtimeAPI.getUserProperties( options, requestPropertyNames);
			
			Map.Entry mapEntry;
			Iterator iterator = returnMap.entrySet().iterator();
			String propertyName;
			Set propertyValueSet;
			String propertyValue;
			String[] propertyValues;
			Iterator propertyValueIterator;
			int i;
			
			// Each returned entry maps a name to a Set of values, which is copied into a String
			// array sized to that set in the set's iteration order. For example, x-ctallgroups
			// with two groups becomes a two-element array. The table holds only names that appear
			// in the returned map.
			while(iterator.hasNext()) {
				mapEntry = (Map.Entry)iterator.next();
				propertyName = (String)mapEntry.getKey();
				propertyValueSet = (Set)mapEntry.getValue();
				
				propertyValueIterator = propertyValueSet.iterator();
				i = 0;
				propertyValues = new String[propertyValueSet.size()];
				while (propertyValueIterator.hasNext()) {
					propertyValue = (String)propertyValueIterator.next();
					propertyValues[i] = propertyValue;
					logger.debug("Property key = " + propertyName + " - value = " + propertyValue);
					i++;
				}
				
				propTable.put(propertyName, propertyValues);
			}				
		} catch (RuntimeAPIException e) {
			String errorMsg = "CT Runtime API Exception caught during operation getUserProperties: " + e.getMessage(); 
			logger.error( errorMsg, e);
			throw new AccessControlSystemException(errorMsg);
		} catch (Exception e) {
			logger.error( "System Error retrieving user properties.", e);
			throw new AccessControlSystemException( "System Error retrieving user properties.", e);
		}
		
		return propTable;

	}
	

	/***
	 * 
	 * @return
	 * @throws AccessCtrlConfigException
	 */
	private ConnectionDescriptor[] getConnectionDescriptors() throws AccessCtrlConfigException {
		logger.info("Creating Connection Descriptors...");

		KeyStore keystore = accessControlConfiguration.getKeystore();
		ArrayList hostNames = accessControlConfiguration.getHostNames();
		ConnectionDescriptor[] connectionDescriptors; 
		int port = accessControlConfiguration.getPort();
		Iterator iterator = hostNames.iterator();
		int index = 0;

		// Creates one descriptor per configured host, in host-list order, all sharing one port and
		// keystore; an empty host list gives an empty array.
		connectionDescriptors = new ConnectionDescriptor[hostNames.size()];
		while(iterator.hasNext()) {
			String host = (String)iterator.next();
			ConnectionDescriptor cd = new ConnectionDescriptor(host, port,
					2, keystore, keystore,
					accessControlConfiguration.getKeyAlias(), accessControlConfiguration.certMsg,
					accessControlConfiguration.getDispatcherTimeout());
			logger.info("Loaded ConnectionDescription for host: " + host +
					" port: " + port);
			connectionDescriptors[index++] = cd;
		}

		return connectionDescriptors;
	}

	private ArrayList getServerDescriptors() throws AccessCtrlConfigException {
		logger.info("Creating Server Descriptors...");

		KeyStore keystore = accessControlConfiguration.getKeystore();
		ArrayList hostNames = accessControlConfiguration.getHostNames();
		ArrayList serverDescriptors = null;
		int port = accessControlConfiguration.getPort();
		Iterator iterator = hostNames.iterator();

		// Uses the same per-host mapping as getConnectionDescriptors, but each ServerDescriptor
		// carries the location class and the auth server timeout instead of the dispatcher
		// timeout.
		serverDescriptors = new ArrayList(hostNames.size());
		while(iterator.hasNext()) {
			String host = (String)iterator.next();
			ServerDescriptor sd = new ServerDescriptor(host, port,
					2, keystore, keystore,
					accessControlConfiguration.getKeyAlias(), accessControlConfiguration.certMsg,
					accessControlConfiguration.getLocationClass(),
					accessControlConfiguration.getAuthServerTimeout() );
			logger.info("Loaded ServerDescription for host: " + host +
					" port: " + port);
			serverDescriptors.add(sd);
		}
		return serverDescriptors;
	}


	public boolean isTokenEnabled() {
		return tokenEnabled;
	}

	/**
	 * Writes the static flag, so the change applies to every instance, not just this one.
	 */
	public void setTokenEnabled(boolean tokEnabled) {
		tokenEnabled = tokEnabled;
	}
}
