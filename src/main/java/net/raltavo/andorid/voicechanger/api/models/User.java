/*
 * A user account as the server describes it: phone, operator, balance, free seconds, rewards flag,
 * language, SIP login and password, an sms string, subscription status and a token. Two checks are
 * derived from these fields: canSubscribe reads the operator, and isSubscribed reads the
 * subscription status. The phone number is the identity, because equals and hashCode use phone and
 * nothing else. Two users with the same phone therefore match even if their balances differ.
 */
package net.raltavo.andorid.voicechanger.api.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class User implements Serializable {

    private String firebase_token;
    /**
     * True only when operator is non-null, non-empty and not "other" in any letter case. The null
     * test comes first so the string calls never run on null. Example: "Other", "" and null all
     * give false.
     */
    public boolean canSubscribe(){
        return operator != null && !operator.equalsIgnoreCase("other") && !operator.isEmpty();
    }
    // Statuses 2, 6 and 7 count as an active subscription
    public boolean isSubscribed(){
        // Any other value, including the 0 a reply without subscriptionStatus leaves behind, gives
        // false.
        return subscriptionStatus == 6 || subscriptionStatus == 7 || subscriptionStatus == 2;
    }

    @SerializedName("appId")
    private String appId;

    @SerializedName("appPlatform")
    private String appPlatform;

    @SerializedName("balance")
    private int balance;

    @SerializedName("freeSeconds")
    private int freeSeconds;

    @SerializedName("language")
    private String language;

    /**
     * The only input to canSubscribe.
     */
    @SerializedName("operator")
    private String operator;

    @SerializedName("phone")
    private String phone;

    @SerializedName("rewardsAllowed")
    private boolean rewardsAllowed;

    @SerializedName("sipLogin")
    private String sipLogin;

    @SerializedName("sipPassword")
    private String sipPassword;

    @SerializedName("sms")
    private String sms;

    @SerializedName("subscriptionStatus")
    private int subscriptionStatus;

    /**
     * Compares only phone: two users with null phones are equal, and a null phone never equals a
     * set one.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User) object;
        if ((this.phone == null && other.phone != null) || (this.phone != null && !this.phone.equals(other.phone))) {
            return false;
        }
        return true;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public int getBalance() {
        return balance;
    }

    public int getFreeSeconds() {
        return freeSeconds;
    }

    public String getLanguage() {
        return language;
    }

    public String getOperator() {
        return operator;
    }

    public String getPhone() {
        return phone;
    }

    public String getSipLogin() {
        return sipLogin;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public String getSms() {
        return sms;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    /**
     * Phone's hash, or 0 for a null phone, so users that equals matches always hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (phone != null ? phone.hashCode() : 0);
        return hash;
    }

    public boolean isRewardsAllowed() {
        return rewardsAllowed;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setFreeSeconds(int freeSeconds) {
        this.freeSeconds = freeSeconds;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRewardsAllowed(boolean rewardsAllowed) {
        this.rewardsAllowed = rewardsAllowed;
    }

    public void setSipLogin(String sipLogin) {
        this.sipLogin = sipLogin;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    @Override
    public String toString() {
        // Prints the phone under the label id, matching what equals uses as identity.
        return "net.raltavo.voicechanger.User[ id=" + phone + " ]";
    }

    public String getFirebase_token() {
        return firebase_token;
    }

    public void setFirebase_token(String firebase_token) {
        this.firebase_token = firebase_token;
    }
}
