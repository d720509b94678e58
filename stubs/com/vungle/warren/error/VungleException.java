// Stand-in for the Vungle SDK (not available here): the error its callbacks report, with a code.
package com.vungle.warren.error;

public class VungleException extends Exception {
    /** Reported when the SDK is asked for an ad before init. */
    public static final int NOT_INITIALIZED = 9;
    /** Reported when a placement that is not cached is played. */
    public static final int NOT_CACHED = 10;

    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super("VungleException code " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
