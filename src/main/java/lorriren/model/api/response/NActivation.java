/*
 * Plain data holder for an activation result: device and install ids plus a server time.
 */
package lorriren.model.api.response;

public class NActivation {

    public String deviceId;
    public String installId;
    public long serverTime;
}
