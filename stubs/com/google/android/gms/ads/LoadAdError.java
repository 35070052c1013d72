// Stand-in for the Google Mobile Ads SDK's LoadAdError (no ad SDK in this build). The loads of the
// other stand-ins hand one with ERROR_CODE_NO_FILL, as no ad server exists here.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String NO_SERVER = "No ad server in this build";

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
