/*
 * Holds the SDK version string as a constant, read through the single INSTANCE.
 */
package com.solrirel.lighthouse.kmm;

public final class BuildKonfig {
    public static final BuildKonfig INSTANCE = new BuildKonfig();
    private static final String SDK_VERSION = "0.2.14";

    private BuildKonfig() {
    }

    public final String getSDK_VERSION() {
        return SDK_VERSION;
    }
}
