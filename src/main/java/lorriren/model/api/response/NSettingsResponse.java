/*
 * Settings reply: the NResponse fields plus the NSettings payload in data.
 */
package lorriren.model.api.response;

public class NSettingsResponse extends NResponse {

    public NSettings data;
}
