package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import b.b.c.i_2;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

/**
 * Hides the connecting indicator and shows an error dialog about the registration problem, with a
 * single dismissing button.
 */
public class ShowRegistrationErrorRunnable implements Runnable {
    public final TabbedActivity.RegistrationListener owner;

    public ShowRegistrationErrorRunnable(TabbedActivity.RegistrationListener registrationListener) {
        this.owner = registrationListener;
    }

    @Override
    public void run() {
        owner.activity.progressBar.setVisibility(View.GONE);

        owner.activity.connectingText.setVisibility(View.GONE);

        i_2 d = new i_2.a_2(owner.activity.activity).a();
        d.setTitle(owner.activity.getString(R.string.error));
        String f = owner.activity.getString(R.string.sip_registration_problem);
        // The message is stored first and set on the text view only when that view exists. A null
        // view is skipped.
        d.d.f = f;
        TextView textView = d.d.F;
        if (textView != null) {
            textView.setText(f);
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        // The neutral button does nothing but dismiss the dialog.
        d.d.e(DialogInterface.BUTTON_NEUTRAL, "OK", onClickListener, null, null);
        d.show();

        System.out.println("Registration failed.  Please check settings.");
    }
}
