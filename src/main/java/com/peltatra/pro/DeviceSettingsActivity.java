/*
 * Lets the user connect or disconnect one data source, chosen by the key extra, and choose which
 * of its data feeds are enabled. onCreate loads the DataSource from the database and gets an
 * IHealthService for the same key, then builds the feed list and sets the button state. Connecting
 * and disconnecting go through the service's callbacks, which store the new connection flag and
 * refresh the button. Disconnecting also disables every feed of the source and reloads the list.
 * When the user enables a feed while a feed with the same key is already enabled, a prompt asks
 * before the two are swapped.
 */
package com.peltatra.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.beltafen.authentication.AuthenticationManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.peltatra.pro.adapters.DataFeedsAdapter;
import com.peltatra.pro.devices.FitbitService;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DataSource;

import java.util.List;

public class DeviceSettingsActivity extends CommonActivity {

    public static final String TAG = "DeviceSettings";
    /**
     * Intent extra that holds the data source key; onCreate uses it to look up both the DataSource
     * and the health service.
     */
    public static final String BUNDLE_KEY = "devicekey";

    /**
     * Saved-state key under which onCreate reads authInProgress back.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Static, so one value is shared by every instance of this activity within the process.
     */
    private static boolean authInProgress = false;
    private ImageView imgIcon;
    private TextView tvName,tvDescription;
    private Button btnConnect;
    /**
     * The empty default is replaced in onCreate by the extra, which is null if the intent lacks
     * it.
     */
    private String key = "";

    private RecyclerView recyclerViewDataFeeds;
    /**
     * disconnect clears and refills this same list object in place rather than replacing it, then
     * notifies the adapter.
     */
    private List<DataFeed> dataFeeds;
    private DataFeedsAdapter adapterDataFeeds;
    private LinearLayoutManager manager;

    private DataSource dataSource;
    private IHealthService healthService;

    public static GoogleApiClient mClient = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        key = getIntent().getStringExtra(BUNDLE_KEY);
        // The rest of the screen reads this DataSource, so the key must name a stored source.
        dataSource = ApplicationEx.getInstance().getDatabaseHelper().getDataSourceByKey(key);
        // This service does the connect and disconnect work, and onActivityResult checks its type.
        healthService = getHealthService(key, DeviceSettingsActivity.class);
        setMaterialDesign();
        setTitleForNavigation(dataSource.getName() + " Settings");
        setMatBack();
        initViews();
        // setData relies on the views found in initViews and on dataSource for the icon, name,
        // description and button state.
        setData();

