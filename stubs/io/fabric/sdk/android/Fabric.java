// Stand-in for the Fabric SDK (not available here): starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the given kits once per process; later calls start only kits of a class not yet started.
 * Nothing is sent anywhere.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            if (kit != null && !singleton.hasKitOf(kit.getClass())) {
                singleton.kits.add(kit);
                kit.onStart(appContext);
            }
        }
        return singleton;
    }

    private boolean hasKitOf(Class<?> kitClass) {
        for (Kit kit : kits) {
            if (kit.getClass() == kitClass) {
                return true;
            }
        }
        return false;
    }
}
