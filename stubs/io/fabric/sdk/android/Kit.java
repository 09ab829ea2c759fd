// Stand-in for the Fabric SDK (not available here): a kit that Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

/** A kit handed to {@link Fabric#with}; it is told the application context it runs in. */
public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected void onStart(Context applicationContext) {
    }
}
