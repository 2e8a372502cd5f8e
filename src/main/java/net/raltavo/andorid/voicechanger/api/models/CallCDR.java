/*
 * Carries one call's record as read from JSON: both party numbers, date, duration, charged amount,
 * balance, country, recording state and file, and the call's list of log entries. Identity rests
 * on id alone, because equals and hashCode ignore every other field. So two records with the same
 * id match in sets and maps even when their durations or balances differ. It implements
 * Serializable, so every field, including the log list, must stay serializable.
 */
package net.raltavo.andorid.voicechanger.api.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Keep
public class CallCDR implements Serializable {

    @SerializedName("balance")
    private int balance;

    /**
     * May be null when the reply has no callLogs key; setCallLogs stores the given list reference
     * without copying it.
     */
    @SerializedName("callLogs")
    private List<CallLog> callLogs;

    @SerializedName("calldate")
    private Date calldate;

    @SerializedName("calledId")
    private String calledId;

    @SerializedName("callerId")
    private String callerId;

    @SerializedName("chargedAmount")
    private int chargedAmount;

    @SerializedName("country")
    private String country;

    @SerializedName("duration")
    private int duration;

    @SerializedName("finished")
    private boolean finished;

    /**
     * Long rather than long, so a record without an id keeps null, which equals and hashCode both
     * handle.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("recorded")
    private boolean recorded;

    @SerializedName("recordFile")
    private String recordFile;

    /**
     * Compares only id: instanceof rejects null and other types, two null ids count as equal, and
     * a null id never equals a set one. Example: records with id 7 and durations 30 and 45 are
     * equal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CallCDR)) {
            return false;
        }
        CallCDR other = (CallCDR) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    public int getBalance() {
        return balance;
    }

    public List<CallLog> getCallLogs() {
        return callLogs;
    }

    public Date getCalldate() {
        return calldate;
    }

    public String getCalledId() {
        return calledId;
    }

    public String getCallerId() {
        return callerId;
    }

    public int getChargedAmount() {
        return chargedAmount;
    }

    public String getCountry() {
        return country;
    }

    public int getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public String getRecordFile() {
        return recordFile;
    }

    /**
     * Gives the id's hash, or 0 for a null id, so records that equals treats as the same always
     * hash alike. Example: id 7 gives 7.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRecorded() {
        return recorded;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCallLogs(List<CallLog> callLogs) {
        this.callLogs = callLogs;
    }

    public void setCalldate(Date calldate) {
        this.calldate = calldate;
    }

    public void setCalledId(String calledId) {
        this.calledId = calledId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setChargedAmount(int chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    /**
     * Shows only the id, so two records that print alike are also equal.
     */
    @Override
    public String toString() {
        return "net.raltavo.voicechanger.entities.CallCDR[ id=" + id + " ]";
    }

}
