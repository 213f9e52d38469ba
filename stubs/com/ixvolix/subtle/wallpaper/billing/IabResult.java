package com.ixvolix.subtle.wallpaper.billing;

/**
 * Stand-in for the billing client's result: a response code (0 is success) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    /**
     * The real class also offers getMessage and isFailure.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
