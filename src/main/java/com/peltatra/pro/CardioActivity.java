/*
 * Lets the user log or edit one cardio session. A minutes field drives a live calorie estimate and
 * a progress ring measured against the profile's calorie-burn target, and date and time pickers
 * set the session's timestamp. initViews wires the controls and then reads the launching intent:
 * in edit mode the extra is a Model that prefills the screen, and otherwise it is a Cardio whose
 * minutes start at 5. Holding a minute button sets a shared flag that a self-reposting
 * MinuteUpdater polls until release clears it. Saving validates the minutes and upserts a
 * UserActivity flagged as unsynced.
 */
package com.peltatra.pro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.UserActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CardioActivity extends CommonActivity {
    /**
     * Stays 0 for a new entry. Edit mode copies the Model's activity id here so that save looks up
     * and overwrites that row.
     */
    private long activityId;
    Random random = new Random();
    private ImageView topImage;
    private CircleDisplay circleDisplay;
    private TextView editTextCalories;
    private TextInputEditText editTextMinutes;
    private TextView tvDate, tvTime;
    private Button buttonSave;
    /**
     * Starts at the moment the activity is created. The date and time pickers each replace only
     * their own fields, and edit mode replaces the whole value with the stored timestamp.
     */
    private Date currentDate = Calendar.getInstance().getTime();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Intent extra key. Its JSON value is a Model when Constants.IS_EDIT is true and a Cardio
     * otherwise.
     */
    public static final String BUNDLE_KEY = "cardio_bundle_json_key";
    private Cardio cardio;
    private ImageView buttonSubtract, buttonAdd;
    /**
     * Milliseconds between repeated steps while a minute button is held, which is about 20 changes
     * a second.
     */
    private static int REP_DELAY = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardio);

        setMaterialDesign();
        setTitleForNavigation("Cardio");
        setMatBack();

        //clear action bar background
        getSupportActionBar().setBackgroundDrawable(null);
        initViews();
        // cardio is set only from the intent extras in initViews, so without them the title stays
        // "Cardio".
        if (cardio != null) {
            setTitleForNavigation(cardio.getExerciseName());
        }
    }

    private void initViews() {
        circleDisplay = (CircleDisplay) findViewById(R.id.circleDisplay);
        editTextMinutes = (TextInputEditText) findViewById(R.id.text_input_edittext_minutes);
        editTextCalories = (TextView) findViewById(R.id.text_input_edittext_calories);

        buttonSubtract = (ImageView) findViewById(R.id.minutes_subtract);
        buttonSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subtractMinutes();
            }
        });

        // Sets the decrement flag and posts the first MinuteUpdater, which keeps rescheduling
        // itself while the flag is set.
        buttonSubtract.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new MinuteUpdater());
                return false;
            }
        });

        // Only watches for release or cancel to stop the repeat. Returning false leaves click and
        // long-click handling to the view.
        buttonSubtract.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        buttonAdd = (ImageView) findViewById(R.id.minutes_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMinutes();
            }
        });

        buttonAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new MinuteUpdater());
                return false;
            }
        });

        buttonAdd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                // Seeding from currentDate keeps the time of day, since only year, month and day
                // are overwritten below.
                calendar.setTime(currentDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(CardioActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                currentDate = calendar.getTime();
                                tvDate.setText(dateFormat.format(currentDate));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Caps selectable days at today. The time picker has no such cap.
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
                datePickerDialog.show();
            }
        });

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // The false argument asks for a 12-hour picker, which matches the "hh:mm a" label
                // format.
                new TimePickerDialog(CardioActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        currentDate = calendar.getTime();
                        tvTime.setText(timeFormat.format(currentDate));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        });

        topImage = (ImageView) findViewById(R.id.top_image);
        buttonSave = (Button) findViewById(R.id.btn_cardio_save);
        buttonSave.setOnClickListener(clkSave);

        addListener();
        Bundle b = getIntent().getExtras();
        // Without this key, cardio stays null and the minutes field keeps whatever the layout
        // provides.
        if (b != null && b.containsKey(BUNDLE_KEY)) {
            String data = b.getString(BUNDLE_KEY);
            if (b.getBoolean(Constants.IS_EDIT)) {
                Model model = new Gson().fromJson(data, new TypeToken<Model>() {
                }.getType());
                activityId = model.getActivityId();
                // The tag is cast to String and parsed as Cardio JSON. If that yields null, the
                // definition is reloaded from the database by the Model's exercise id.
                cardio = new Gson().fromJson((String) model.getTag(), new TypeToken<Cardio>() {
                }.getType());
                if (cardio == null) {
                    cardio = ApplicationEx.getInstance().getDatabaseHelper().getCardioDataFromDb(model.getExerciseId());
                }
                // Setting the text fires the watcher registered by addListener, so the calorie
                // label and ring refresh at once. This is why addListener runs before the prefill.
                editTextMinutes.setText(String.valueOf((int) model.getCardioMinutes()));
                currentDate = model.getTimestamp();
            } else {
                cardio = new Gson().fromJson(b.getString(BUNDLE_KEY), new TypeToken<Cardio>() {
                }.getType());
                editTextMinutes.setText("5");
            }
        }
        // Runs in both modes, so the labels show either the stored timestamp or the current time.
        tvDate.setText(dateFormat.format(currentDate));
        tvTime.setText(timeFormat.format(currentDate));

        // nextInt(5) yields 0 to 4, matching the five entries of Constants.topImages. Changing
        // that list's size requires changing this bound.
        int index = random.nextInt(5);
        topImage.setImageResource(Constants.topImages.get(index));

        circleDisplay.setTouchEnabled(false);
        circleDisplay.setAnimDuration(3000);
        circleDisplay.setValueWidthPercent(20);
        circleDisplay.setDrawText(false);
        circleDisplay.setColor(getResources().getColor(R.color.Yellow));
        circleDisplay.setFormatDigits(1);
        circleDisplay.setUnit("%");
        circleDisplay.setStepSize(0.5f);
    }

    /**
     * Unparsable text counts as 0. The value is decremented only while it is above 1, so "1" stays
     * "1" and empty text stays empty.
     */
    private void subtractMinutes() {
        int minutes = 0;
        try {
            minutes = Integer.parseInt(editTextMinutes.getText().toString());
        } catch (Exception e) {
        }
        if (minutes > 1) {
            editTextMinutes.setText("" + (--minutes));
        }
    }

    /**
     * Uses the same parse as subtractMinutes. "998" becomes "999" and "999" stays, while empty
     * text counts as 0 and becomes "1".
     */
    private void addMinutes() {
        int minutes = 0;
        try {
            minutes = Integer.parseInt(editTextMinutes.getText().toString());
        } catch (Exception e) {
        }
        if (minutes < 999) {
            editTextMinutes.setText("" + (++minutes));
        }
    }

    private void addListener() {
        editTextMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCalories();
            }
        });
    }

    /**
     * First writes the bare number, then reads it back for the ring, then appends " calories". The
     * suffix must come last because parseFloat reads the label.
     */
    private void updateCalories() {
        if (editTextMinutes.getText().length() == 0) {
            editTextCalories.setText("0");
        } else {
            editTextCalories.setText("" + cardio.getCalories(Integer.valueOf(editTextMinutes.getText().toString()),
                    Globals.profile.getWeightInKgs()));
        }
        if (Globals.profile.getTargetCaloriesBurn() > 0) {
            // The ring shows percent of target. For example, 150 calories against a 300 target
            // shows 50.
            circleDisplay.showValue(100 * Float.parseFloat(editTextCalories.getText().toString()) / Globals.profile.getTargetCaloriesBurn(), 100, false);
        } else {
            // With no positive target the ring is shown full instead of dividing by zero.
            circleDisplay.showValue(100, 100, false);
        }
        editTextCalories.setText(editTextCalories.getText().toString() + " calories");
    }

    /**
     * Empty text sets an inline error, and a value below 1 opens a dialog instead. Both cases
     * return false.
     */
    private boolean isValid() {
        boolean isValidInput = false;
        editTextMinutes.setError(null);
        if (editTextMinutes.getText().toString().trim().equals("")) {
            editTextMinutes.setError("Enter Minutes Performed");
        } else if (Integer.parseInt(editTextMinutes.getText().toString().trim()) < 1) {
            showInvalidInputDialog();
        } else {
            isValidInput = true;
        }
        return isValidInput;
    }

    private void showInvalidInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.invalid_duration_alert_dialog));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reuses the stored activity for activityId, or builds a new one when the lookup returns null,
     * then upserts it with that id.
     */
    private View.OnClickListener clkSave = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isValid()) {
                buttonSave.setEnabled(true);
            } else {
                UserActivity userActivity = ApplicationEx.getInstance().getDatabaseHelper().getUserActivityById(activityId);
                if (userActivity == null) {
                    userActivity = new UserActivity();
                }
                userActivity.setId(activityId);
                userActivity.setExerciseId(Long.parseLong(cardio.getEcid()));
                userActivity.setExerciseType(Exercise.Cardio.ordinal());
                userActivity.setMinutes(Long.parseLong(editTextMinutes.getText().toString()));
                // Calories are rounded up before storing, so 42.3 is saved as 43.0, whereas the
                // on-screen label shows the unrounded value.
                userActivity.setCalories(Math.ceil(cardio.getCalories(Integer.valueOf(editTextMinutes.getText().toString()),
                        Globals.profile.getWeightInKgs())));
                userActivity.setExerciseData(new Gson().toJson(cardio));
                userActivity.setTimestamp(currentDate);
                // Flags the saved row as not yet synced.
                userActivity.setSync(false);
                ApplicationEx.getInstance().getDatabaseHelper().upsertActivity(userActivity);
                allowFinish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the action bar a translucent red background, replacing the null background set in
        // onCreate.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red_translucent)));
    }


    /**
     * Created during instantiation on the activity's thread, so each MinuteUpdater runs there and
     * can update the views directly.
     */
    private Handler repeatUpdateHandler = new Handler();

    /**
     * Set by long-press and cleared by the touch listeners on release or cancel. Read by
     * MinuteUpdater on every tick.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Each run performs one step and posts a fresh instance after REP_DELAY while a flag is set.
     * Once both flags are false nothing is posted and the loop ends, and increment wins if both
     * flags are set.
     */
    class MinuteUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                addMinutes();
                repeatUpdateHandler.postDelayed(new MinuteUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                subtractMinutes();
                repeatUpdateHandler.postDelayed(new MinuteUpdater(), REP_DELAY);
            }
        }
    }
}
