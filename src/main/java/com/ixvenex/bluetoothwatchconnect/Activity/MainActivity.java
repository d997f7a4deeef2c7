/*
 * Inflates activity_main and, when the nextFab button is tapped, starts StepTwoActivity as the
 * next screen of the walkthrough.
 */
package com.ixvenex.bluetoothwatchconnect.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import btnotifier.bluetoothwatchcontrol.nystromapps.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * First screen of the walkthrough, opened by the splash. Next leads to step two.
 */
public class MainActivity extends AppCompatActivity {

    FloatingActionButton nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // findViewById only finds the button after setContentView has inflated the layout; called
        // earlier it returns null and setOnClickListener throws.
        nextButton = findViewById(R.id.nextFab);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, StepTwoActivity.class));
            }
        });
    }
}
