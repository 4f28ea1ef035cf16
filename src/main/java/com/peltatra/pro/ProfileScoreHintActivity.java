/*
 * Shows a fixed health score hint screen titled "Health Score", using the shared material design
 * and back-navigation setup from CommonActivity.
 */
package com.peltatra.pro;

import android.os.Bundle;

public class ProfileScoreHintActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_score_hint);
        setMaterialDesign();
        setTitleForNavigation("Health Score");
        setMatBack();

    }
}
