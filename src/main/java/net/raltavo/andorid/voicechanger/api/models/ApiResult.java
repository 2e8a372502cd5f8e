/*
 * Holds one server reply as read from JSON: an error code with its description, plus an optional
 * user, call record and remaining-rewards count. A key missing from the reply leaves its field
 * null, or 0 for the int error code.
 */
package net.raltavo.andorid.voicechanger.api.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ApiResult {

    @SerializedName("error")
    private int error;

    /**
     * Integer rather than int, so a reply without this key reads as null instead of looking like
     * zero rewards left.
     */
    @SerializedName("rewardsLeft")
    private Integer rewardsLeft;

    @SerializedName("errorDesc")
    private String errorDesc;

    @SerializedName("user")
    private User user;

    @SerializedName("callCdr")
    private CallCDR callCdr;


    public CallCDR getCallCdr() {
        return callCdr;
    }

    public int getError() {
        return error;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public Integer getRewardsLeft() {
        return rewardsLeft;
    }

    public User getUser() {
        return user;
    }

    public void setCallCdr(CallCDR callCdr) {
        this.callCdr = callCdr;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setRewardsLeft(Integer rewardsLeft) {
        this.rewardsLeft = rewardsLeft;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
