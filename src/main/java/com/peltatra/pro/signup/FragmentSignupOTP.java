/*
 * Runs the second signup page, which checks the one-time password and registers the user. The code
 * arrives either typed or through a local broadcast, whose receiver fills the field and clicks the
 * button. validateOTP compares a six-character entry with the activity's Otp. On a match the
 * shared Profile is sent to the server; a 201 reply is stored in Globals.profile, remapped, saved
 * to the local database and followed by the final animation, whose end lets the activity finish.
 */
package com.peltatra.pro.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSignupOTP extends Fragment implements FABProgressListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so getInstance returns null whenever no
     * view exists.
     */
    private static FragmentSignupOTP mInstance = null;

    private FABProgressCircle fabProgressCircle;
    private FloatingActionButton fabDone;
    private TextInputEditText textInputEditTextOTP;
    private TextInputLayout textInputLayoutOtp;

    public static FragmentSignupOTP getInstance() {
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mInstance = this;
        final View rootView = inflater.inflate(R.layout.fragment_signup_otp, container, false);
        textInputEditTextOTP = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_otp);
        textInputLayoutOtp = (TextInputLayout) rootView.findViewById(R.id.text_input_layout_otp);
        fabDone = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fabProgressCircle = (FABProgressCircle) rootView.findViewById(R.id.fabProgressCircle);
        // Attaching the listener is what makes the end of the final animation call
        // openLoginScreen.
        fabProgressCircle.attachListener(this);
        ((SignupActivity) getActivity()).updateCircles();
        addListener();
        return rootView;
    }

    private void addListener() {
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                validateOTP();
            }
        });
        // Done on the keyboard submits like the button; other actions return false.
        textInputEditTextOTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateOTP();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so a code broadcast while
        // the page is paused is not delivered here and must be typed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("otpreceived"));

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    // Fills in the received OTP and submits it automatically
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The otp extra is written into the field, and performClick runs the same validateOTP
            // path as a tap.
            String otp = intent.getStringExtra("otp");
            textInputEditTextOTP.setText(otp);
            fabDone.performClick();
        }
    };

    /**
     * Shows progress before checking, so both outcomes start from the same button state. The entry
     * must be exactly six characters and equal the activity's Otp. For example, 12345 fails on
     * length alone, and a six-digit code fails if Otp is null because equals returns false. A
     * mismatch re-enables the button, hides the circle and shows the error on the layout.
     */
    private void validateOTP() {
        fabDone.setEnabled(false);
        fabProgressCircle.show();
        String otp = textInputEditTextOTP.getText().toString();
        if (otp.length() == 6 && otp.equals(((CommonActivityWizard) getActivity()).Otp)) {
            textInputLayoutOtp.setErrorEnabled(false);
            ((CommonActivity) getActivity()).hideKeypad();
            registerUser();
        } else {
            textInputLayoutOtp.setErrorEnabled(true);
            fabDone.setEnabled(true);
            textInputLayoutOtp.setError("Invalid One Time Password");
            fabProgressCircle.hide();
        }
    }

    @Override
    public void onFABProgressAnimationEnd() {
        openLoginScreen();
    }

    /**
     * Sends the activity's shared Profile, filled by the previous page, to the registration
     * endpoint. Without a connection the button is restored through displayErrMessage.
     */
    private void registerUser() {
        if (InternetUtils.getInstance(getActivity().getApplicationContext()).available()) {
            Call<Profile> userCall = RetrofitManager.getInstance().getRetrofitInterfaceService().registerUser(((SignupActivity) getActivity()).user);
            userCall.enqueue(registerUserCallback);
        } else {
            displayErrMessage("No Internet Connection. Please try later.");
        }
    }

    /**
     * Only status 201 counts as success; any other code, including 200, is shown as its number
     * through displayErrMessage.
     */
    private Callback<Profile> registerUserCallback = new Callback<Profile>() {
        @Override
        public void onResponse(Call<Profile> call, Response<Profile> response) {
            if (response.code() == 201) {
                Globals.profile = response.body();
                // Map server activity level codes 321-324 to local levels 0-3
                if (Globals.profile != null) {
                    // Values other than 321 to 324 are left as received; for example, 322 becomes
                    // 1.
                    if (Globals.profile.getLevelOfActivity() == 321) {
                        Globals.profile.setLevelOfActivity(0);
                    } else if (Globals.profile.getLevelOfActivity() == 322) {
                        Globals.profile.setLevelOfActivity(1);
                    } else if (Globals.profile.getLevelOfActivity() == 323) {
                        Globals.profile.setLevelOfActivity(2);
                    } else if (Globals.profile.getLevelOfActivity() == 324) {
                        Globals.profile.setLevelOfActivity(3);
                    }
                }
                // The remapped profile is written locally first, then its medical details from the
                // activity's getProfileMedical, and only then does the final animation start.
                ApplicationEx.getInstance().getDatabaseHelper().upsertProfile(Globals.profile);
                ApplicationEx.getInstance().getDatabaseHelper().updateProfileMedical(((CommonActivity) getActivity()).getProfileMedical(Globals.profile));
                fabProgressCircle.beginFinalAnimation();
            } else {
                displayErrMessage(response.code() + "");
            }
        }


        @Override
        public void onFailure(Call<Profile> call, Throwable t) {
            displayErrMessage(t.getMessage());
        }
    };

    /**
     * Runs when the final animation ends after a successful registration and hands control to the
     * activity's allowFinish.
     */
    private void openLoginScreen() {
        ((SignupActivity) getActivity()).allowFinish();
    }

    @Override
    public void onDestroyView() {
        mInstance = null;
        super.onDestroyView();
    }

    /**
     * Restores the button and hides the progress circle before showing the message, so the user
     * can submit again.
     */
    private void displayErrMessage(String message) {
        fabDone.setEnabled(true);
        fabProgressCircle.hide();
        ((CommonActivity) getActivity()).showMsg(message);
    }
}
