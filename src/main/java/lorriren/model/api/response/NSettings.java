/*
 * Settings payload: optional app update info and a share content string.
 */
package lorriren.model.api.response;

public class NSettings {
    public NAppUpdateInfo appUpdateInfo;
    public String shareContent;
}
