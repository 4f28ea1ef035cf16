/*
 * Shows the user's target values for weight, steps, calories eaten and burned, outdoor distance,
 * water and sleep, each as a number followed by its unit. onCreateView inflates the layout and
 * calls attachUI, which looks up the views in that root and then calls setData to fill them from
 * Globals.profile. The values are read once each time the view is created, so later changes to the
 * profile appear only after the view is rebuilt.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.Globals;
import com.peltatra.pro.R;

public class ProfileGoalFragment extends Fragment {
    private ImageView imageViewWeight;
    private ImageView imageViewSteps;
    private ImageView imageViewCaloriesEarn;
    private ImageView imageViewCaloriesBurn;
    private ImageView imageViewOutdoor;
    private ImageView imageViewWater;
    private ImageView imageViewSleep;

    private TextView textViewWeight;
    private TextView textViewSteps;
    private TextView textViewCaloriesEarn;
    private TextView textViewCaloriesBurn;
    private TextView textViewOutdoor;
    private TextView textViewWater;
    private TextView textViewSleep;

    public ProfileGoalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_goal, container, false);
        // Views are looked up in the newly inflated root, so they are usable before the view is
        // attached to the activity.
        attachUI(rootView);
        return rootView;
    }

    private void attachUI(View rootView) {
        textViewWeight = (TextView) rootView.findViewById(R.id.tv_goal_weight);
        textViewSteps = (TextView) rootView.findViewById(R.id.tv_goal_steps);
        textViewCaloriesEarn = (TextView) rootView.findViewById(R.id.tv_goal_calories_earn);
        textViewCaloriesBurn = (TextView) rootView.findViewById(R.id.tv_goal_calories_burn);
        textViewOutdoor = (TextView) rootView.findViewById(R.id.tv_goal_outdoor);
        textViewWater = (TextView) rootView.findViewById(R.id.tv_goal_water);
        textViewSleep = (TextView) rootView.findViewById(R.id.tv_goal_sleep);

        imageViewWeight = (ImageView) rootView.findViewById(R.id.icon_goal_weight_indicator);
        imageViewSteps = (ImageView) rootView.findViewById(R.id.icon_goal_steps_indicator);
        imageViewCaloriesEarn = (ImageView) rootView.findViewById(R.id.icon_goal_calories_earn_indicator);
        imageViewCaloriesBurn = (ImageView) rootView.findViewById(R.id.icon_goal_calories_burn_indicator);
        imageViewOutdoor = (ImageView) rootView.findViewById(R.id.icon_goal_outdoor_indicator);
        imageViewWater = (ImageView) rootView.findViewById(R.id.icon_goal_water_indicator);
        imageViewSleep = (ImageView) rootView.findViewById(R.id.icon_goal_sleep_indicator);
        // Text is filled in as soon as the views are found, so Globals.profile must be set before
        // this fragment's view is created.
        setData();
    }

    private void setData() {
        // Each line is the raw target from the profile with a fixed unit added, e.g. a target
        // weight of 70 shows as "70 Kgs" and a water target of 8 as "8 Glasses"; no rounding or
        // formatting is applied.
        textViewWeight.setText(Globals.profile.getTargetWeight() + " Kgs");
        textViewSteps.setText(Globals.profile.getTargetSteps() + " Steps");
        textViewCaloriesEarn.setText(Globals.profile.getTargetCaloriesEarn() + " Kcal");
        textViewCaloriesBurn.setText(Globals.profile.getTargetCaloriesBurn() + " Kcal");
        textViewOutdoor.setText(Globals.profile.getTargetOutdoorKms() + " Kms");
        textViewWater.setText(Globals.profile.getTargetWaterInGlasses() + " Glasses");
        textViewSleep.setText(Globals.profile.getTargetSleep() + " Hours");

    }
}
