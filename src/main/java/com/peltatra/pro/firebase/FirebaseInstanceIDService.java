/*
 * Reacts to a Firebase token refresh by fetching the current instance token and logging its
 * arrival; the token is not kept.
 */
package com.peltatra.pro.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.i(getClass().getSimpleName(), "Recieved TOKEN");
    }
}
