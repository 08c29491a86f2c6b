// Stand-in for Google Maps' MapsInitializer (play-services-maps, not served): the stand-in map needs no setup.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Answers ConnectionResult.SUCCESS (0). */
    public static int initialize(Context context) {
        return 0;
    }
}
