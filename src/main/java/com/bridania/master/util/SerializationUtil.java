/*
 * Converts Serializable objects to and from strings using standard Java object serialization. The
 * bytes are written as letters, two per byte, and must be read back with the matching fromHex.
 * Both directions report errors by logging and returning "" or null, so callers cannot tell a
 * failure from an empty input.
 */
package com.bridania.master.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil {

    private static final String TAG = SerializationUtil.class.getSimpleName();

    /**
     * A null object and a serialization failure both return "", which deserialize turns back into
     * null.
     */
    public static String serialize(Serializable object) {
        if (object == null) {
            return "";
        }

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);

            outputStream.writeObject(object);
            outputStream.close();

            return toHex(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "Serialization error: " + e.getMessage(), e);
        }
        return "";
    }

    public static Object deserialize(String serializedObject) {
        if (serializedObject == null || serializedObject.length() == 0) {
            return null;
        }
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    fromHex(serializedObject));
            ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream);

            return inputStream.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Deserialization error: " + e.getMessage(), e);
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Encodes each nibble as a letter from 'a' to 'p', high nibble first; for example,
            // byte 0x3C becomes "dm".
            buffer.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
            buffer.append((char) (((bytes[i]) & 0xF) + ('a')));
        }
        return buffer.toString();
    }

    private static byte[] fromHex(String string) {
        // The input must have even length; otherwise charAt(i + 1) throws at the last character,
        // and deserialize catches that and returns null.
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < string.length(); i += 2) {
            char c = string.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = string.charAt(i + 1);
            // Adding the low nibble after the cast still gives the right byte; for example, "pm"
            // gives (byte) 240 = -16, plus 12 = -4, which is 0xFC.
            bytes[i / 2] += (byte) ((c - 'a'));
        }
        return bytes;
    }

}
