/*
 * Update reply: the NResponse fields plus an UpdateResponse payload in data.
 */
package lorriren.model.api.response;

public class NUpdateResponse extends NResponse {

    public UpdateResponse data;
}
