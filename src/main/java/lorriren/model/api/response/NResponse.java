/*
 * Envelope fields that the typed responses extend: a code, a message and a timestamp.
 */
package lorriren.model.api.response;

public class NResponse {

    public int code;
    public String message;
    public long timestamp;
}
