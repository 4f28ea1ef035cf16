/*
 * Builds the dashboard screen: a two-column grid of goal widgets, a health-score meter with four
 * category progress bars, and a card for the latest blog post. Work is split between two handlers.
 * dbHandler runs on a background HandlerThread and reads the database and health services.
 * mainHandler runs on the main looper and applies each result to its widget, using a HealthData
 * ordinal stored in the message Bundle to route it. onCreateView starts the thread and queues the
 * widget build; onResume queues the data fetch, and local broadcasts queue step or sleep
 * refreshes. onPause undoes the receiver registration and closes the step and sleep services, and
 * onDestroy stops the thread.
 */
package com.peltatra.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.anastr.speedviewlib.TubeSpeedometer;
import com.prof.rssparser.Article;
import com.prof.rssparser.Parser;
import com.squareup.picasso.Picasso;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.Calculator;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.Constants;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.JumpStartActivity;
import com.peltatra.pro.MainActivity;
import com.peltatra.pro.ProfileScoreHintActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.SharedPreferenceManager;
import com.peltatra.pro.adapters.GoalWidgetAdapter;
import com.peltatra.pro.adapters.GridSpacingItemDecoration;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.Blog;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.HeartRateDetails;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.service.CountDownService;
import com.peltatra.pro.service.SyncInDBIntentService;
import com.peltatra.pro.utils.CommonUtils;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;
import com.peltatra.pro.viewmodels.DashboardWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for the dashboard tab. It is passed to GoalWidgetAdapter as its click listener, so
 * onItemClicked receives the index of the tapped widget.
 */
public class HomeFragment extends Fragment implements GoalWidgetAdapter.OnItemClickListener {

    /**
     * Each resume registers the three local receivers again and queues message 2, so data sources
     * are re-read and every value is fetched again off the main thread. It also asks Calculator to
     * recompute the health score and matches the jump start menu item to whether CountDownService
     * is running. jumpStartMenuItem stays null until onCreateOptionsMenu has run, hence the null
     * check.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStepsReceiver,
                new IntentFilter("step-counter"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAccelerometerReceiver,
                new IntentFilter("accelerometer"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mHealthScoreReceiver,
                new IntentFilter("health_score"));

        // Message 1 was queued on the same looper back in onCreateView, so loadWidgets finishes
        // before registerForData runs and the widget fields are set when results arrive.
        dbHandler.sendEmptyMessage(2);

        Calculator.calculateHealthScore(getActivity());

        if (jumpStartMenuItem != null) {
            if (!isAnyActivityInProgress()) {
                jumpStartMenuItem.setVisible(false);
            } else {
                jumpStartMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Intent extra set to true when JumpStartActivity is opened to edit the jump start that is
     * already running.
     */
    public static final String IS_EDIT = "is_edit";
    DatabaseHelper databaseHelper;
    private RecyclerView widgetRecyclerView;
    private TextView blogTitle, tvName, tvBlogAuthor, tvAssessmentScore, tvTargetScore, tvDate, tvScoreUpdatedOn;
    private ImageView blogImage;
    private List<DashboardWidget> widgetList;
    private GoalWidgetAdapter widgetAdapter;
    /**
     * Targets are copied from Globals.profile in loadWidgets and reused as divisors by the update
     * methods when they recompute percentages.
     */
    private int targetSteps, targetExerciseCalories, targetSleep, targetWater, targetcaloriesEarned;
    private double targetDistance, targetWeight, targetHeartRate;
    /**
     * References to the same objects held in widgetList, so an update method can change one widget
     * in place and notify the adapter of that widget's position only.
     */
    private DashboardWidget stepsWidget, distanceWidget, mealsWidget, waterWidget,
            sleepWidget, caloriesBurnedWidget, weightWidget, heartRateWidget;
    private CardView cardViewBlog;
    private RelativeLayout blogContainer;
    private ProgressBar medicalProgress, lifeStyleProgress, dietProgress, stressProgress;
    private TubeSpeedometer mHealthMeter;
    private ImageView scoreHintImage;


    /**
     * The step and sleep services stay open between fetches so that each new fetch can close the
     * previous instance; onPause closes both.
     */
    IHealthService stepsService;
    IHealthService sleepService;

