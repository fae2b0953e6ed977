/*
 * Lets a signed-in user bind a gateway by typing its id, then opens the screen that fits the
 * user's devices. A tap shows a loading dialog and hands the id to AddGatewayPresenter. The
 * presenter reports back through the AddGatewayView methods: errors become toasts, success reloads
 * the gateways, and openNextScreen picks the next activity. openNextScreen records the chosen
 * activity's class name in shared preferences under "bottomActivity" and finishes this screen.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comfort.me.R;
import com.velnorio.core.util.ErrorMessages;
import com.velnorio.cloudwarm.views.AddGatewayView;
import com.velnorio.cloudwarm.login.AddGatewayPresenter;
import com.velnorio.cloudwarm.widget.LoadingDialog;

/**
 * Serves as the AddGatewayView for its own presenter, so every result of an add attempt arrives
 * through the overrides below.
 */
public class BindGatewayActivity extends MyNavigationActivity implements AddGatewayView {

    private LinearLayout mainLayout;

    private Button addGatewayButton;
    private EditText gatewayIdInput;
    private TextView statusView;

    /**
     * Created in onCreate before initViews, because the click listener set up there calls it.
     */
    private AddGatewayPresenter addGatewayPresenter;

    /**
     * Shown on each add tap. Only showErrorAndDismiss and openNextScreen dismiss it, so showError
     * and onAddGatewaySuccess leave it visible.
     */
    private LoadingDialog loadingDialog;

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

        addGatewayButton = (Button) findViewById(R.id.btAddGateway);
        gatewayIdInput = (EditText) findViewById(R.id.etGatewayId);
        statusView = (TextView) findViewById(R.id.tvAddGatewayStatus);

        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setMessage(getString(R.string.public_loading));

        setupListeners();
    }

    private void setupListeners() {
        this.addGatewayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The raw text is passed on untrimmed and may be empty; no check happens here.
                addGatewayPresenter.addGateway(gatewayIdInput.getText().toString());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_gateway;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs after super.onCreate and needs the views of activity_add_gateway to be
        // findable by then.
        super.onCreate(savedInstanceState);
        this.addGatewayPresenter = new AddGatewayPresenter(this);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gateway_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item toggles the right-hand drawer. Every item, this one included, is still
        // passed to the base class.
        if (item.getItemId() == R.id.muAddGateway) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            else drawerLayout.openDrawer(Gravity.RIGHT);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showErrorAndDismiss(int errorCode, boolean isServerError) {
        // A failing dismiss is ignored, so the error toast still appears.
        try {
            this.loadingDialog.dismiss();
        } catch (Exception e) {
        }
        Toast.makeText(this, ErrorMessages.getMessage(this, errorCode, isServerError), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int errorCode, boolean isServerError) {
        Toast.makeText(this, ErrorMessages.getMessage(this, errorCode, isServerError), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddGatewaySuccess() {
        // Asks the presenter to reload the gateways; the loading dialog stays visible meanwhile.
        addGatewayPresenter.loadGateways();
        Toast.makeText(this, getString(R.string.add_device_successfully), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void openNextScreen() {
        // Every branch below overwrites this, so the empty start value never reaches the
        // preferences.
        String bottomActivityName = "";

        // Exactly one gateway leads to a screen for that gateway; zero or several lead to the
        // gateway list.
        if (app.getCurrentUser().getGateways().size() == 1) {
            // Only an online gateway whose boiler is offline leads to its thermostats; otherwise
            // GatewayActivity opens for position 0.
            if (app.getCurrentUser().getGateway(0).isOnline() && !app.getCurrentUser().getGateway(0).getBoiler().isOnline()) {
                if (app.getCurrentUser().getGateway(0).getThermostats().size() == 1) {
                    Intent intent = new Intent();
                    // Example: one online gateway, offline boiler, one thermostat of model "1"
                    // opens Thermostat186Activity; any other model opens ThermostatActivity.
                    if (app.getCurrentUser().getGateway(0).getThermostat(0).getModel().equals("1")) {
                        intent.setClass(BindGatewayActivity.this, Thermostat186Activity.class);
                        bottomActivityName = Thermostat186Activity.class.toString();
                    } else {
                        intent.setClass(BindGatewayActivity.this, ThermostatActivity.class);
                        bottomActivityName = ThermostatActivity.class.toString();
                    }
                    // Positions index the user's gateway and thermostat lists, where 0 is the only
                    // entry in each in this branch.
                    intent.putExtra("gatewayPosition", 0);
                    intent.putExtra("thermostatPosition", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(BindGatewayActivity.this, ThermostatListActivity.class);
                    intent.putExtra("gatewayPosition", 0);
                    startActivity(intent);
                    bottomActivityName = ThermostatListActivity.class.toString();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(BindGatewayActivity.this, GatewayActivity.class);
                intent.putExtra("gatewayPosition", 0);
                startActivity(intent);
                bottomActivityName = GatewayActivity.class.toString();
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, GatewayListActivity.class);
            startActivity(intent);
            bottomActivityName = GatewayListActivity.class.toString();
        }
        // Class.toString() gives "class " plus the qualified name, so cutting after the first
        // space leaves, for example, com.velnorio.cloudwarm.activity.GatewayListActivity.
        bottomActivityName = bottomActivityName.substring(bottomActivityName.indexOf(" ") + 1);
        Log.d("Bottom Activity Name", bottomActivityName);
        SharedPreferences.Editor editor = getSharedPreferences("activityManagement", MODE_PRIVATE).edit();
        editor.putString("bottomActivity", bottomActivityName);
        // commit writes synchronously, so the value is stored before this screen finishes.
        editor.commit();
        this.loadingDialog.dismiss();
        // Finishing removes this screen, so going back from the next one does not return here.
        finish();
    }
}
