/*
 * Displays the activity_one_equity_vocher layout and nothing else; unlike the other screens here,
 * it extends AppCompatActivity rather than BaseActivity.
 */
package com.sylania.ui.equityactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sylania.R;

public class OneEquityVocherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_equity_vocher);
    }
}
