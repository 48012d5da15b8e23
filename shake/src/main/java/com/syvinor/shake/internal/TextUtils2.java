/*
 * Guesses whether content is readable text and measures an object's size as JSON bytes.
 */
package com.syvinor.shake.internal;

import com.google.gson.Gson;

import okio.Buffer;

import java.io.EOFException;

public abstract class TextUtils2 {
    public static boolean isText(String value) {
        // Encoded with the platform default charset before the check.
        byte[] bytes = value.getBytes();
        Buffer buffer = new Buffer();
        buffer.write(bytes);
        return isText(buffer);
    }

    /**
     * Copies up to the first 64 bytes without consuming the buffer and decodes at most 16 code
     * points; a control character that is not whitespace means not text, so tab and newline pass
     * and a NUL fails. An empty buffer counts as text.
     */
    public static boolean isText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);

            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException ex) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Length of the Gson JSON string in the default charset, not the object's memory size.
     */
    public static long sizeInBytes(Object object) {
        String objectJson = new Gson().toJson(object);
        byte[] objectBytes = objectJson.getBytes();
        return objectBytes.length;
    }
}