        // Restores the pending-authorization flag only when the activity is being recreated.
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
    }

    private void initViews() {
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        btnConnect = (Button)findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        recyclerViewDataFeeds = (RecyclerView)findViewById(R.id.recyclerview_datafeeds);

        // Only the feeds that belong to this source are listed.
        dataFeeds = ApplicationEx.getInstance().getDatabaseHelper().getAllDataFeeds(dataSource.getKey());
        adapterDataFeeds = new DataFeedsAdapter(this, dataFeeds, new DataFeedsAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(final Switch switchEnabled, final long id, final boolean checked) {
                // While the source is connected, checking a feed either stores it at once or first
                // shows a prompt; unchecking always stores the disabled state at once.
                if(dataSource.isConnected()) {
                    final DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
                    if(checked) {
                        final DataFeed dataFeed = databaseHelper.getDataFeed(id);
                        // A non-null result means some feed with the same key is already enabled.
                        // Its source is named in the prompt, and the new feed is not stored until
                        // the user answers.
                        final DataFeed enabledDataFeed = databaseHelper.getEnabledDataFeed(dataFeed.getKey());
                        if(enabledDataFeed != null) {
                            final DataSource enabledDataSource = databaseHelper.getDataSourceByKey(enabledDataFeed.getDataSource());

                            // Ask whether to move the feed over from the source currently providing it
                            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSettingsActivity.this);
                            builder.setMessage(dataFeed.getName() + " is currently being read from " + enabledDataSource.getName() + ". Do you want to switch to " + dataSource.getName() + "?")
                                    .setTitle("Change Data Source")
                                    .setIconAttribute(android.R.attr.alertDialogIcon)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Enabling the new feed and disabling the old one in
                                                    // the same click swaps which source supplies this
                                                    // feed.
                                                    databaseHelper.updateDataFeed(dataFeed.getId(), true);
                                                    databaseHelper.updateDataFeed(enabledDataFeed.getId(), false);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Declining flips the switch back. Nothing was
                                                    // written for this check, so the stored state
                                                    // already matches.
                                                    switchEnabled.toggle();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    })
                                    .show();
                        } else databaseHelper.updateDataFeed(id, checked);
                    } else databaseHelper.updateDataFeed(id, checked);
                }
                else {
                    // A feed of a disconnected source cannot be enabled: the switch is flipped
                    // back and a notice is shown. Unchecking is still saved.
                    if(checked) {
                        switchEnabled.toggle();
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSettingsActivity.this);
                        builder.setMessage("You need to connect to " + dataSource.getName() + " first.")
                                .setTitle("Not Connected")
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .show();
                    } else ApplicationEx.getInstance().getDatabaseHelper().updateDataFeed(id, checked);
                }
            }
        });
        recyclerViewDataFeeds.setHasFixedSize(false);
        recyclerViewDataFeeds.setItemAnimator(new DefaultItemAnimator());
        manager = new LinearLayoutManager(this);

        recyclerViewDataFeeds.setLayoutManager(manager);
        // The divider orientation follows the layout manager, which is vertical by default.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewDataFeeds.getContext(), manager.getOrientation());
        recyclerViewDataFeeds.addItemDecoration(dividerItemDecoration);
        manager.setSmoothScrollbarEnabled(true);
        recyclerViewDataFeeds.setAdapter(adapterDataFeeds);
    }

    /**
     * Re-enables the button and sets its label and colour from the current connection flag.
     * setData, both connect callbacks and the disconnect success callback call it.
     */
    private void refreshButton() {
        btnConnect.setEnabled(true);
        if(dataSource.isConnected()) {
            btnConnect.setText("Disconnect");
            btnConnect.setBackgroundColor(ContextCompat.getColor(this, R.color.pastelRed));
        } else {
            btnConnect.setText("Connect");
            btnConnect.setBackgroundColor(ContextCompat.getColor(this, R.color.pastelGreen));
        }
    }

    private void buttonClick() {
        // The button stays disabled and gray while a request is pending, so repeated taps cannot
        // start a second connect or disconnect.
        btnConnect.setEnabled(false);
        btnConnect.setBackgroundColor(ContextCompat.getColor(this, R.color.Gray));
        if (!dataSource.isConnected()) {
            btnConnect.setText("Connecting...");
            connect();
        } else {
            btnConnect.setText("Disconnecting...");
            disconnect();
        }
    }

    private void connect() {
        healthService.connect(new IHealthService.OnConnectedListener() {
            @Override
            public void onConnected() {
                // The in-memory flag is set first, because updateDataSource stores
                // dataSource.isConnected() and refreshButton reads it.
                dataSource.setConnected(true);
                ApplicationEx.getInstance().getDatabaseHelper().updateDataSource(key, dataSource.isConnected());
                refreshButton();
                saveGoogleFitFitbitData();
                saveGoogleFitFitbitSleepData();
            }
        }, new IHealthService.OnErrorListener() {
            @Override
            public void onError(String error) {
                // On failure the flag is unchanged, so the button goes back to Connect and the
                // error text appears in a snackbar.
                refreshButton();
                Snackbar.make(findViewById(R.id.container), error, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void disconnect() {
        healthService.disconnect(new IHealthService.OnDisconnectedListener() {
            @Override
            public void onDisconnected() {
                dataSource.setConnected(false);
                DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
                databaseHelper.updateDataSource(key, dataSource.isConnected());
                // Disable every feed of the disconnected source
                List<DataFeed> dataFeeds = databaseHelper.getAllDataFeeds(dataSource.getKey());
                for(int i = 0; i < dataFeeds.size(); i++) {
                    DataFeed dataFeed = dataFeeds.get(i);
                    databaseHelper.updateDataFeed(dataFeed.getId(), false);
                }
                // The list is reloaded from the database after the updates, so each switch shows
                // the disabled state.
                DeviceSettingsActivity.this.dataFeeds.clear();
                DeviceSettingsActivity.this.dataFeeds.addAll(databaseHelper.getAllDataFeeds(key));
                adapterDataFeeds.notifyDataSetChanged();
                refreshButton();
            }
        }, new IHealthService.OnErrorListener() {
            @Override
            public void onError(String error) {
                // Only the error is shown here. The connection flag and the feed states are left
                // as they were.
                Snackbar.make(findViewById(R.id.container), error, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void setData() {
        imgIcon.setImageResource(dataSource.getImageResource());
        tvName.setText(dataSource.getName());
        tvDescription.setText(dataSource.getDescription());
        refreshButton();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to AuthenticationManager only when the health service is a FitbitService, and
        // that service is passed along with them.
        if (FitbitService.class.isInstance(healthService)
                && !AuthenticationManager.onActivityResult(requestCode, resultCode, data, ((FitbitService)healthService)))
            return;
    }


}
