package com.peltatra.pro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;

import com.google.gson.Gson;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.service.SyncInDBIntentService;
import com.peltatra.pro.signup.SignupActivity;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;
import com.peltatra.pro.utils.ValidationUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. A stored profile goes straight to MainActivity. Otherwise the user logs in (or
 * signs up), the profile is stored, a sync account is added and the first server-to-local sync
 * runs; MainActivity opens when that sync reports 100 %.
 */
public class LoginActivity extends CommonActivity {

    private TextInputEditText editTextEmail, editTextPassword;
    private BroadcastReceiver syncProgressReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationEx.getInstance().getDatabaseHelper().isProfilePresent()) {
            Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        setMaterialDesign();
        setTitleForNavigation(getString(R.string.login_title));
        editTextEmail = (TextInputEditText) findViewById(R.id.text_input_edittext_login_email);
        editTextPassword = (TextInputEditText) findViewById(R.id.text_input_edittext_login_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_login_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SignupActivity.class), Constants.SIGNUP_ACTIVITY_REQUEST_CODE);
            }
        });
        findViewById(R.id.tv_login_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, ForgotPasswordActivity.class), Constants.FORGOTPASSWORD_ACTIVITY_REQUEST_CODE);
            }
        });
    }

    private void login() {
        hideKeypad();
        String email = editTextEmail.getText().toString().trim();
        final String password = editTextPassword.getText().toString();
        editTextEmail.setError(null);
        editTextPassword.setError(null);
        if (!ValidationUtils.isValidEmail(email)) {
            editTextEmail.setError("Invalid Email ID.");
        } else if (ValidationUtils.isNullOrEmpty(password)) {
            editTextPassword.setError("Enter password");
        } else if (!InternetUtils.getInstance(getApplicationContext()).available()) {
            showMsg(Constants.INTERNET_CONNECTION_FAILURE);
        } else {
            showProgressDialog(Constants.PLEASE_WAIT);
            RetrofitManager.getInstance().getRetrofitInterfaceService().userLogin(email, password).enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    Profile profile = response.body();
                    if (response.code() == 200 && profile != null && profile.getCrnID() != 0
                            && ValidationUtils.isNullOrEmpty(profile.getError())) {
                        storeProfile(profile);
                        startFirstSync(password);
                    } else {
                        showMsg(getRefusalMessage(response));
                    }
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable t) {
                    showMsg(Constants.INTERNET_CONNECTION_FAILURE);
                }
            });
        }
    }

    /** The server's error text, from the body of a 200 or from the error body of a refusal. */
    private String getRefusalMessage(Response<Profile> response) {
        Profile profile = response.body();
        try {
            if (profile == null && response.errorBody() != null) {
                profile = new Gson().fromJson(response.errorBody().string(), Profile.class);
            }
        } catch (IOException | RuntimeException e) {
            profile = null;
        }
        return profile != null && !ValidationUtils.isNullOrEmpty(profile.getError()) ? profile.getError() : Constants.SERVER_ERROR;
    }

    private void storeProfile(Profile profile) {
        Globals.profile = profile;
        ApplicationEx.getInstance().getDatabaseHelper().upsertProfile(profile);
        ApplicationEx.getInstance().getDatabaseHelper().updateProfileMedical(getProfileMedical(profile));
    }

    /**
     * Adds the account the sync adapter runs for, then downloads the user's data; its progress
     * broadcasts drive the dialog, and 100 % opens the main screen.
     */
    private void startFirstSync(String password) {
        Account account = new Account(Globals.profile.getEmail(), Constants.ACCOUNT_TYPE);
        if (AccountManager.get(this).addAccountExplicitly(account, password, null)) {
            ContentResolver.setSyncAutomatically(account, Constants.AUTHORITY, true);
        }
        if (syncProgressReceiver == null) {
            syncProgressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("message")) {
                        showMsg(String.valueOf(intent.getStringExtra("message")));
                    } else if ("100".equals(intent.getStringExtra("progress"))) {
                        hideProgressDialog();
                        openMain();
                    } else {
                        showProgressDialog(getString(R.string.login_sync_progress, intent.getStringExtra("progress")));
                    }
                }
            };
            registerReceiver(syncProgressReceiver, new IntentFilter(Constants.BROADCAST_SYNC_PROGRESS));
        }
        showProgressDialog(getString(R.string.login_sync_progress, "0"));
        startService(new Intent(this, SyncInDBIntentService.class)
                .putExtra(Constants.SYNC_TYPE, SyncInDBIntentService.SERVER_TO_LOCAL));
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == Constants.SIGNUP_ACTIVITY_REQUEST_CODE) {
            // Sign-up has stored the new profile already.
            Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
            startFirstSync(Globals.profile.getPassword());
        } else if (requestCode == Constants.FORGOTPASSWORD_ACTIVITY_REQUEST_CODE) {
            showMsg(getString(R.string.login_reset_mail_sent));
        }
    }

    @Override
    protected void onDestroy() {
        if (syncProgressReceiver != null) {
            unregisterReceiver(syncProgressReceiver);
        }
        super.onDestroy();
    }
}
