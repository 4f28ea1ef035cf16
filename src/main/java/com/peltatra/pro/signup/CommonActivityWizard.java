/*
 * Base activity for the signup wizard. It holds the Wizard, the expected OTP and a Profile created
 * anew in onCreate, which the signup pages fill in through their activity. navigate turns each
 * navigation mode into one Wizard call.
 */
package com.peltatra.pro.signup;

import android.os.Bundle;

import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.models.Profile;

import me.panavtec.wizard.Wizard;

public class CommonActivityWizard extends CommonActivity {
    Wizard wizard;
    String Otp;
    Profile user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new Profile();
    }

    public void navigate(WizardNavigationMode wizardNavigationMode) {
        switch (wizardNavigationMode) {
            case First:
                wizard.returnToFirst();
                break;

            case Next:
                wizard.navigateNext();
                break;

            case Previous:
                wizard.navigatePrevious();
                break;
        }
    }
}
