/*
 * Shows the activity_main layout and nothing else. It keeps no state and reads no intent extras.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.raltavo.andorid.voicechanger.R;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
