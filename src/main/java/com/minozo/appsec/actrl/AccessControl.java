/*
 * Declares the access-control contract: authenticating a Credential, or authorizing it against a
 * Resource, yields a CTAuthToken. Checks by plain user ID cover authorization tests, group
 * membership and property lookup, and a flag switches tokens on or off.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.util.Hashtable;

public interface AccessControl
{
    public CTAuthToken authenticate( Credential credential )
    throws AuthenticationException, AccessControlSystemException, InvalidCredentialException;

    public CTAuthToken authorize( Credential credential, Resource resource )
    throws AuthenticationException, AccessControlSystemException,InvalidCredentialException, AuthorizationException;

    /**
     * Takes a user ID rather than a Credential and returns nothing, so a denial can only be
     * reported through the declared exceptions.
     */
    public void testAuthorize( String userID, Resource resource )
    throws AuthenticationException, AccessControlSystemException, AuthorizationException;

    public boolean isUserInGroup( String userID, String groupID )
    throws AccessControlSystemException;

    public Hashtable getUserProperties( String userId, String[] dataElementStr )
    throws AccessControlSystemException;

    public void setTokenEnabled( boolean tokensEnabled );

    public boolean isTokenEnabled();

}
