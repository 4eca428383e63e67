package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.io.Serializable;

/**
 * This is an abstract class supposed to provide the space for specific credential implementations.
 * This class offers the generic identifier and credentials attributes to identify the credentials.
 */
public abstract class Credential implements Serializable {
    
    private String identifier;
    
    /**
     * Held as Object, so serializing a Credential fails unless the runtime object is itself
     * Serializable.
     */
    private Object credential;

    /**
     * The constructor for all sub-classes that wish to initialize the access control credentials
     * data store.
     * 
     * @param identifier The identifier of the user.
     * @param credential The object that holds the user credentials.
     * @throws InvalidCredentialException Any credentials validation error.
     */
    protected Credential(String identifier, Object credential) throws InvalidCredentialException {

        // The identifier is stored unchecked and may be null.
        this.identifier = identifier;

        // Null is rejected here, so validateCredential never receives null from this constructor.
        if (credential == null) {
            throw new InvalidCredentialException("Credential must be an obejct different from null.");
        }
        
        // Runs from the superclass constructor, so subclass fields are not yet initialised when a
        // subclass's validateCredential executes.
        validateCredential(credential);
        
        // Assigned only after validation passes; if validation throws, no object is created.
        this.credential = credential;
    }

    /**
     * This method retrieves the user identifier.
     * 
     * @return Returns the user identifier.
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * This method sets the user identifier.
     * 
     * @param identifier  The identifier to be set.
     */
    protected void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * This method retrieves the user credentials.
     * 
     * @return Returns the user credentials.
     */
    public Object getCredential() {
        return this.credential;
    }

    /**
     * This method sets the user credential.
     * 
     * @param credential The credential to be set.
     * @throws InvalidCredentialException Any credentials validation error.
     */
    protected void setCredential(Object credential) throws InvalidCredentialException {

        // Only the null check applies here; validateCredential is not run on the new value.
        if (credential == null) {
            throw new InvalidCredentialException("Credential must be an obejct different from null.");
        }

        this.credential = credential;
    }

    /**
     * This abstract methods enables the generic credentials class to invoke specific inherited 
     * credentials classes validation mechanisms.
     * 
     * @param credential The credential to be validated.
     * @throws InvalidCredentialException Any credentials validation error.
     */
    protected abstract void validateCredential(Object credential) throws InvalidCredentialException;

}
