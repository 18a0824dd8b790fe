package com.garbevia.cashless.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen after the login: it sets the screen's layout and then lets the screen
 * build itself.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        buildScreen();
    }

    protected abstract int getLayoutId();

    protected abstract void buildScreen();
}
