// Stand-in for the Unisound oral-evaluation SDK's SDKError.
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {
    public enum Category { Device, Network, Server, Unknown_word }

    public final Category category;
    public final Exception exception;

    SDKError(Category category, Exception exception) {
        this.category = category;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return category + ": " + exception;
    }
}
