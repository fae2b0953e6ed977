package com.velnorio.cloudwarm.activity;

/**
 * Opened by BindGatewayActivity.openNextScreen; its own screen is not in this code.
 */
public class ThermostatListActivity extends MyAppCompatActivity {
}
