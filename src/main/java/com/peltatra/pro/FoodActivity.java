/*
 * Logs a serving of one food as a meal entry. It shows the food's nutrients, lets the user type
 * the quantity in grams or step it with minus and plus buttons that repeat while held, and lets
 * them pick a date and time. The intent JSON is a Model when IS_EDIT is set, and its nutrition id
 * and food id are reloaded from the local database; otherwise it is a Food and the quantity starts
 * at 50. Every quantity change recomputes calories through a text watcher and shows them in the
 * circle as a percentage of the profile's calorie target. Saving upserts the food and a Nutrition
 * row marked unsynced, then closes.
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
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.MealType;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Nutrition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class FoodActivity extends CommonActivity {

    /**
     * Holds the intent JSON; IS_EDIT decides whether it is parsed as a Model or as a Food.
     */
    public static final String BUNDLE_KEY = "food_bundle_json_key";
    public static final String IS_EDIT = "is_edit";
    private CircleDisplay circleDisplay;
    private TextView tvInfo, tvDate, tvTime;
    private TextView tvCarb, tvSugar, tvProteins, tvFat, tvFibre;
    private TextView tvCarbValue, tvSugarValue, tvProteinsValue, tvFatValue, tvFibreValue;
    private TextInputEditText editTextQuantity;
    /**
     * A TextView whose key listener is removed below, so it only displays the computed calories.
     */
    private TextView editTextCalories;
    private Button buttonSave;
    private ImageView topImage, buttonSubtract, buttonAdd;
    Random random = new Random();
    /**
     * Index into MealType.values(), read from the "mealType" extra; it stays 0 when there is no
     * bundle.
     */
    private int mealType;
    /**
     * Starts at creation time, is replaced by the edited entry's timestamp, then by
     * Globals.diarySelectedDate when that is set, and finally by the pickers.
     */
    private Date currentDate = Calendar.getInstance().getTime();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Twelve-hour clock with an AM/PM marker, e.g. "07:30 PM".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Stays 0 for a new entry; in edit mode it holds the existing id, which the saved Nutrition
     * keeps.
     */
    private long nutritionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        setMaterialDesign();
        setTitleForNavigation("Food");
        setMatBack();
        initViews();
        // The action bar background is removed while this screen is open; onDestroy sets it back
        // to the translucent red colour.
        getSupportActionBar().setBackgroundDrawable(null);
    }

    private Food food;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red_translucent)));
    }

    private void initViews() {
        topImage = findViewById(R.id.top_image);
        circleDisplay = findViewById(R.id.circleDisplay);
        tvCarb = findViewById(R.id.tv_foodCarb);
        tvSugar = findViewById(R.id.tv_foodSugar);
        tvProteins = findViewById(R.id.tv_foodProtein);
        tvFat = findViewById(R.id.tv_foodFat);
        tvFibre = findViewById(R.id.tv_foodFiber);
        tvCarbValue = findViewById(R.id.tv_carbs_value);
        tvSugarValue = findViewById(R.id.tv_sugar_value);
        tvProteinsValue = findViewById(R.id.tv_protein_value);
        tvFatValue = findViewById(R.id.tv_fat_value);
        tvFibreValue = findViewById(R.id.tv_fiber_value);
        tvInfo = findViewById(R.id.tv_info);
        editTextQuantity = findViewById(R.id.text_input_edittext_quantity);
        editTextCalories = findViewById(R.id.text_input_edittext_calories);
        // Removing the key listener keeps the keyboard from editing the calories text.
        editTextCalories.setKeyListener(null);
        buttonSave = findViewById(R.id.btn_food_save);
        buttonSave.setOnClickListener(clkSave);
        // The watcher is attached before the quantity is filled in below, so that setText already
        // triggers updateCalories; food is assigned before each setText because updateCalories
        // reads it.
        addListener();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(BUNDLE_KEY)) {
            String data = bundle.getString(BUNDLE_KEY);
            if (bundle.getBoolean(IS_EDIT)) {
                Model model = new Gson().fromJson(data, new TypeToken<Model>() {
                }.getType());
                nutritionId = model.getNutritionId();
                // In edit mode the food comes from the local database by id, not from the JSON.
                food = ApplicationEx.getInstance().getDatabaseHelper().getFood(model.getFoodId());
                editTextQuantity.setText(model.getQuantity());
                currentDate = model.getTimestamp();
            } else {
                food = new Gson().fromJson(data, new TypeToken<Food>() {
                }.getType());
                editTextQuantity.setText("50");
            }
            // The meal type is read in both modes and used as an index into MealType when saving.
            mealType = bundle.getInt("mealType");
        }
        // The circle is display only: no touch input, a three-second animation, half-step values
        // and no drawn text.
        circleDisplay.setTouchEnabled(false);
        circleDisplay.setAnimDuration(3000);
        circleDisplay.setValueWidthPercent(20f);
        circleDisplay.setDrawText(false);
        circleDisplay.setColor(getResources().getColor(R.color.Yellow));
        circleDisplay.setFormatDigits(1);
        circleDisplay.setUnit("%");
        circleDisplay.setStepSize(0.5f);

        buttonSubtract = (ImageView) findViewById(R.id.minutes_subtract);
        buttonSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subtractGrams();
            }
        });

        buttonSubtract.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press sets the flag and starts the repeating GramUpdater chain.
                mAutoDecrement = true;
                repeatUpdateHandler.post(new GramUpdater());
                return false;
            }
        });
        buttonSubtract.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting or cancelling the touch clears the flag, which stops the chain on its
                // next run; returning false lets click and long-click handling still receive the
                // event.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        buttonAdd = (ImageView) findViewById(R.id.minutes_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGrams();
            }
        });

        buttonAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new GramUpdater());
                return false;
            }
        });
        buttonAdd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        tvDate = findViewById(R.id.tv_date);
        tvTime = findViewById(R.id.tv_time);
        // A date chosen in the diary overrides the creation time and also the timestamp loaded in
        // edit mode.
        if (Globals.diarySelectedDate != null) {
            currentDate = Globals.diarySelectedDate;
            tvDate.setText(dateFormat.format(Globals.diarySelectedDate));
        } else {
            tvDate.setText(dateFormat.format(currentDate));
        }
        tvTime.setText(timeFormat.format(currentDate));
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(FoodActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        currentDate = calendar.getTime();
                        tvDate.setText(dateFormat.format(currentDate));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The date picker cannot go past the current moment, so an entry can't be dated in
                // the future.
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
                datePickerDialog.show();
            }
        });

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                TimePickerDialog tpd = new TimePickerDialog(FoodActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                // Only hour and minute change; the date already in currentDate is
                                // kept.
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                currentDate = calendar.getTime();
                                tvTime.setText(timeFormat.format(currentDate));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        false);
                tpd.show();
            }
        });
        setValues();
    }

    /**
     * Handler for increment / decrement functionality
     */
    private Handler repeatUpdateHandler = new Handler();
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Milliseconds between repeated steps, about twenty steps a second while a button is held.
     */
    private static int REP_DELAY = 50;

    /**
     * Each run reposts a new instance after REP_DELAY while a flag is set; once both flags are
     * false the run posts nothing and the chain ends.
     */
    class GramUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                addGrams();
                repeatUpdateHandler.postDelayed(new GramUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                subtractGrams();
                repeatUpdateHandler.postDelayed(new GramUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * Text that cannot be parsed counts as 0, and nothing changes unless grams is above 1, so the
     * value never drops below 1; "1" stays "1".
     */
    private void subtractGrams() {
        int grams = 0;
        try {
            grams = Integer.parseInt(editTextQuantity.getText().toString());
        } catch (Exception e) {
        }
        if (grams > 1) {
            grams--;
            editTextQuantity.setText("" + grams);
        }
    }

    /**
     * The value stops at 999; empty or unparsable text counts as 0 and becomes "1". Each setText
     * fires the watcher and recomputes calories.
     */
    private void addGrams() {
        int grams = 0;
        try {
            grams = Integer.parseInt(editTextQuantity.getText().toString());
        } catch (Exception e) {
        }
        if (grams < 999) {
            grams++;
            editTextQuantity.setText("" + grams);
        }
    }

    /**
     * Food values Setting
     */
    private void setValues() {
        setTitleForNavigation(food.getFoodCommonName());
        tvCarb.setText(getResources().getString(R.string.carbohydrate));
        tvSugar.setText(getResources().getString(R.string.sugar));
        tvProteins.setText(getResources().getString(R.string.proteins));
        tvFat.setText(getResources().getString(R.string.fat));
        tvFibre.setText(getResources().getString(R.string.fibre));
        tvCarbValue.setText(food.getCarbohydrate());
        tvSugarValue.setText(food.getSugars());
        tvProteinsValue.setText(food.getProteins());
        tvFatValue.setText(food.getTotalFat());
        tvFibreValue.setText(food.getFibre());
        tvInfo.setText("All quantities shown above are in grams and are based against a consumption of " + food.getMinValue() + " grams of " + food.getFoodCommonName() + " (" + food.getFoodName() + ")");
        // nextInt(2) yields 0 or 1, so only the first two entries of Constants.foodImages are ever
        // shown.
        int index = random.nextInt(2);
        topImage.setImageResource(Constants.foodImages.get(index));
    }

    /**
     * On save button click
     */
    private View.OnClickListener clkSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // On invalid input nothing is saved and the screen stays open, with the button enabled
            // for another try.
            if (!isValid()) {
                buttonSave.setEnabled(true);
            } else {
                // An existing row is loaded so its other fields are kept; when none is found a new
                // Nutrition is filled in.
                Nutrition nutrition = ApplicationEx.getInstance().getDatabaseHelper().getNutritionById(nutritionId);
                if (nutrition == null) {
                    nutrition = new Nutrition();
                }
                nutrition.setId(nutritionId);
                nutrition.setName(food.getFoodName());
                // For an index inside the enum's range this is the same number as mealType; an
                // index outside that range throws here.
                nutrition.setCategory(MealType.values()[mealType].ordinal());
                // Calories are rounded up with Math.ceil, the same value updateCalories displays.
                nutrition.setCalories(Math.ceil(food.getCalories(Integer.valueOf(editTextQuantity.getText().toString()))));
                nutrition.setQuantity(editTextQuantity.getText().toString());
                nutrition.setTimestamp(currentDate);
                nutrition.setFoodId(food.getFoodId());
                nutrition.setFood(food);
                nutrition.setSync(false);
                // The food is stored locally too, so edit mode can later reload it by id.
                ApplicationEx.getInstance().getDatabaseHelper().upsertFood(food);
                ApplicationEx.getInstance().getDatabaseHelper().upsertNutrition(nutrition);
                allowFinish();
            }
        }
    };

    /**
     * Validation of values
     *
     * @return true if the entered quantity is valid
     */
    private boolean isValid() {
        boolean ret = false;
        {
            editTextQuantity.setError(null);
            // Empty text sets a field error; a number below 1, such as "0", shows the dialog
            // instead; both return false.
            if (editTextQuantity.getText().toString().trim().equals("")) {
                editTextQuantity.setError("Enter Quantity");
                {
                    ret = false;
                }
            } else if (Integer.parseInt(editTextQuantity.getText().toString().trim()) < 1) {
                showInvalidInputDialog();
            } else {
                ret = true;
            }
            return ret;
        }
    }

    private void addListener() {
        editTextQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputing after every edit keeps the calories and the circle in step with
                // typing and button steps.
                updateCalories();
            }
        });
    }

    /**
     * Recalculates the calories for the entered quantity and updates the progress circle.
     */
    private void updateCalories() {
        // Empty quantity shows 0 calories; otherwise the rounded value prints as a double such as
        // "125.0".
        if (editTextQuantity.getText().length() == 0)
            editTextCalories.setText("0");
        else
            editTextCalories.setText(Math.ceil(food.getCalories(Integer.valueOf(editTextQuantity.getText().toString()))) + "");
        // The percentage is calories × 100 / target, e.g. 250 calories against a 2000 target gives
        // 12.5; with no positive target the circle shows full.
        if (Globals.profile.getTargetCaloriesEarn() > 0)
            circleDisplay.showValue((Float.parseFloat(editTextCalories.getText().toString()) * 100) / Globals.profile.getTargetCaloriesEarn(), 100f, false);
        else
            circleDisplay.showValue(100f, 100f, false);
        // The suffix is added only after the number has been parsed above, since parseFloat cannot
        // read "125.0 calories".
        editTextCalories.setText(editTextCalories.getText().toString() + " calories");
    }

    /**
     * Error showing dialog
     */
    private void showInvalidInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FoodActivity.this);
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.invalid_quantity_alert_dialog));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
