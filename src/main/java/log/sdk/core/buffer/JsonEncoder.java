package log.sdk.core.buffer;

import log.sdk.core.storage.Pipe;

/**
 * Writes an item as one JSON line (Gson escapes line breaks inside strings).
 */
public class JsonEncoder<T> implements Pipe.Serializer<T> {
    public final JsonDecoder<T> decoder;

    public JsonEncoder(JsonDecoder<T> decoder) {
        this.decoder = decoder;
    }

    @Override
    public String serialize(T item) {
        return decoder.gson.toJson(item);
    }
}
