// Stand-in for the licence server that the download service asks for the expansion files. It can't be reached
// here, and this stand-in always refuses.
package com.google.android.vending.licensing;

public class LicenseChecker {
    public static boolean checkAccess(String packageName) {
        // The real check answers asynchronously, through a callback.
        return false;
    }
}
