package log.sdk.core.buffer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import log.sdk.core.storage.Pipe;

/**
 * Reads an item back from its JSON line; the JsonEncoder made with it shares its Gson.
 */
public class JsonDecoder<T> implements Pipe.Deserializer<T> {
    // Dates keep their milliseconds, so a session's age survives the round trip.
    public final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    public final Class<T> type;

    public JsonDecoder(Class<T> type) {
        this.type = type;
    }

    @Override
    public T deserialize(String text) {
        return gson.fromJson(text, type);
    }
}
