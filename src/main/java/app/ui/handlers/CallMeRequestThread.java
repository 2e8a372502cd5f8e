/*
 * Sends a POST on its own thread to a callme path for the activity's phone number, with the same
 * number in a Gson-serialized User body. The request's result is not read.
 */
package app.ui.handlers;

import com.google.gson.Gson;
import app.api.ApiClient;
import net.raltavo.andorid.voicechanger.activities.EnterPinActivity;
import net.raltavo.andorid.voicechanger.api.models.User;

public class CallMeRequestThread extends Thread {
    public final EnterPinActivity activity;

    public CallMeRequestThread(EnterPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ApiClient client = new ApiClient();
        final String phone = activity.phoneNumber;
        User u = new User();
        u.setPhone(phone);
        Gson mapper = new Gson();
        String s = mapper.toJson(u);
        client.requestWithBody("/webresources/user/" + phone + "/callme", s, "POST");
    }
}