    private MenuItem jumpStartMenuItem;
    /**
     * Opens the screen explaining the profile score when the hint icon is tapped.
     */
    private View.OnClickListener clkHint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent hintIntent = new Intent(getActivity(), ProfileScoreHintActivity.class);
            startActivity(hintIntent);
        }
    };

    /**
     * Provider key for each metric. It is "watchyourhealth" when the database has no enabled
     * DataFeed for the category, otherwise the feed's data source. getHealthService uses it to
     * choose the implementation that answers the fetch.
     */
    private String caloriesEarnedDataSourceKey;
    private String caloriesBurnedDataSourceKey;
    private String distanceDataSourceKey;
    private String stepsDataSourceKey;
    private String waterDataSourceKey;
    private String sleepDataSourceKey;

    /**
     * Background thread and its handler. Database reads and health-service requests are queued
     * here, so they run one at a time off the UI thread.
     */
    private HandlerThread handlerThread;
    private Handler dbHandler;

    /**
     * Created in onCreateView on the main thread, so everything routed through callback may touch
     * views and the adapter.
     */
    private Handler mainHandler;

    /**
     * A "step-counter" broadcast queues a steps refetch (message 3), but only after the widgets
     * exist and only when steps come from the "watchyourhealth" source. Steps from other sources
     * refresh only on resume.
     */
    private BroadcastReceiver mStepsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (stepsWidget != null && "watchyourhealth".equals(stepsDataSourceKey)) {
                dbHandler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Same pattern for sleep: an "accelerometer" broadcast queues message 4 when the sleep widget
     * exists and sleep comes from "watchyourhealth".
     */
    private BroadcastReceiver mAccelerometerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sleepWidget != null && "watchyourhealth".equals(sleepDataSourceKey)) {
                dbHandler.sendEmptyMessage(4);
            }
        }
    };

    /**
     * LocalBroadcastManager delivers on the main thread, so this redraws the meter and the four
     * category bars from Globals.profile directly.
     */
    private BroadcastReceiver mHealthScoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Globals.profile != null) {
                setHealthMeter();
                showProgress(medicalProgress, Globals.profile.getMedicalScore());
                showProgress(lifeStyleProgress, Globals.profile.getLifeStyleScore());
                showProgress(dietProgress, Globals.profile.getDietScore());
                showProgress(stressProgress, Globals.profile.getStressScore());
            }
        }
    };

    /**
     * Inflates the layout and sets up the widget grid with two columns and 8dp spacing. It binds
     * the score and blog views, and shows the profile name and today's date. It then creates the
     * background and main handlers and queues the first widget build.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);
        widgetRecyclerView = (RecyclerView) view.findViewById(R.id.widget_recycler_view);
        widgetList = new ArrayList<>();
        widgetAdapter = new GoalWidgetAdapter(getActivity(), widgetList, this);
        widgetRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        widgetRecyclerView.setItemAnimator(new DefaultItemAnimator());
        widgetRecyclerView.setNestedScrollingEnabled(false);


        // 8dp is converted to pixels for the current screen density. For example, density 2.0
        // gives 16.0, and density 1.5 gives 12.0. The int cast drops any fraction.
        float value = 8;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float paddingInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
        int paddingInPx = (int) paddingInDp;

        // The span count passed here must stay equal to the GridLayoutManager's two columns.
        widgetRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, paddingInPx, false));
        widgetRecyclerView.setAdapter(widgetAdapter);



        blogTitle = (TextView) view.findViewById(R.id.blog_title);
        tvAssessmentScore = (TextView) view.findViewById(R.id.tv_assessment_score);
        tvTargetScore = (TextView) view.findViewById(R.id.tv_target_score);
        tvDate = (TextView) view.findViewById(R.id.date);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvBlogAuthor = (TextView) view.findViewById(R.id.blog_author);
        tvScoreUpdatedOn = (TextView) view.findViewById(R.id.tv_score_updated_on);
        blogImage = (ImageView) view.findViewById(R.id.blog_image);
        scoreHintImage = (ImageView) view.findViewById(R.id.iv_score_hint);
        scoreHintImage.setOnClickListener(clkHint);

        medicalProgress = (ProgressBar) view.findViewById(R.id.medical_progress);
        lifeStyleProgress = (ProgressBar) view.findViewById(R.id.lifestyle_progress);
        dietProgress = (ProgressBar) view.findViewById(R.id.diet_progress);
        stressProgress = (ProgressBar) view.findViewById(R.id.stress_progress);


        blogContainer = (RelativeLayout) view.findViewById(R.id.blog_container);
        cardViewBlog = (CardView) view.findViewById(R.id.card_view_blog);

        blogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the blog link set by showBlogFeed; until a blog is shown it is
                // null and a tap does nothing.
                if (blogContainer.getTag() != null) {
                    CommonUtils.openUrl(HomeFragment.this.getContext(), blogContainer.getTag().toString());
                }
            }
        });

        // Globals.profile is dereferenced here without a check, so the profile must already be
        // loaded when this view is created.
        tvName.setText(Globals.profile.getName());
        // Pattern gives the abbreviated day name, two-digit day, short month name and four-digit
        // year, in the default locale.
        SimpleDateFormat todayDateFormat = new SimpleDateFormat("E, dd MMM yyyy");
        tvDate.setText(todayDateFormat.format(Calendar.getInstance().getTime()));


        // The thread must be started before getLooper is called below; getLooper waits until the
        // looper is ready.
        handlerThread = new HandlerThread("BackgroundDbOperations");
        handlerThread.start();

        // 1: load widgets, 2: register for data, 3: fetch steps, 4: fetch sleep
        dbHandler = new Handler(handlerThread.getLooper()) {
            // Codes other than 1 to 4 are ignored. Because a single looper runs them, a widget
            // build, a full fetch and a steps or sleep refetch never overlap each other.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    loadWidgets();
                } else if (msg.what == 2) {
                    registerForData();
                } else if (msg.what == 3) {
                    fetchSteps();
                } else if (msg.what == 4) {
                    fetchSleep();
                }
            }
        };

        // Decodes results posted by sendMessageToMainHandler. The "ordinal" int picks the
        // HealthData constant, and the value is read under that constant's name(). The getter type
        // used here (long, int, double or String) must match the put call in the matching fetch
        // method.
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                HealthData healthData = HealthData.values()[msg.getData().getInt("ordinal")];
                switch (healthData) {
                    case CALORIES_EARNED:
                        updateCaloriesEarned(msg.getData().getLong(HealthData.CALORIES_EARNED.name()));
                        break;
                    case CALORIES_BURNED:
                        updateCaloriesBurned(msg.getData().getLong(HealthData.CALORIES_BURNED.name()));
                        break;
                    case DISTANCE:
                        updateDistance(msg.getData().getDouble(HealthData.DISTANCE.name()));
                        break;
                    case STEPS:
                        updateSteps(msg.getData().getInt(HealthData.STEPS.name()));
                        break;
                    case SLEEP:
                        updateSleep(msg.getData().getLong(HealthData.SLEEP.name()));
                        break;
                    case WATER:
                        updateWater(msg.getData().getInt(HealthData.WATER.name()));
                        break;
                    case HRM:
                        updateHeartRate(msg.getData().getInt(HealthData.HRM.name()));
                        break;
                    case SCORE_DATE:
                        updateScoreDate(msg.getData().getString(HealthData.SCORE_DATE.name()));
                        break;
                    case WEIGHT:
                        updateWeight(msg.getData().getDouble(HealthData.WEIGHT.name()));
                        break;
                    default:
                        notifyWidgetAdapterDataChanged();
                        break;
                }
                // Returning false lets Handler also call its own handleMessage, which does nothing
                // for a plain Handler.
                return false;
            }

        };

        // No looper is passed, so the handler binds to the looper of the thread running
        // onCreateView, which is the main thread.
        mainHandler = new Handler(callback);

        dbHandler.sendEmptyMessage(1);
        return view;
    }

    /**
     * Runs on the background thread. It reads today's totals from the database and the targets
     * from the profile, then appends eight widgets to widgetList in a fixed order. That order sets
     * each widget's grid position and the index getWidgetPosition later finds.
     */
    private void loadWidgets() {
        databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();

        // Rounded to the nearest whole calorie, e.g. 1234.6 becomes 1235.
        int todayNutritionCalories = (int) Math.round(databaseHelper.getAllNutritionCalories(Calendar.getInstance().getTime()));
        targetcaloriesEarned = Globals.profile.getTargetCaloriesEarn();
        int todayExerciseCalories = (int) Math.round(databaseHelper.getAllUserActivityCalories(Calendar.getInstance().getTime()));
        targetExerciseCalories = Globals.profile.getTargetCaloriesBurn();
        targetSteps = Globals.profile.getTargetSteps();

        int todaySteps = databaseHelper.getAllStepsCount(Calendar.getInstance().getTime());

        targetDistance = Globals.profile.getTargetOutdoorKms();

        double todayDistance = databaseHelper.getAllUserActivityDistance(Calendar.getInstance().getTime());
        targetSleep = Globals.profile.getTargetSleep();

        int todaysSleep = (int) databaseHelper.getAllSleepCount(Calendar.getInstance().getTime());

        targetWater = Globals.profile.getTargetWaterInGlasses();

        int todayWater = databaseHelper.getAllWaterCount(Calendar.getInstance().getTime());

        targetWeight = Globals.profile.getTargetWeight();

        double todayWeight = databaseHelper.getTotalWeight();


        mealsWidget = new DashboardWidget();
        mealsWidget.setTitle("Meals");
        mealsWidget.setSubTitle(todayNutritionCalories + " cals");
        mealsWidget.setIcon(R.drawable.ic_meals);
        mealsWidget.setColor(R.color.widgetFood);
        // Integer percentage with truncation: 1235 eaten against a 2000 target gives 123500 / 2000
        // = 61.
        mealsWidget.setPercentage((int) (todayNutritionCalories * 100) / targetcaloriesEarned);
        widgetList.add(mealsWidget);

        caloriesBurnedWidget = new DashboardWidget();
        caloriesBurnedWidget.setTitle("Calories");
        caloriesBurnedWidget.setSubTitle(todayExerciseCalories + " cals");
        caloriesBurnedWidget.setIcon(R.drawable.ic_calories);
        caloriesBurnedWidget.setColor(R.color.widgetRed);
        // A zero target shows 0% rather than dividing by zero.
        if (targetExerciseCalories == 0) {
            caloriesBurnedWidget.setPercentage(0);
        } else {
            caloriesBurnedWidget.setPercentage((int) (todayExerciseCalories * 100) / targetExerciseCalories);
        }

        widgetList.add(caloriesBurnedWidget);

        stepsWidget = new DashboardWidget();
        stepsWidget.setTitle("Steps");
        stepsWidget.setIcon(R.drawable.ic_footsteps);
        stepsWidget.setColor(R.color.widgetOrange);
        stepsWidget.setSubTitle(todaySteps + " steps");
        stepsWidget.setPercentage((int) (todaySteps * 100) / targetSteps);
        widgetList.add(stepsWidget);

        distanceWidget = new DashboardWidget();
        distanceWidget.setTitle("Distance");
        distanceWidget.setSubTitle(todayDistance + " kms");
        distanceWidget.setIcon(R.drawable.ic_directions_walk_black_48dp);
        distanceWidget.setColor(R.color.widgetGreen);
        // Computed in double, so 3.2 km against a 5.0 km target gives 64.0; values can go past
        // 100.
        distanceWidget.setPercentage((float) (100.0 * todayDistance / targetDistance));
        widgetList.add(distanceWidget);

        waterWidget = new DashboardWidget();
        waterWidget.setTitle("Water");
        waterWidget.setSubTitle(todayWater + " glasses");
        waterWidget.setIcon(R.drawable.ic_water);
        waterWidget.setColor(R.color.widgetAqua);
        if (targetWater == 0) {
            waterWidget.setPercentage(0);
        } else {
            waterWidget.setPercentage((int) (todayWater * 100) / targetWater);
        }
        widgetList.add(waterWidget);

        sleepWidget = new DashboardWidget();
        sleepWidget.setTitle("Sleep");
        sleepWidget.setSubTitle(Sleep.getHoursAndMinutes(todaysSleep));
        sleepWidget.setIcon(R.drawable.ic_sleep);
        sleepWidget.setColor(R.color.widgetSleep);
        sleepWidget.setPercentage((int) (todaysSleep * 100) / targetSleep);
        widgetList.add(sleepWidget);

        weightWidget = new DashboardWidget();
        weightWidget.setTitle("Weight");
        weightWidget.setSubTitle(todayWeight + " kgs");
        weightWidget.setIcon(R.drawable.ic_weighing_scale);
        weightWidget.setColor(R.color.widgetWeight);
        weightWidget.setPercentage((float) (100.0 * todayWeight / targetWeight));
        widgetList.add(weightWidget);

        heartRateWidget = new DashboardWidget();
        heartRateWidget.setTitle("Heart Rate");
        // Starts at 0 bpm; getHeartRate posts the latest stored reading later, if there is one.
        heartRateWidget.setSubTitle("0" + " bpm");
        heartRateWidget.setIcon(R.drawable.ic_heart);
        heartRateWidget.setColor(R.color.widgetHeartRate);
        // The profile holds no heart-rate target, so the ring stays empty.
        heartRateWidget.setPercentage(0);
        widgetList.add(heartRateWidget);
        // This method runs on the background thread, so the follow-up UI work is posted to
        // mainHandler to run on the main thread.
        mainHandler.sendEmptyMessage(-1);


    }

    /**
     * Rebinds every item, unlike the update methods, which refresh one position each.
     */
    private void notifyWidgetAdapterDataChanged() {
        widgetAdapter.notifyDataSetChanged();
    }


    /**
     * Runs on the background thread. For each metric it looks up the enabled DataFeed by category,
     * falls back to "watchyourhealth", and fetches at once. The score date, heart rate and weight
     * are then read straight from the database. Every result reaches the widgets through
     * mainHandler.
     */
    private void registerForData() {
        //Load the base data here.

        databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
        //caloriesEarned
        DataFeed caloriesEarnedDataFeed = databaseHelper.getEnabledDataFeed("nutrition");
        caloriesEarnedDataSourceKey = "watchyourhealth";
        if (caloriesEarnedDataFeed != null) {
            caloriesEarnedDataSourceKey = caloriesEarnedDataFeed.getDataSource();
        }

        fetchCaloriesEarned();


        //caloriesBurned
        DataFeed caloriesBurnedDataFeed = databaseHelper.getEnabledDataFeed("nutrition");
        caloriesBurnedDataSourceKey = "watchyourhealth";
        if (caloriesBurnedDataFeed != null) {
            caloriesBurnedDataSourceKey = caloriesBurnedDataFeed.getDataSource();
        }

        fetchCaloriesBurned();

        //distance
        DataFeed distanceDataFeed = databaseHelper.getEnabledDataFeed("activity");
        distanceDataSourceKey = "watchyourhealth";
        if (distanceDataFeed != null) {
            distanceDataSourceKey = distanceDataFeed.getDataSource();
        }
        fetchDistance();


        //steps
        DataFeed stepsDataFeed = databaseHelper.getEnabledDataFeed("steps");
        stepsDataSourceKey = "watchyourhealth";
        if (stepsDataFeed != null) {
            stepsDataSourceKey = stepsDataFeed.getDataSource();
        }

        fetchSteps();

        //sleep
        DataFeed sleepDataFeed = databaseHelper.getEnabledDataFeed("sleep");
        sleepDataSourceKey = "watchyourhealth";
        if (sleepDataFeed != null) {
            sleepDataSourceKey = sleepDataFeed.getDataSource();
        }
        fetchSleep();

        //water
        DataFeed waterDataFeed = databaseHelper.getEnabledDataFeed("water");
        waterDataSourceKey = "watchyourhealth";
        if (waterDataFeed != null) {
            waterDataSourceKey = waterDataFeed.getDataSource();
        }
        fetchWater();

        fetchScoreDate();
        getHeartRate();
        fetchWeight();

    }

    /**
     * The message carries only the Bundle; the callback routes it by the "ordinal" stored inside,
     * not by what.
     */
    private void sendMessageToMainHandler(Bundle bundle) {
        Message message = new Message();
        message.setData(bundle);
        mainHandler.sendMessage(message);
    }

    /**
     * The value is stored under the enum name and the ordinal under "ordinal", which is the pair
     * the callback in onCreateView reads back. The listener hands the value to mainHandler, so the
     * UI update runs on the main thread whichever thread calls it.
     */
    private void fetchCaloriesEarned() {
        IHealthService healthService = ((CommonActivity) getActivity()).getHealthService(caloriesEarnedDataSourceKey, MainActivity.class);
        healthService.getCaloriesEarned(Calendar.getInstance().getTime(), new IHealthService.OnGetCaloriesEarnedListener() {
            @Override
            public void onGetCaloriesEarned(long value) {
                Bundle bundle = new Bundle();
                bundle.putLong(HealthData.CALORIES_EARNED.name(), value);
                bundle.putInt("ordinal", HealthData.CALORIES_EARNED.ordinal());
                sendMessageToMainHandler(bundle);
            }
        });
    }

    private void fetchCaloriesBurned() {
        IHealthService healthService = ((CommonActivity) getActivity()).getHealthService(caloriesBurnedDataSourceKey, MainActivity.class);
        healthService.getCaloriesBurned(Calendar.getInstance().getTime(), new IHealthService.OnGetCaloriesBurnedListener() {
            @Override
            public void onGetCaloriesBurned(long value) {
                Bundle bundle = new Bundle();
                bundle.putLong(HealthData.CALORIES_BURNED.name(), value);
                bundle.putInt("ordinal", HealthData.CALORIES_BURNED.ordinal());
                sendMessageToMainHandler(bundle);
            }
        });
    }

    private void fetchDistance() {
        IHealthService healthService = ((CommonActivity) getActivity()).getHealthService(distanceDataSourceKey, MainActivity.class);
        healthService.getDistance(Calendar.getInstance().getTime(), new IHealthService.OnGetDistanceListener() {
            @Override
            public void onGetDistance(double value) {
                Bundle bundle = new Bundle();
                bundle.putDouble(HealthData.DISTANCE.name(), value);
                bundle.putInt("ordinal", HealthData.DISTANCE.ordinal());
                sendMessageToMainHandler(bundle);
            }
        });
    }

    /**
     * Re-reads the steps feed on every call, because broadcasts can also trigger this through
     * message 3 and the enabled source may have changed. Any previous stepsService is closed
     * before a new one is obtained, so only the latest instance stays open. databaseHelper must
     * already be set by loadWidgets or registerForData.
     */
    private void fetchSteps() {
        DataFeed stepsDataFeed = databaseHelper.getEnabledDataFeed("steps");
        stepsDataSourceKey = "watchyourhealth";
        if (stepsDataFeed != null) {
            stepsDataSourceKey = stepsDataFeed.getDataSource();
        }

        if(stepsService != null){
            stepsService.close();
        }
        stepsService = ((CommonActivity) getActivity()).getHealthService(stepsDataSourceKey, MainActivity.class);
        stepsService.getSteps(Calendar.getInstance().getTime(), new IHealthService.OnGetStepsListener() {
            @Override
            public void onGetSteps(int value) {
                Bundle bundle = new Bundle();
                bundle.putInt(HealthData.STEPS.name(), value);
                bundle.putInt("ordinal", HealthData.STEPS.ordinal());
                sendMessageToMainHandler(bundle);
            }
        });
    }

    /**
     * Mirrors fetchSteps for sleep: it resolves the source again, closes the previous
     * sleepService, then requests today's sleep, posted as a long.
     */
    private void fetchSleep() {
        DataFeed sleepDataFeed = databaseHelper.getEnabledDataFeed("sleep");
        sleepDataSourceKey = "watchyourhealth";
        if (sleepDataFeed != null) {
            sleepDataSourceKey = sleepDataFeed.getDataSource();
        }
        if(sleepService != null){
            sleepService.close();
        }
        sleepService = ((CommonActivity) getActivity()).getHealthService(sleepDataSourceKey, MainActivity.class);
        sleepService.getSleep(Calendar.getInstance().getTime(), new IHealthService.OnGetSleepListener() {
            @Override
            public void onGetSleep(long value) {
                Bundle bundle = new Bundle();
                bundle.putLong(HealthData.SLEEP.name(), value);
                bundle.putInt("ordinal", HealthData.SLEEP.ordinal());
                sendMessageToMainHandler(bundle);
            }
        });
    }

    private void fetchWater() {
        IHealthService healthService = ((CommonActivity) getActivity()).getHealthService(waterDataSourceKey, MainActivity.class);
        healthService.getWater(Calendar.getInstance().getTime(), new IHealthService.OnGetWaterListener() {
            @Override
            public void onGetWater(int value) {
                Bundle bundle = new Bundle();
                bundle.putInt(HealthData.WATER.name(), value);
                bundle.putInt("ordinal", HealthData.WATER.ordinal());
                sendMessageToMainHandler(bundle);
            }
        });
    }

    /**
     * Posts nothing when no reading is stored, so the widget keeps its initial 0 bpm.
     */
    private void getHeartRate() {

        HeartRateDetails heartRateReading = ApplicationEx.getInstance().getDatabaseHelper().getLatestHearRate();
        if (heartRateReading != null) {
            Bundle bundle = new Bundle();

            bundle.putInt(HealthData.HRM.name(), heartRateReading.getHeartRateReading());
            bundle.putInt("ordinal", HealthData.HRM.ordinal());
            sendMessageToMainHandler(bundle);

        }

    }

    /**
     * Uses the same getTotalWeight figure as loadWidgets, so the weight widget's value is
     * recomputed from the database on each resume.
     */
    private void fetchWeight() {
        double lastWeight = databaseHelper.getTotalWeight();
        Bundle bundle = new Bundle();
        bundle.putDouble(HealthData.WEIGHT.name(), lastWeight);
        bundle.putInt("ordinal", HealthData.WEIGHT.ordinal());
        sendMessageToMainHandler(bundle);
    }

    /**
     * Linear scan of widgetList by title in list order; returns -1 when no title matches.
     */
    private int getWidgetPosition(String widgetName) {

        for (int i = 0; i < widgetList.size(); i++) {
            if (widgetList.get(i).getTitle() == widgetName) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps the tapped widget's title to the detail_key extra that DetailActivity receives. Any
     * title not listed keeps the initial "steps" key.
     */
    @Override
    public void onItemClicked(View view, int index) {

        String key = "steps";
        String widgetName = widgetList.get(index).getTitle();
        Intent intent = new Intent(getActivity(), DetailActivity.class);


        switch (widgetName) {
            case "Calories":
                key = "caloriesBurned";
                break;
            case "Distance":
                key = "distance";
                break;
            case "Meals":
                key = "caloriesEarned";
                break;
            case "Sleep":
                key = "sleep";
                break;
            case "Weight":
                key = "weight";
                break;
            case "Water":
                key = "water";
                break;
            case "Steps":
                key = "steps";
                break;
            case "Heart Rate":
                key = "heartRate";
                break;
            default:
                break;
        }

        intent.putExtra("detail_key", key);
        startActivity(intent);
    }

    /**
     * Releases the open step and sleep services and removes the three receivers registered in
     * onResume before the fragment pauses.
     */
    @Override
    public void onPause() {
        if(stepsService != null){
            stepsService.close();
        }

        if(sleepService != null){
            sleepService.close();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStepsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAccelerometerReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mHealthScoreReceiver);
        super.onPause();
    }


    /**
     * Percentage in double: 72.0 kg against a 70.0 target gives about 102.86.
     */
    private void updateWeight(double todayWeight) {
        if (weightWidget != null) {
            weightWidget.setSubTitle(todayWeight + " kgs");
            weightWidget.setPercentage((float) (100.0 * todayWeight / targetWeight));
            widgetAdapter.notifyItemChanged(getWidgetPosition("Weight"));
        }
    }

    private void updateCaloriesEarned(long caloriesEarned) {
        if (mealsWidget != null) {
            mealsWidget.setSubTitle(caloriesEarned + " cals");
            // The float cast makes this a real division: 1500 against a 2000 target gives 75.0.
            mealsWidget.setPercentage((float) (100 * caloriesEarned) / targetcaloriesEarned);
            widgetAdapter.notifyItemChanged(getWidgetPosition("Meals"));
        }
    }

    private void updateCaloriesBurned(long caloriesBurned) {
        if (caloriesBurnedWidget != null) {
            caloriesBurnedWidget.setSubTitle(caloriesBurned + " cals");
            // Same float division as meals, with targetExerciseCalories as the divisor.
            caloriesBurnedWidget.setPercentage((float) (100 * caloriesBurned) / targetExerciseCalories);
            widgetAdapter.notifyItemChanged(getWidgetPosition("Calories"));
        }
    }

    private void updateDistance(double distance) {
        if (distanceWidget != null) {
            distanceWidget.setSubTitle(distance + " kms");
            distanceWidget.setPercentage((float) (100.0 * distance / targetDistance));
            widgetAdapter.notifyItemChanged(getWidgetPosition("Distance"));
        }
    }

    private void updateSteps(int todaySteps) {
        if (stepsWidget != null) {
            stepsWidget.setSubTitle(todaySteps + " steps");
            // Integer arithmetic, as in loadWidgets: 7300 steps against a 10000 target gives 73.
            stepsWidget.setPercentage((int) (todaySteps * 100) / targetSteps);
            widgetAdapter.notifyItemChanged(getWidgetPosition("Steps"));
        }
    }

    /**
     * The subtitle formats the raw minutes, while the percentage divides the hour figure from
     * Calculator.minutesToHours by targetSleep.
     */
    private void updateSleep(long sleepInMinutes) {
        if (sleepWidget != null) {
            double sleepInHours = Calculator.minutesToHours(sleepInMinutes);
            sleepWidget.setSubTitle(Sleep.getHoursAndMinutes(sleepInMinutes));
            sleepWidget.setPercentage((float) (100 * sleepInHours) / targetSleep);
            widgetAdapter.notifyItemChanged(getWidgetPosition("Sleep"));
        }
    }

    private void updateWater(int water) {
        if (waterWidget != null) {
            waterWidget.setSubTitle(water + " glasses");
            // Float division: 6 glasses against a target of 8 gives 75.0.
            waterWidget.setPercentage((float) (water * 100) / targetWater);
            widgetAdapter.notifyItemChanged(getWidgetPosition("Water"));
        }
    }

    /**
     * Heart rate has no target here, so only the subtitle changes and the ring keeps the 0% set in
     * loadWidgets.
     */
    private void updateHeartRate(int heartRate) {
        if (heartRateWidget != null) {
            heartRateWidget.setSubTitle(heartRate + " bpm");
            widgetAdapter.notifyItemChanged(getWidgetPosition("Heart Rate"));
        }
    }

    /**
     * Main-thread message handler built in onCreateView and given to mainHandler.
     */
    Handler.Callback callback;

    /**
     * Sets the activity's navigation title, then fills the score meter and blog card once the view
     * hierarchy exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((CommonActivity) getActivity()).setTitleForNavigation("Dashboard");
        attachUI();

    }

    /**
     * Shows the cached blog first if there is one. The card is hidden only when nothing is cached
     * and the device is offline. When online, a fresh feed is fetched, and its first article
     * replaces the card content.
     */
    private void attachUI() {
        mHealthMeter = (TubeSpeedometer) getActivity().findViewById(R.id.healthMeter);
        setHealthMeter();

        Blog cachedBlog = ApplicationEx.getInstance().getDatabaseHelper().getCachedBlog();
        if (cachedBlog == null && !InternetUtils.getInstance(getActivity()).available()) {
            cardViewBlog.setVisibility(View.GONE);
        } else if (cachedBlog != null) {
            showBlogFeed(cachedBlog);
        }

        if (InternetUtils.getInstance(getActivity()).available()) {
            getBlogFeed();
        }
    }

    /**
     * The total score appears as text and the target as "N/100". speedPercentTo moves the needle
     * to the score read as a percentage, which places the score on a 0 to 100 scale.
     */
    private void setHealthMeter() {
        int assessmentScore = Globals.profile.getTotalScore();
        tvAssessmentScore.setText("" + assessmentScore);
        tvTargetScore.setText(Globals.profile.getTargetScore() + "/" + "100");
        mHealthMeter.speedPercentTo(assessmentScore);
    }

    /**
     * The feed URL joins the Retrofit base URL with only the path part of BLOG_FEED_URL. Only the
     * first article is kept: it is stored with id 1 through upsertBlog, so the cache holds one
     * blog that is overwritten on each fetch. Errors are ignored, so the cached card, if any,
     * stays on screen.
     */
    private void getBlogFeed() {
        Parser parser = new Parser();
        String url = RetrofitManager.getBaseUrl() + Uri.parse(Constants.BLOG_FEED_URL).getPath();

        parser.execute(url);
        parser.onFinish(new Parser.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(ArrayList<Article> list) {
                if (list.size() > 0) {

                    Blog blog = new Blog(1, list.get(0).getTitle(), list.get(0).getImage(), list.get(0).getAuthor(), list.get(0).getLink());
                    ApplicationEx.getInstance().getDatabaseHelper().upsertBlog(blog);
                    showBlogFeed(blog);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Makes the card visible, stores the link in the container's tag for the click handler, and
     * has Picasso load the image into blogImage.
     */
    private void showBlogFeed(Blog blog) {
        cardViewBlog.setVisibility(View.VISIBLE);
        blogTitle.setText(blog.getTitle());
        blogContainer.setTag(blog.getBlogLink());
        tvBlogAuthor.setText("By " + blog.getAuthor());
        Picasso.with(getActivity()).load(blog.getImage()).into(blogImage);
    }

    /**
     * Reads the date the score was last updated; a null or empty value is passed through as-is and
     * handled in updateScoreDate.
     */
    private void fetchScoreDate() {
        String date = ApplicationEx.getInstance().getDatabaseHelper().getScoreUpdatedOnDate();
        Bundle bundle = new Bundle();
        bundle.putString(HealthData.SCORE_DATE.name(), date);
        bundle.putInt("ordinal", HealthData.SCORE_DATE.ordinal());
        sendMessageToMainHandler(bundle);
    }

    /**
     * INVISIBLE hides the label but keeps its space in the layout.
     */
    private void updateScoreDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            tvScoreUpdatedOn.setText("Score updated on " + date);
        } else {
            tvScoreUpdatedOn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The jump start item is shown only while CountDownService is running, and the sync_for_test
     * item is always hidden. The item is kept in jumpStartMenuItem so onResume can update its
     * visibility later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_home, menu);

        jumpStartMenuItem = menu.findItem(R.id.action_jumpstart);
        MenuItem item = menu.findItem(R.id.sync_for_test);
        if (!isAnyActivityInProgress()) {
            jumpStartMenuItem.setVisible(false);
        } else {
            jumpStartMenuItem.setVisible(true);
        }

        item.setVisible(false);

    }

    /**
     * Jump start opens JumpStartActivity in edit mode with the stored JSON, but only when the
     * stored value is non-null and either non-empty or a countdown is running. For example, a
     * stored empty string with no running service shows the toast instead. Any other item falls
     * through to super. sync_for_test first starts SyncInDBIntentService with syncType
     * "LocalToServer".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_jumpstart) {
            String fromSharedPreference = SharedPreferenceManager.getInstance(getContext())
                    .getFrom("jumpstart_bundle_json_key");

            // Open the running jump start for editing
            if (fromSharedPreference != null && (fromSharedPreference.length() != 0 || isAnyActivityInProgress())) {
                Intent intent = new Intent(getContext(), JumpStartActivity.class);
                intent.putExtra(IS_EDIT, true);
                intent.putExtra("jumpstart_bundle_json_key", "" + fromSharedPreference);
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), "No jump start running. You can create a new in Diary", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (id == R.id.sync_for_test) {
                Bundle bundle = new Bundle();
                bundle.putString("syncType", "LocalToServer");
                Intent intent = new Intent(getContext(), SyncInDBIntentService.class);
                intent.putExtras(bundle);
                getActivity().startService(intent);
            }

            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    /**
     * False when the fragment is detached, so menu visibility checks cannot dereference a null
     * activity.
     */
    boolean isAnyActivityInProgress() {
        return getActivity() != null && CommonUtils.isMyServiceRunning(getActivity(), CountDownService.class);
    }

    /**
     * Colour by level: 2 or below is red, 3 is yellow, above 3 is green. A level of 4, for
     * example, is drawn green. The bar's progress is the level itself, so the layout's maximum
     * sets how full it looks.
     */
    private void showProgress(ProgressBar progressbar, int level) {
        if (level <= 2) {
            progressbar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.progress_red));
        } else if (level == 3) {
            progressbar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.progress_yellow));
        } else if (level > 3) {
            progressbar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.progress_green));
        }
        progressbar.setProgress(level);
    }

    /**
     * Quitting the looper drops any queued database messages and ends the background thread
     * created in onCreateView.
     */
    @Override
    public void onDestroy() {
        handlerThread.quit();
        super.onDestroy();
    }

    /**
     * Keys for results sent to mainHandler. Each constant's name() is the value key and its
     * ordinal() travels as "ordinal", and values()[ordinal] in the callback maps it back, so both
     * sides must use this same enum.
     */
    private enum HealthData {
        CALORIES_EARNED,
        CALORIES_BURNED,
        DISTANCE,
        STEPS,
        SLEEP,
        WATER,
        HRM,
        WEIGHT,
        SCORE_DATE;
    }

}
