/*
 * One log entry of a call, with a numeric type, a text value and its date kept as the raw string
 * from JSON. CallCDR holds a list of these. As in CallCDR, equals and hashCode depend only on id.
 */
package net.raltavo.andorid.voicechanger.api.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class CallLog implements Serializable {

    @SerializedName("id")
    private Long id;

    /**
     * Kept as a String, so no date parsing happens here and any format in the reply is accepted.
     */
    @SerializedName("logDate")
    private String logDate;

    @SerializedName("logType")
    private int logType;

    @SerializedName("logValue")
    private String logValue;

    /**
     * Only id counts: two entries with null ids are equal, and entries with the same id match
     * whatever their type or value.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CallLog)) {
            return false;
        }
        CallLog other = (CallLog) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    public Long getId() {
        return id;
    }

    public String getLogDate() {
        return logDate;
    }

    public int getLogType() {
        return logType;
    }

    public String getLogValue() {
        return logValue;
    }

    /**
     * Returns the id's hash, or 0 when id is null, matching equals.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setLogValue(String logValue) {
        this.logValue = logValue;
    }

    @Override
    public String toString() {
        return "net.raltavo.voicechanger.entities.CallLog[ id=" + id + " ]";
    }

}
