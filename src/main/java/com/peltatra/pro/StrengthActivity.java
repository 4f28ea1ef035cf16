/*
 * Screen for logging a new strength exercise entry or editing an existing one. The user sets sets
 * and reps by typing or with +/- buttons (a tap steps once, a long press keeps stepping), picks a
 * date and time, and sees a calorie estimate and a progress ring against the profile's calorie
 * target. initViews wires every control and loads the exercise from the intent extras. Each change
 * to the sets or reps text runs updateCalories through text watchers. On save, the entry is
 * validated, merged into the stored UserActivity for activityId (or a new one), marked unsynced,
 * upserted, and the screen finishes.
 */
package com.peltatra.pro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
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
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class StrengthActivity extends CommonActivity {

    /**
     * Extras key for the JSON payload; the boolean "is_edit" extra decides whether that JSON is
     * read as a Model (edit) or a Strength (new entry).
     */
    public static final String BUNDLE_KEY = "strength_bundle_json_key";
    /**
     * Milliseconds between repeated steps while a +/- button is held; 50 ms gives about 20 steps
     * per second.
     */
    private static int REP_DELAY = 50;
    Random random = new Random();
    TextView editTextCalories, tvDate, tvTime;
    /**
     * Stays 0 for a new entry; only the edit path sets it from the incoming model, and save uses
     * it for both the lookup and setId.
     */
    private long activityId;
    /**
     * Assigned only in initViews from the extras; calorie calculation and save both read it.
     */
    private Strength strength;
    private CircleDisplay circleDisplay;
    /**
     * Timestamp saved with the entry; starts at the moment the screen is built, is replaced by the
     * model's timestamp when editing, and is changed by the date and time pickers.
     */
    private Date currentDate = Calendar.getInstance().getTime();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    private View.OnClickListener clkSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A failed validation re-enables the save button before returning, so the user can
            // press it again after correcting the input.
            if (!isValid()) {
                buttonSave.setEnabled(true);
                return;
            }
            // Loading the existing row first keeps any fields not set below when editing; when no
            // row matches activityId, a fresh UserActivity is filled instead.
            UserActivity userActivity = ApplicationEx.getInstance().getDatabaseHelper()
                    .getUserActivityById(activityId);
            if (userActivity == null)
                userActivity = new UserActivity();
            userActivity.setId(activityId);
            // The exercise id is held as a string on Strength; a non-numeric value makes
            // Long.parseLong throw here.
            userActivity.setExerciseId(Long.parseLong(strength.getEstId()));
            userActivity.setExerciseType(Exercise.Strength.ordinal());
            userActivity.setCalories(calculateCalories());
            userActivity.setTimestamp(currentDate);
            // The whole Strength is stored as JSON; the edit path below deserializes a Strength
            // from the model's tag string.
            userActivity.setExerciseData(new Gson().toJson(strength));
            // isValid has already ensured both fields are non-empty and parse to at least 1.
            userActivity.setSets(Long.parseLong(editTextSets.getText().toString()));
            userActivity.setRepetitions(Long.parseLong(editTextReps.getText().toString()));
            // Any save, including an edit, flags the record as not yet synced.
            userActivity.setSync(false);
            ApplicationEx.getInstance().getDatabaseHelper()
                    .upsertActivity(userActivity);
            allowFinish();

        }
    };
    private ImageView topImage, buttonSubtractSets, buttonAddSets, buttonSubtractReps, buttonAddReps;
    private TextInputEditText editTextSets, editTextReps;
    private Button buttonSave;
    /**
     * Each flag is set by a long press on its button and cleared on ACTION_UP or ACTION_CANCEL;
     * the matching updater stops reposting once its flags are false.
     */
    private boolean mAutoIncrementSets = false;
    private boolean mAutoDecrementSets = false;
    private boolean mAutoIncrementReps = false;
    private boolean mAutoDecrementReps = false;

    /**
     * Sets and reps have separate handlers, so the two repeat chains run independently.
     */
    private Handler repeatSetsUpdateHandler = new Handler();
    private Handler repeatRepsUpdateHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strength);
        setMaterialDesign();

        setTitleForNavigation("Strength");
        setMatBack();

        // The action bar background is removed while this screen is shown; onDestroy puts a
        // translucent red drawable back.
        getSupportActionBar().setBackgroundDrawable(null);

        initViews();
        // The generic title is replaced by the exercise name once initViews has loaded a Strength
        // from the extras.
        if (strength != null)
            setTitleForNavigation(strength.getExerciseName());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red_translucent)));
    }

    private void initViews() {

        circleDisplay = (CircleDisplay) findViewById(R.id.circleDisplay);


        editTextSets = findViewById(R.id.text_input_edittext_sets);
        editTextReps = findViewById(R.id.text_input_edittext_reps);
        // These watchers are already attached when the extras below fill the sets and reps fields,
        // so those setText calls also recompute calories.
        addListeners();

        editTextCalories = findViewById(R.id.text_input_edittext_calories);

        buttonSubtractSets = (ImageView) findViewById(R.id.sets_subtract);
        buttonSubtractSets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subtractSets();
            }
        });

        // Starts the repeat chain; returning false leaves the long press unconsumed, so the click
        // listener also runs once when the finger lifts.
        buttonSubtractSets.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrementSets = true;
                repeatSetsUpdateHandler.post(new SetsUpdater());
                return false;
            }
        });

        // Returning false lets the view's own click and long-click handling continue; this
        // listener only ends the repeat chain on release or cancel.
        buttonSubtractSets.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrementSets) {
                    mAutoDecrementSets = false;
                }
                return false;
            }
        });


        buttonAddSets = (ImageView) findViewById(R.id.sets_add);
        buttonAddSets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSets();
            }
        });

        buttonAddSets.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrementSets = true;
                repeatSetsUpdateHandler.post(new SetsUpdater());
                return false;
            }
        });

        buttonAddSets.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrementSets) {
                    mAutoIncrementSets = false;
                }
                return false;
            }
        });


        buttonSubtractReps = (ImageView) findViewById(R.id.reps_subtract);
        buttonSubtractReps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subtractReps();
            }
        });

        buttonSubtractReps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrementReps = true;
                repeatRepsUpdateHandler.post(new RepsUpdater());
                return false;
            }
        });

        buttonSubtractReps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrementReps) {
                    mAutoDecrementReps = false;
                }
                return false;
            }
        });


        buttonAddReps = (ImageView) findViewById(R.id.reps_add);
        buttonAddReps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReps();
            }
        });

        buttonAddReps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrementReps = true;
                repeatRepsUpdateHandler.post(new RepsUpdater());
                return false;
            }
        });

        buttonAddReps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrementReps) {
                    mAutoIncrementReps = false;
                }
                return false;
            }
        });


        tvDate = findViewById(R.id.tv_date);
        tvTime = findViewById(R.id.tv_time);

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // The picker starts at the current entry date; onDateSet changes only year, month
                // and day, so the chosen time of day is kept.
                DatePickerDialog dialog = new DatePickerDialog(StrengthActivity.this,
                       new DatePickerDialog.OnDateSetListener() {
                           @Override
                           public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                               calendar.set(Calendar.YEAR, year);
                               calendar.set(Calendar.MONTH, month);
                               calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                               currentDate = calendar.getTime();
                               tvDate.setText(dateFormat.format(currentDate));
                           }
                       }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Future dates cannot be picked
                dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
                // The max date is taken at the moment the dialog opens.
                dialog.show();
            }
        });

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // Passing false shows a 12-hour picker, matching the "hh:mm a" display; onTimeSet
                // replaces only hour and minute, keeping the picked date.
                TimePickerDialog dialog = new TimePickerDialog(StrengthActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                currentDate = calendar.getTime();
                                tvTime.setText(timeFormat.format(currentDate));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                dialog.show();
            }
        });
        topImage = findViewById(R.id.top_image);

        // Without a key listener the calories field can't be typed into; only updateCalories
        // writes its text.
        editTextCalories.setKeyListener(null);

        buttonSave = (Button) findViewById(R.id.btn_strength_save);
        buttonSave.setOnClickListener(clkSave);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(BUNDLE_KEY)) {
            String data = bundle.getString(BUNDLE_KEY);
            // Edit path: the JSON is a Model whose tag is itself a Strength JSON string; when that
            // yields null, the Strength is looked up in the database by the model's exercise id.
            if (bundle.getBoolean("is_edit")) {
                Model model = new Gson().fromJson(data, new TypeToken<Model>() {
                }.getType());
                activityId = model.getActivityId();
                strength = new Gson().fromJson((String) model.getTag(), new TypeToken<Strength>() {
                }.getType());
                if (strength == null) {
                    strength = ApplicationEx.getInstance().getDatabaseHelper().getStrengthDataFromDb(model.getExerciseId());
                }
                editTextSets.setText(String.valueOf(model.getStrengthSets()));
                editTextReps.setText(String.valueOf(model.getStrengthReps()));
                currentDate = model.getTimestamp();

            } else {
                // New entry: the JSON is a Strength, and the form starts at 3 sets with the
                // exercise's suggested repetitions.
                strength = new Gson().fromJson(bundle.getString(BUNDLE_KEY), new TypeToken<Strength>() {
                }.getType());
                editTextSets.setText("3");
                editTextReps.setText(strength.getRepetitions());
            }
        }

        // Recomputes once more so the calorie text and ring match the loaded values even when no
        // extras were given.
        updateCalories();
        addListeners();

        tvDate.setText(dateFormat.format(currentDate));
        tvTime.setText(timeFormat.format(currentDate));

        // nextInt(5) yields 0 to 4, so Constants.topImages needs at least five entries.
        int index = random.nextInt(5);
        topImage.setImageResource(Constants.topImages.get(index));

        // The ring is display-only: touch disabled, 3-second fill animation, stroke at 20% of the
        // radius, and no centre text.
        circleDisplay.setTouchEnabled(false);
        circleDisplay.setAnimDuration(3000);
        circleDisplay.setValueWidthPercent(20f);
        circleDisplay.setDrawText(false);
        circleDisplay.setColor(getResources().getColor(R.color.Yellow));
        circleDisplay.setFormatDigits(1);
        circleDisplay.setUnit("%");
        circleDisplay.setStepSize(.5f);
    }

    /**
     * Empty or unparseable text counts as 0; the value only drops while above 1, so "5" becomes
     * "4", while "1", "0" or empty stay as they are.
     */
    private void subtractSets() {

        int sets = 0;
        try {
            sets = Integer.parseInt(editTextSets.getText().toString());
        } catch (Exception e) {
        }
        if (sets > 1) {
            sets = sets - 1;
            editTextSets.setText("" + sets);
        }
    }

    /**
     * Empty or unparseable text counts as 0, so pressing + on an empty field gives "1"; the cap is
     * 999, so "998" becomes "999" and "999" stays.
     */
    private void addSets() {

        int sets = 0;
        try {
            sets = Integer.parseInt(editTextSets.getText().toString());
        } catch (Exception e) {
        }
        if (sets < 999) {
            sets = sets + 1;
            editTextSets.setText("" + sets);
        }
    }

    /**
     * Same rule as subtractSets: reps never go below 1 through this button, and empty or invalid
     * text is left unchanged.
     */
    private void subtractReps() {

        int reps = 0;
        try {
            reps = Integer.parseInt(editTextReps.getText().toString());
        } catch (Exception e) {
        }
        if (reps > 1) {
            reps = reps - 1;
            editTextReps.setText("" + reps);
        }

    }

    /**
     * Same rule as addSets: empty text becomes "1" and 999 is the ceiling.
     */
    private void addReps() {

        int reps = 0;
        try {
            reps = Integer.parseInt(editTextReps.getText().toString());
        } catch (Exception e) {
        }
        if (reps < 999) {
            reps = reps + 1;
            editTextReps.setText("" + reps);
        }
    }

    /**
     * Each watcher recomputes calories after every edit to its field, including the setText calls
     * made by the +/- buttons and the repeaters.
     */
    private void addListeners() {

        editTextSets.addTextChangedListener(
                new TextWatcher() {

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
                }

        );

        editTextReps.addTextChangedListener(
                new TextWatcher() {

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
                }

        );

    }

    // Keeps changing the reps while a +/- button is held down
    class RepsUpdater implements Runnable {
        /**
         * Each run steps once and schedules a fresh instance after REP_DELAY; increment is checked
         * before decrement, and the chain ends at the first run where both reps flags are false.
         */
        public void run() {
            if (mAutoIncrementReps) {
                addReps();
                repeatRepsUpdateHandler.postDelayed(new RepsUpdater(), REP_DELAY);
            } else if (mAutoDecrementReps) {
                subtractReps();
                repeatRepsUpdateHandler.postDelayed(new RepsUpdater(), REP_DELAY);
            }
        }
    }

    // Keeps changing the sets while a +/- button is held down
    class SetsUpdater implements Runnable {
        /**
         * Same pattern as RepsUpdater for sets: one step per run, rescheduled every REP_DELAY ms
         * until both sets flags are cleared.
         */
        public void run() {
            if (mAutoIncrementSets) {
                addSets();
                repeatSetsUpdateHandler.postDelayed(new SetsUpdater(), REP_DELAY);
            } else if (mAutoDecrementSets) {
                subtractSets();
                repeatSetsUpdateHandler.postDelayed(new SetsUpdater(), REP_DELAY);
            }
        }
    }


    /**
     * Empty fields count as 0, so a half-filled form still shows an estimate; the Strength model
     * turns sets, reps and the profile weight in kilograms into calories.
     */
    private double calculateCalories() {
        int sets = 0;
        int repetitions = 0;


        if (editTextSets.getText().length() > 0)
            sets = Integer.valueOf(editTextSets.getText().toString());
        if (editTextReps.getText().length() > 0)
            repetitions = Integer.valueOf(editTextReps.getText().toString());


        return strength.getCalories(sets, repetitions,
                Globals.profile.getWeightInKgs());

    }

    /**
     * The ring shows calories as a percentage of the profile's burn target, for example 150
     * calories against a 500 target gives 30%; a target of 0 or below shows a full ring instead of
     * dividing by zero.
     */
    private void updateCalories() {

        double calories = calculateCalories();
        if (Globals.profile.getTargetCaloriesBurn() > 0)
            circleDisplay.showValue((float) calories * 100f / Globals.profile.getTargetCaloriesBurn(), 100f, false);
        else
            circleDisplay.showValue(100f, 100, false);
        // A double concatenates with its decimal part, so 150 shows as "150.0 calories".
        editTextCalories.setText(calories + " calories");
    }

    /**
     * Checks run in order and stop at the first failure: empty fields get an inline error, while
     * values below 1 get a dialog. Old errors are cleared first so a corrected field loses its
     * message.
     */
    private boolean isValid() {
        boolean valid = false;
        editTextSets.setError(null);
        editTextReps.setError(null);

        if (editTextSets.getText().toString().trim().equals(""))
            editTextSets.setError("Enter Sets");
        else if (editTextReps.getText().toString().trim().equals(""))
            editTextReps.setError("Enter Reps");
        else if (Integer.parseInt(editTextSets.getText().toString().trim()) < 1) {
            showInvalidInputDialog(R.string.invalid_sets_alert_dialog);
        } else if (Integer.parseInt(editTextReps.getText().toString().trim()) < 1) {
            showInvalidInputDialog(R.string.invalid_reps_alert_dialog);
        } else
            valid = true;
        return valid;
    }

    /**
     * Modal error with a single OK button that only closes it; the form keeps its values.
     */
    private void showInvalidInputDialog(@StringRes int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(message));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
