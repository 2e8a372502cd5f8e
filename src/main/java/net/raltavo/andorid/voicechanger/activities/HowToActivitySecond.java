/*
 * Shows the second full-screen how-to page without a title bar; its button opens the third page
 * and passes on the just-finish flag it received. With the flag set, this page also finishes as
 * the next opens, so it leaves the back stack.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import net.raltavo.andorid.voicechanger.R;

public class HowToActivitySecond extends AppCompatActivity {
    public boolean justFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, which requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_howto_second);
        justFinish = getIntent().getBooleanExtra("just-finish", false);
    }

    public void showThird(View view) {
        Intent intent = new Intent(this, HowToActivityThird.class);
        intent.putExtra("just-finish", justFinish);
        startActivity(intent);
        if (justFinish) {
            finish();
        }
    }
}
