/*
 * Drives the sign-in screen as a LoginView for LoginPresenter. The presenter reads input through
 * the getters, pre-fills fields through the setters, and answers with showLoginForm,
 * showLoginError, onLoginSuccess or onForcedUpdate. On success the screen picks the next activity
 * from the signed-in user's gateways and closes itself.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.comfort.me.R;
import com.velnorio.cloudwarm.login.LoginPresenter;
import com.velnorio.cloudwarm.views.LoginView;
import com.velnorio.core.util.ErrorMessages;

/**
 * The launcher: signs in by itself when "keep me signed in" was saved, else shows the form.
 */
public class LoginActivity extends MyAppCompatActivity implements LoginView {

    private View loginForm;
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox keepSignedInBox;

    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginForm = findViewById(R.id.llLoginForm);
        usernameInput = (EditText) findViewById(R.id.etUsername);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        keepSignedInBox = (CheckBox) findViewById(R.id.cbKeepSignedIn);
        Button loginButton = (Button) findViewById(R.id.btLogin);
        // The listener reads loginPresenter only when clicked, so creating the presenter below is
        // still in time.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPresenter.login(usernameInput.getText().toString(), passwordInput.getText().toString());
            }
        });

        loginPresenter = new LoginPresenter(this);
        // Runs after all views are found, since the presenter may call back into them.
        loginPresenter.scheduleAutoLogin();
    }

    @Override
    public void showLoginForm() {
        loginForm.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoginError(int errorCode, boolean isServerError) {
        Toast.makeText(this, ErrorMessages.getMessage(this, errorCode, isServerError), Toast.LENGTH_SHORT).show();
        // The form is shown again after the toast, so the user can retry by hand.
        showLoginForm();
    }

    @Override
    public void onLoginSuccess() {
        // Needs the current user set before this call; a user whose gateway list is empty goes to
        // BindGatewayActivity, any other to GatewayListActivity.
        Class<?> next = app.getCurrentUser().getGateways().isEmpty() ? BindGatewayActivity.class : GatewayListActivity.class;
        startActivity(new Intent(this, next));
        // finish removes the login screen so Back does not return to it.
        finish();
    }

    @Override
    public void onForcedUpdate() {
        // The login screen stays open beneath AppInfoActivity.
        startActivity(new Intent(this, AppInfoActivity.class));
    }

    @Override
    public boolean isKeepSignedIn() {
        return keepSignedInBox.isChecked();
    }

    @Override
    public void setKeepSignedIn(boolean keepSignedIn) {
        keepSignedInBox.setChecked(keepSignedIn);
    }

    @Override
    public void setUsername(String username) {
        usernameInput.setText(username);
    }

    @Override
    public void setPassword(String password) {
        passwordInput.setText(password);
    }
}
