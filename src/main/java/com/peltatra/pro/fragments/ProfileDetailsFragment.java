/*
 * Shows a read-only summary of the shared Globals.profile. onCreateView inflates the layout, and
 * attachUI binds eight text views before calling setData, which writes contact details and body
 * measurements into them with their units.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatra.pro.Globals;
import com.peltatra.pro.R;

public class ProfileDetailsFragment extends Fragment {

    private TextView textViewBirthday, textViewGender, textViewMobile, textViewEmail;
    private TextView textViewHeight, textViewWeight, textViewBMI, textViewBMR;

    public ProfileDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_details, container, false);
        attachUI(rootView);
        return rootView;
    }

    private void attachUI(View rootView){
        textViewBirthday = (TextView)rootView.findViewById(R.id.profile_birthday);
        textViewGender = (TextView)rootView.findViewById(R.id.profile_gender);
        textViewMobile = (TextView)rootView.findViewById(R.id.profile_mobile);
        textViewEmail = (TextView)rootView.findViewById(R.id.profile_email);

        textViewHeight = (TextView)rootView.findViewById(R.id.tv_height_value);
        textViewWeight = (TextView)rootView.findViewById(R.id.tv_weight_value);
        textViewBMI = (TextView)rootView.findViewById(R.id.tv_bmi_value);
        textViewBMR = (TextView)rootView.findViewById(R.id.tv_bmr_value);

        // setData writes to every view bound above, so it has to run after all the lookups.
        setData();
    }

    private void setData(){
        // Globals.profile must be non-null when this view is created, because every value is read
        // from it.
        textViewBirthday.setText(Globals.profile.getDateOfBirthText());
        textViewGender.setText(Globals.profile.getGenderText());
        textViewMobile.setText(Globals.profile.getMobile());
        textViewEmail.setText(Globals.profile.getEmail());

        // Units are appended as text, so a height of 170 shows "170 cm"; the weight and "Kcal"
        // suffixes work the same way.
        textViewHeight.setText(Globals.profile.getHeightInCms()+" cm");
        textViewWeight.setText(Globals.profile.getWeightInKgs()+" Kg");
        // Prefixing an empty string makes the argument a String, so setText shows the value's text
        // form whatever numeric type getCalculatedBMI returns.
        textViewBMI.setText(""+Globals.profile.getCalculatedBMI());
        textViewBMR.setText(Globals.profile.getCalculatedBMR()+" Kcal");
    }
}
