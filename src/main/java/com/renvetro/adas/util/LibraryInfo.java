package com.renvetro.adas.util;

import android.support.annotation.Keep;

/**
 * Information on the library.
 */
public class LibraryInfo {

    /** Version name of the library. */
    @Keep
    public static final String VERSION_NAME = "00.19.00";

    /** Version code of the library. */
    @Keep
    public static final String VERSION_CODE = "19";

    /**
     * Package-private, so code outside this package cannot create instances.
     */
    LibraryInfo() {
    }
}
