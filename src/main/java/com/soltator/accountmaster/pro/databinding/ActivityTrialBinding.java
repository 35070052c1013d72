/*
 * Gives typed access to the activity_trial layout: a ScrollView root around a plan layout with
 * three plan rows (trial, year and lifetime), followed by purchase and skip controls. Each plan
 * row holds title and price texts and a check image. Either inflate overload builds the tree and
 * passes it to bind, which resolves eighteen ids in a fixed order. bind returns an immutable
 * instance only when every id is found; the first absent id stops the lookup and is named in a
 * NullPointerException.
 */
package com.soltator.accountmaster.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltator.accountmaster.pro.R;

/**
 * View binding of R.layout.activity_trial, written as the view binding compiler generates it.
 */
public final class ActivityTrialBinding implements ViewBinding {
    /**
     * Typed ScrollView to match the layout's root; getRoot returns it for setContentView.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each public field is final and non-null once the object is constructed, since bind calls the
     * constructor only after all lookups succeed.
     */
    @NonNull
    public final LinearLayout planLayout;

    @NonNull
    public final LinearLayout trialPlan;

    @NonNull
    public final TextView trialPlanTitle;

    @NonNull
    public final TextView trialThenText;

    @NonNull
    public final TextView trialPlanPrice;

    @NonNull
    public final ImageView trialCheck;

    @NonNull
    public final LinearLayout yearPlan;

    @NonNull
    public final TextView yearTitle;

    @NonNull
    public final TextView yearCurrency;

    @NonNull
    public final TextView yearPrice;

    @NonNull
    public final ImageView yearCheck;

    @NonNull
    public final LinearLayout lifetimePlan;

    @NonNull
    public final TextView lifetimeTitle;

    @NonNull
    public final TextView lifetimeCurrency;

    @NonNull
    public final TextView lifetimePrice;

    @NonNull
    public final ImageView lifetimeCheck;

    @NonNull
    public final Button purchaseButton;

    /**
     * Declared as TextView rather than Button, so the view with id skip_button must be a TextView
     * or a subclass of it, or the lookup throws ClassCastException.
     */
    @NonNull
    public final TextView skipButton;

