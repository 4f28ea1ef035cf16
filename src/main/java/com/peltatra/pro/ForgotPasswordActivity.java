/*
 * Takes an email, checks its format, and asks the server to start a password reset for it. The
 * request goes out only when the connection check passes, with a progress dialog shown until a
 * reply or failure arrives. On a 200 reply the screen closes if the returned profile has an email;
 * otherwise the profile's error text is shown. Other status codes and call failures show fixed
 * messages, and the back link closes the screen.
 */
package com.peltatra.pro;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltatra.pro.models.Profile;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;
import com.peltatra.pro.utils.ValidationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends CommonActivity {

    private TextInputEditText editTextEmail;
    private Button buttonSubmit;
    private TextView backToLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setMaterialDesign();
        setTitleForNavigation("Forgot Password");
        setMatBack();
        initViews();
    }

    private void initViews() {
        editTextEmail = (TextInputEditText) findViewById(R.id.text_input_edittext_forgot_password);
        buttonSubmit = (Button) findViewById(R.id.btn_submit);
        buttonSubmit.setOnClickListener(clkSubmit);
        backToLogin = findViewById(R.id.textView_back);
        backToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeFinish();
            }
        });
    }

    private void forgotPassword() {
        if (InternetUtils.getInstance(getApplicationContext()).available()) {
            showProgressDialog();
            // The trimmed email text is what the server receives.
            Call<Profile> forgotCall = RetrofitManager.getInstance().getRetrofitInterfaceService().userForgotPassword(editTextEmail.getText().toString().trim());
            forgotCall.enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    hideProgressDialog();
                    if (response.code() == 200) {
                        Profile user = response.body();
                        // A non-empty email in the reply body is taken as success.
                        if (!ValidationUtils.isNullOrEmpty(user.getEmail()))
                            allowFinish();
                        else
                            showMsg(user.getError());
                    } else {
                        showMsg("Some error occurred.");
                    }
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable t) {
                    hideProgressDialog();
                    // Any call failure, whatever its cause, is reported as a missing connection.
                    showMsg("No Internet Connection. Please try later.");
                }
            });
        } else {
            showMsg("No Internet Connection. Please try later.");
        }
    }

    private View.OnClickListener clkSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isValid()) {
                // Invalid input leaves the field error set by isValid and keeps the button
                // enabled.
                buttonSubmit.setEnabled(true);
            } else {
                forgotPassword();
            }
        }
    };

    private boolean isValid() {
        hideKeypad();
        boolean ret = false;
        {
            editTextEmail.setError(null);
            // Only the trimmed text is checked, so surrounding spaces do not make an address
            // invalid.
            if (!ValidationUtils.isValidEmail(editTextEmail.getText().toString().trim())) {
                {
                    editTextEmail.setError("Invalid Email ID.");
                    ret = false;
                }
            } else {
                ret = true;
            }
            return ret;
        }
    }
}
