// Stand-in for the Fitbit sign-in library (a cloud sign-in service): told how a sign-in ended.
package com.beltafen.authentication;

public interface AuthenticationHandler {
    void onAuthFinished(AuthenticationResult result);
}
