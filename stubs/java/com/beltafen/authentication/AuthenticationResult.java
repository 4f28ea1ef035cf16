// Stand-in for the Fitbit sign-in library (a cloud sign-in service): how a sign-in ended.
package com.beltafen.authentication;

public class AuthenticationResult {

    private final String errorMessage;

    AuthenticationResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccessful() {
        return errorMessage == null;
    }

    /**
     * Null after a successful sign-in.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
