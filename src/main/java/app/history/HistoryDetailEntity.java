/*
 * Plain row holder that HistoryDetailDao_Impl binds field by field.
 */
package app.history;

public class HistoryDetailEntity {

    public int id;

    public String value;

    public int type;

    public long logMillis;

    public long historyId;

}
