package com.soltator.accountmaster.pro.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Group B's paywall: the same plans and purchase flow as TrialActivity.
 */
public class TrialActivity2 extends TrialActivity {

    public static void start(Context context) {
        // Only the target class differs from TrialActivity.
        context.startActivity(new Intent(context, TrialActivity2.class));
    }
}
