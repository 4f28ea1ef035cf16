// Stand-in for the Fitbit sign-in library (a cloud sign-in service): login starts the sign-in page for a result, and that result signs in with a new access token or fails.
package com.beltafen.authentication;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public final class AuthenticationManager {

    /**
     * The request code of the sign-in page; its result goes back to onActivityResult.
     */
    public static final int LOGIN_REQUEST_CODE = 0x1F17;

    /**
     * The action of the sign-in page's intent. No page is installed here: the start or a test
     * answers it with RESULT_OK (signed in) or RESULT_CANCELED.
     */
    public static final String ACTION_LOGIN = "com.beltafen.authentication.LOGIN";

    private static String accessToken;

    private AuthenticationManager() {
    }

    public static void login(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
    }

    /**
     * Returns false, touching nothing, for a result that is not the sign-in page's.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, AuthenticationHandler handler) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            accessToken = UUID.randomUUID().toString();
            handler.onAuthFinished(new AuthenticationResult(null));
        } else {
            handler.onAuthFinished(new AuthenticationResult("Fitbit sign-in was cancelled"));
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    /**
     * Null while signed out.
     */
    public static String getCurrentAccessToken() {
        return accessToken;
    }

    public static void logout() {
        accessToken = null;
    }
}