    /**
     * Private, so instances come only from bind; the eighteen child arguments follow the field
     * order.
     */
    private ActivityTrialBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout planLayout,
            @NonNull LinearLayout trialPlan,
            @NonNull TextView trialPlanTitle,
            @NonNull TextView trialThenText,
            @NonNull TextView trialPlanPrice,
            @NonNull ImageView trialCheck,
            @NonNull LinearLayout yearPlan,
            @NonNull TextView yearTitle,
            @NonNull TextView yearCurrency,
            @NonNull TextView yearPrice,
            @NonNull ImageView yearCheck,
            @NonNull LinearLayout lifetimePlan,
            @NonNull TextView lifetimeTitle,
            @NonNull TextView lifetimeCurrency,
            @NonNull TextView lifetimePrice,
            @NonNull ImageView lifetimeCheck,
            @NonNull Button purchaseButton,
            @NonNull TextView skipButton) {
        this.rootView = rootView;
        this.planLayout = planLayout;
        this.trialPlan = trialPlan;
        this.trialPlanTitle = trialPlanTitle;
        this.trialThenText = trialThenText;
        this.trialPlanPrice = trialPlanPrice;
        this.trialCheck = trialCheck;
        this.yearPlan = yearPlan;
        this.yearTitle = yearTitle;
        this.yearCurrency = yearCurrency;
        this.yearPrice = yearPrice;
        this.yearCheck = yearCheck;
        this.lifetimePlan = lifetimePlan;
        this.lifetimeTitle = lifetimeTitle;
        this.lifetimeCurrency = lifetimeCurrency;
        this.lifetimePrice = lifetimePrice;
        this.lifetimeCheck = lifetimeCheck;
        this.purchaseButton = purchaseButton;
        this.skipButton = skipButton;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTrialBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container; this suits
        // an activity's content view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTrialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is always false here; the flag is applied below so inflation and
        // attachment stay separate, and parent only supplies layout params.
        View root = inflater.inflate(R.layout.activity_trial, parent, false);
        // When the flag is true, parent must be non-null, as addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Running bind on the new tree makes a missing id fail at inflation instead of at the
        // first use of the field.
        return bind(root);
    }

    /**
     * Throws a NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivityTrialBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it holds the id of the view that was
        // not found.
        int id;
        // The labelled block's only normal exit is the return; every failed lookup breaks out to
        // the throw below.
        missingId: {
            // Lookups follow this order, so if both plan_layout and skip_button were missing the
            // exception would name plan_layout.
            id = R.id.plan_layout;
            LinearLayout planLayout = rootView.findViewById(id);
            if (planLayout == null) {
                break missingId;
            }

            id = R.id.trial_plan;
            LinearLayout trialPlan = rootView.findViewById(id);
            if (trialPlan == null) {
                break missingId;
            }

            id = R.id.trial_plan_title;
            TextView trialPlanTitle = rootView.findViewById(id);
            if (trialPlanTitle == null) {
                break missingId;
            }

            id = R.id.trial_then_text;
            TextView trialThenText = rootView.findViewById(id);
            if (trialThenText == null) {
                break missingId;
            }

            id = R.id.trial_plan_price;
            TextView trialPlanPrice = rootView.findViewById(id);
            if (trialPlanPrice == null) {
                break missingId;
            }

            id = R.id.trial_check;
            ImageView trialCheck = rootView.findViewById(id);
            if (trialCheck == null) {
                break missingId;
            }

            id = R.id.year_plan;
            LinearLayout yearPlan = rootView.findViewById(id);
            if (yearPlan == null) {
                break missingId;
            }

            id = R.id.year_title;
            TextView yearTitle = rootView.findViewById(id);
            if (yearTitle == null) {
                break missingId;
            }

            id = R.id.year_currency;
            TextView yearCurrency = rootView.findViewById(id);
            if (yearCurrency == null) {
                break missingId;
            }

            id = R.id.year_price;
            TextView yearPrice = rootView.findViewById(id);
            if (yearPrice == null) {
                break missingId;
            }

            id = R.id.year_check;
            ImageView yearCheck = rootView.findViewById(id);
            if (yearCheck == null) {
                break missingId;
            }

            id = R.id.lifetime_plan;
            LinearLayout lifetimePlan = rootView.findViewById(id);
            if (lifetimePlan == null) {
                break missingId;
            }

            id = R.id.lifetime_title;
            TextView lifetimeTitle = rootView.findViewById(id);
            if (lifetimeTitle == null) {
                break missingId;
            }

            id = R.id.lifetime_currency;
            TextView lifetimeCurrency = rootView.findViewById(id);
            if (lifetimeCurrency == null) {
                break missingId;
            }

            id = R.id.lifetime_price;
            TextView lifetimePrice = rootView.findViewById(id);
            if (lifetimePrice == null) {
                break missingId;
            }

            id = R.id.lifetime_check;
            ImageView lifetimeCheck = rootView.findViewById(id);
            if (lifetimeCheck == null) {
                break missingId;
            }

            id = R.id.purchase_button;
            Button purchaseButton = rootView.findViewById(id);
            if (purchaseButton == null) {
                break missingId;
            }

            id = R.id.skip_button;
            TextView skipButton = rootView.findViewById(id);
            if (skipButton == null) {
                break missingId;
            }

            // The layout's root element must be a ScrollView, or this cast throws
            // ClassCastException.
            return new ActivityTrialBinding((ScrollView) rootView,
                    planLayout,
                    trialPlan,
                    trialPlanTitle,
                    trialThenText,
                    trialPlanPrice,
                    trialCheck,
                    yearPlan,
                    yearTitle,
                    yearCurrency,
                    yearPrice,
                    yearCheck,
                    lifetimePlan,
                    lifetimeTitle,
                    lifetimeCurrency,
                    lifetimePrice,
                    lifetimeCheck,
                    purchaseButton,
                    skipButton);
        }
        // Resolves the numeric id to its resource name, for example one ending in
        // id/purchase_button when that button is the first view absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
