package com.parse;

/**
 * Test helper: each Robolectric test starts a new Application, whose onCreate initializes Parse
 * again, so Parse's static state is cleared after each test.
 */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    /**
     * Lives in package com.parse to reach Parse's package-level reset calls.
     */
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
