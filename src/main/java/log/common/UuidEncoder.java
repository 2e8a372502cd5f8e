package log.common;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Writes a UUID as its 16 bytes in URL-safe base64 without padding (22 characters).
 */
public class UuidEncoder {
    public static String encode(UUID uuid) {
        ByteBuffer bytes = ByteBuffer.allocate(16)
            .putLong(uuid.getMostSignificantBits())
            .putLong(uuid.getLeastSignificantBits());
        return Base64.encodeToString(bytes.array(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
