// Stand-in for the Facebook SDK (sign-in service not available here): the activity-result router.
package com.facebook;

import android.content.Intent;

/**
 * Handle the app keeps and passes to registerCallback. The stand-in's login and share do not go
 * through another activity, so no activity result ever belongs to Facebook:
 * {@link #onActivityResult} reports that by returning false. Results reach the registered
 * FacebookCallback directly, on the main thread.
 */
public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook login or share; here never. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates CallbackManager instances. */
    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
