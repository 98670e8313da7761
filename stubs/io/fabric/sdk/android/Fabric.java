// Stand-in for Fabric (crash reporting set-up): keeps the kits of the first with() call; reports
// nothing anywhere. Not the real library.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric(List.copyOf(Arrays.asList(kits)));
        return instance;
    }
}
