/*
 * Callback pair for update requests: onSuccess after a positive reply, onFailure with one
 * ErrorMessage reason otherwise.
 */
package cysator.lib.covers;

public interface StreamUpdateListener {

    public void onSuccess(boolean result);

    public void onFailure(ErrorMessage errorMessage);

    public enum ErrorMessage {
        UNKNOWN,
        DUPLICATE_REQUEST,
        INVALID_ARGUMENTS,
        NO_NEW_UPDATE,
        NO_NETWORK_CONNECTIVITY,
        DISCONNECTED_FROM_SSTREAM,
        TIMEOUT,
    }
}
