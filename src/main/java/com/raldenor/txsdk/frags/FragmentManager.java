/*
 * Keeps one shared instance that clears the framework fragments of the main activity.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.raldenor.txsdk.RaldenorSDK;

/** The host's fragments on the main activity. */
public class FragmentManager {
    private static FragmentManager instance;

    public static FragmentManager getIns() {
        if (instance == null) {
            instance = new FragmentManager();
        }
        return instance;
    }

    /** Removes the fragments shown on the main activity. */
    public void clearFragment() {
        android.app.FragmentManager manager = RaldenorSDK.ins().getActivity().getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        // All removals go into one transaction. commitAllowingStateLoss avoids the exception a
        // plain commit throws after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }
}
