/*
 * Activity that only inflates the edit-reminder layout on creation, with no further setup.
 */
package com.peltatra.pro;

import android.os.Bundle;

public class EditReminderActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reminder);
    }
}
