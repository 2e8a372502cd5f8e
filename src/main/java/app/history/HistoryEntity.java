/*
 * Serializable row holder for the History table. HistoryDao_Impl binds all ten fields and stores
 * downloaded as 1 or 0.
 */
package app.history;

import java.io.Serializable;

public class HistoryEntity implements Serializable {

    public long id;

    public String displayName;

    public String phone;

    public long callDate;

    public int duration;

    public String phoneType;

    public String recordFile;

    public boolean downloaded;

    public int chargedAmount;

    public String country;

}
