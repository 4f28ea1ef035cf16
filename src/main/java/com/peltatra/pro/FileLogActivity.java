/*
 * Shows, in one text view, the text that CommonUtils.readLogFile returns for this activity.
 */
package com.peltatra.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.peltatra.pro.utils.CommonUtils;

public class FileLogActivity extends AppCompatActivity {

    TextView textViewLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_log);

        textViewLog = findViewById(R.id.tv_log);
        textViewLog.setText(CommonUtils.readLogFile(FileLogActivity.this));
    }
}
