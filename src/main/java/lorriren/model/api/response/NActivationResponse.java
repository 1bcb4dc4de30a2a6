/*
 * Activation reply: the common NResponse fields plus an NActivation payload in data.
 */
package lorriren.model.api.response;

public class NActivationResponse extends NResponse {

    public NActivation data;
}
