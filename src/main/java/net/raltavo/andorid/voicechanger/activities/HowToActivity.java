/*
 * Shows the first full-screen how-to page without a title bar; its button opens the second page
 * and passes on the just-finish flag from its own intent. With the flag set, this page closes as
 * the next opens, leaving the back stack.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import net.raltavo.andorid.voicechanger.R;

public class HowToActivity extends AppCompatActivity {
    public boolean justFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title and full-screen are set before setContentView, as requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_howto);
        justFinish = getIntent().getBooleanExtra("just-finish", false);
    }

    public void showSecond(View view) {
        Intent intent = new Intent(this, HowToActivitySecond.class);
        intent.putExtra("just-finish", justFinish);
        startActivity(intent);
        if (justFinish) {
            finish();
        }
    }
}
