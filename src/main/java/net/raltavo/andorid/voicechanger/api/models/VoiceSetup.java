/*
 * Bundles the settings for one call: the user, the caller and called numbers, and the chosen noise
 * and voice, both as plain strings. It has no equals or hashCode, so two instances are equal only
 * when they are the same object.
 */
package net.raltavo.andorid.voicechanger.api.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VoiceSetup {
    /**
     * Nests the whole User under the user key, so serializing a VoiceSetup also writes every
     * mapped User field.
     */
    @SerializedName("user")
    private User user;

    @SerializedName("callerId")
    private String callerId;

    @SerializedName("calledId")
    private String calledId;

    /**
     * Plain strings; nothing here checks noise or voice against a list of allowed values.
     */
    @SerializedName("noise")
    private String noise;

    @SerializedName("voice")
    private String voice;

    public String getCalledId() {
        return calledId;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getNoise() {
        return noise;
    }

    public User getUser() {
        return user;
    }

    public String getVoice() {
        return voice;
    }

    public void setCalledId(String calledId) {
        this.calledId = calledId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setNoise(String noise) {
        this.noise = noise;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
