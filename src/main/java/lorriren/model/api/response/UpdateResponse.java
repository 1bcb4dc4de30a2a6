/*
 * Update details: a needUpdate flag plus title, version, description and link strings.
 */
package lorriren.model.api.response;

public class UpdateResponse {

    public boolean needUpdate;
    public String title;
    public String version;
    public String description;
    public String appLink;
}
