/*
 * Hosts the signup wizard: three pages shown in order in the framelayout container, backed by
 * FragmentSignupEmail, FragmentSignupPersonal and FragmentSignupOTP, with slide animations for
 * forward and back moves. The wizard, the shared user profile and the OTP field are inherited from
 * CommonActivityWizard, and they are what the page fragments read and write. A row of tagged step
 * images, refreshed by updateCircles, shows progress.
 */
package com.peltatra.pro.signup;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltatra.pro.R;

import me.panavtec.wizard.Wizard;
import me.panavtec.wizard.WizardPage;

public class SignupActivity extends CommonActivityWizard {

    private LinearLayout parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setMaterialDesign();
        setTitleForNavigation("Signup");

        wizard = new Wizard.Builder(this,
                new WizardPageNameEmail(),
                new WizardPageForgotMobile(),
                new WizardPageForgotOTP()

        )
                .containerId(R.id.framelayout)
                .enterAnimation(R.anim.card_slide_right_in)
                .exitAnimation(R.anim.card_slide_left_out)
                .popEnterAnimation(R.anim.card_slide_left_in)
                .popExitAnimation(R.anim.card_slide_right_out)
                .build();
        wizard.init();
        // Looked up after init; the first step image, tagged "0", has its colour filter cleared so
        // step one shows as active from the start.
        parentView = (LinearLayout) findViewById(R.id.layout_circle_parent);

        ((ImageView) parentView.findViewWithTag("0")).clearColorFilter();

    }

    public class WizardPageNameEmail extends WizardPage<FragmentSignupEmail> {
        @Override
        public FragmentSignupEmail createFragment() {
            return new FragmentSignupEmail();
        }

        @Override
        public boolean allowsBackNavigation() {
            return super.allowsBackNavigation();
        }
    }

    public class WizardPageForgotMobile extends WizardPage<FragmentSignupPersonal> {
        @Override
        public FragmentSignupPersonal createFragment() {
            return new FragmentSignupPersonal();
        }

        @Override
        public boolean allowsBackNavigation() {
            return super.allowsBackNavigation();
        }
    }

    public class WizardPageForgotOTP extends WizardPage<FragmentSignupOTP> {
        @Override
        public FragmentSignupOTP createFragment() {
            return new FragmentSignupOTP();
        }

        @Override
        public boolean allowsBackNavigation() {
            return super.allowsBackNavigation();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity itself closes only when wizard.onBackPressed() returns true; otherwise the
        // wizard has dealt with the press.
        if (wizard.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Colours the step indicator from the wizard's current index; each child of parentView is cast
     * to a LinearLayout whose ImageViews carry numeric tags. Images with a tag up to the index
     * lose their filter and their "<tag>connector" view turns red_translucent, while later ones
     * and their connectors turn Gray. With index 1, steps 0 and 1 are coloured and step 2 is grey.
     */
    public void updateCircles() {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            LinearLayout view = (LinearLayout) parentView.getChildAt(i);
            for (int j = 0; j < view.getChildCount(); j++) {
                if (view.getChildAt(j) instanceof ImageView) {

                    int tag = Integer.parseInt(((ImageView) view.getChildAt(j)).getTag().toString());
                    if (tag <= wizard.getCurrentIndex()) {
                        ((ImageView) view.getChildAt(j)).clearColorFilter();
                        View connectorCurrent = parentView.findViewWithTag(tag + "connector");
                        if (connectorCurrent != null) {
                            connectorCurrent.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_translucent));
                        }
                    } else {
                        ((ImageView) view.getChildAt(j)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.Gray));
                        View connectorCurrent = parentView.findViewWithTag(tag + "connector");
                        if (connectorCurrent != null) {
                            connectorCurrent.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Gray));
                        }
                    }

                }
            }
        }

    }
}
