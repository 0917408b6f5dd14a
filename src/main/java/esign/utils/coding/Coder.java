/*
 * Converts bytes to and from standard base64 text; decode throws IllegalArgumentException on text
 * that is not valid base64.
 */
package esign.utils.coding;

import java.util.Base64;

public enum Coder {

    /** binary data as base64 text. */
    BINARY;

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
