/*
 * Sells VIP access through three plans: plans 0 and 1 both buy vip_year as a subscription and
 * differ only in the period passed (P3D or P1Y), while plan 2 buys vip_lifetime as a one-time
 * in-app product. selectPlan sets the highlighted tiles and the productId, productType and
 * trialPeriod fields that startPurchase passes to the shared BillingManager. As that manager's
 * listener, the activity moves billing callbacks onto the UI thread, closing when billing is
 * unavailable and counting failures to choose between a retry dialog and one pointing to Google
 * Play services settings. initBilling fills prices from the manager's SKU details with fixed
 * fallbacks, then updateViewVisibility hides choices that the VIP state rules out.
 */
package com.soltator.accountmaster.pro.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.base.BaseActivity;
import com.soltator.accountmaster.pro.databinding.ActivityTrialBinding;

import jonathanfinerty.once.Once;

import app.virtual.AppUtils;
import app.virtual.BackgroundTaskRunner;
import app.virtual.BillingManager;
import app.virtual.ConfirmDialog;
import app.virtual.OnDoneListener;
import app.virtual.PriceUtils;
import app.virtual.InterstitialAdManager;
import app.virtual.ToastUtils;
import app.virtual.TrialDialog;

public class TrialActivity extends BaseActivity<ActivityTrialBinding> implements BillingManager.BillingListener {

    private BillingManager billing;
    private BillingResult lastResult;
    /**
     * Defaults match plan 0, so a purchase started before any tap buys the subscription with the
     * three-day period; selectPlan overwrites all three fields.
     */
    private String productId = "vip_year";
    private String productType = "subs";
    private String trialPeriod = "P3D";

    private boolean fromNotification = false;
    private boolean fromAppDetail = false;
    private boolean fromGesture = false;
    private boolean fromSetting = false;
    private int failCount = 0;
    private ConfirmDialog failDialog;
    private TrialDialog trialDialog;

    private void onFailRetryClick(ConfirmDialog dlg, View view) {
        startPurchase();
        dlg.dismiss();
    }

    private void onFailGooglePlayClick(ConfirmDialog dlg, View view) {
        AppUtils.openAppSettings(this, "com.google.android.gms");
        dlg.dismiss();
    }

    private void onTrialPlanPurchase(View view) {
        selectPlan(0);
        startPurchase();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void updateViewVisibility() {
        // Guards view updates once finish has been called.
        if (isFinishing()) return;
        // Lifetime VIP hides every purchase control; other VIP users keep the purchase button and
        // plan layout with the trial and year tiles hidden; non-VIP users see all of them.
        if (FaceApp.getInstance().isVip()) {
            if (FaceApp.getInstance().isLifetimeVip()) {
                binding.purchaseButton.setVisibility(View.GONE);
                binding.skipButton.setVisibility(View.GONE);
                binding.planLayout.setVisibility(View.GONE);
            } else {
                binding.skipButton.setVisibility(View.GONE);
                binding.purchaseButton.setVisibility(View.VISIBLE);
                binding.planLayout.setVisibility(View.VISIBLE);
                binding.trialPlan.setVisibility(View.GONE);
                binding.yearPlan.setVisibility(View.GONE);
            }
        } else {
            binding.purchaseButton.setVisibility(View.VISIBLE);
            binding.skipButton.setVisibility(View.VISIBLE);
            binding.planLayout.setVisibility(View.VISIBLE);
        }
    }

    private void selectPlan(int plan) {
        // All tiles, texts and check marks are cleared first so at most one plan stays
        // highlighted; a plan number outside 0 to 2 leaves none highlighted and keeps the previous
        // product fields.
        binding.trialPlan.setSelected(false);
        binding.trialPlanTitle.setSelected(false);
        binding.trialPlanPrice.setSelected(false);

        binding.yearCurrency.setSelected(false);
        binding.yearPrice.setSelected(false);
        binding.yearTitle.setSelected(false);

        binding.yearPlan.setSelected(false);

        binding.lifetimePrice.setSelected(false);
        binding.lifetimeCurrency.setSelected(false);
        binding.lifetimeTitle.setSelected(false);

        binding.lifetimePlan.setSelected(false);

        binding.lifetimeCheck.setVisibility(View.GONE);
        binding.yearCheck.setVisibility(View.GONE);
        binding.trialCheck.setVisibility(View.GONE);

        switch (plan) {
            case 0:
                binding.trialPlan.setSelected(true);
                binding.trialPlanTitle.setSelected(true);
                binding.trialPlanPrice.setSelected(true);

                productId = "vip_year";
                productType = "subs";
                // P3D is an ISO 8601 period of three days.
                trialPeriod = "P3D";

                binding.trialCheck.setVisibility(View.VISIBLE);
                break;
            case 1:
                binding.yearCurrency.setSelected(true);
                binding.yearPrice.setSelected(true);
                binding.yearTitle.setSelected(true);

                binding.yearPlan.setSelected(true);

                productId = "vip_year";
                productType = "subs";
                // Same product as plan 0, with a one-year period (P1Y).
                trialPeriod = "P1Y";

                binding.yearCheck.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.lifetimePrice.setSelected(true);
                binding.lifetimeCurrency.setSelected(true);
                binding.lifetimeTitle.setSelected(true);

                binding.lifetimePlan.setSelected(true);

                productId = "vip_lifetime";
                // inapp marks a one-time product, so no period is passed.
                productType = "inapp";
                trialPeriod = "";

                binding.lifetimeCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void handlePurchaseFailure() {
        // Trace: failures one and two each show a new try-again dialog; the third shows the shared
        // fail dialog and resets the count, so the fourth starts the cycle again.
        failCount++;
        if (failCount >= 3) {
            showSubsFailedDialog();
            failCount = 0;
        } else {
            ConfirmDialog dlg = new ConfirmDialog(this, R.style.Custom_dialog);
            // The left button does nothing of its own; the right retries through onFailRetryClick,
            // which relaunches the purchase with the current plan and then dismisses.
            dlg.setTitle(getString(R.string.dlg_subs_failed))
                    .setContent(getString(R.string.dlg_subs_failed_content))
                    .setRightText(getString(R.string.dlg_try_again).toUpperCase())
                    .setLeftText(getString(R.string.not_now).toUpperCase())
                    .setOnLeftClickListener((dialog, view) -> {
                    })
                    .setOnRightClickListener(this::onFailRetryClick).build();
            // show is skipped while finishing, and any exception it still throws is printed
            // instead of propagating.
            try {
                if (!isFinishing()) {
                    dlg.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showTrialDialog() {
        trialDialog = new TrialDialog(this, R.style.Custom_dialog);
        trialDialog.setOnTrialListener(this::onTrialPlanPurchase).setOnCloseListener(this::onCloseClicked).build();
        trialDialog.show();
    }

    private void startPurchase() {
        if (billing != null) {
            // The plan fields set by selectPlan decide what is bought.
            lastResult = billing.launchPurchase(this, productId, productType, trialPeriod);
            // A null result or a billing-unavailable or service-unavailable code shows the fail
            // dialog at once, bypassing the failure count; other codes are not handled here.
            if ((lastResult == null || lastResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE || lastResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) && !isFinishing()) {
                showSubsFailedDialog();
            }
        } else {
            // Without a manager, only a toast is shown.
            ToastUtils.show(getString(R.string.billing_unavailable));
        }
    }

    @Override
    public void initViews() {
        // Marks the VIP recommendation tag, with its suffix, as done in the Once library, so
        // checks of that tag elsewhere see it as already shown.
        Once.markDone("onceTag_vip_recommend" + AppUtils.getOnceTagSuffix());
        AppUtils.setStatusBarColor(this, R.color.color_132216);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        fromAppDetail = getIntent().getBooleanExtra("from_app_detail", false);
        fromGesture = getIntent().getBooleanExtra("from_gesture", false);
        fromSetting = getIntent().getBooleanExtra("from_setting", false);
        // Prices and plan visibility are filled first; selectPlan(0) then highlights the tile that
        // matches the field defaults.
        initBilling();
        selectPlan(0);
        binding.skipButton.setOnClickListener(this::onExitClicked);
        binding.purchaseButton.setOnClickListener(this::onPurchaseClicked);

        binding.trialPlan.setOnClickListener(this::onTrialPlanSelected);
        binding.yearPlan.setOnClickListener(this::onYearPlanSelected);
        binding.lifetimePlan.setOnClickListener(this::onLifetimePlanSelected);

        // Opened from a notification, the purchase starts by itself after 500 ms through
        // BackgroundTaskRunner, with no tap.
        if (fromNotification) {
            BackgroundTaskRunner.postDelayed(500L, this::startPurchase);
        }
    }

    @Override
    public ActivityTrialBinding createBinding(@NonNull LayoutInflater layoutInflater) {
        return ActivityTrialBinding.inflate(layoutInflater);
    }

    /**
     * Back only finishes; unlike the skip button, it never shows an interstitial.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            // Detaches this activity from the shared manager so later billing callbacks do not
            // reach a destroyed screen.
            billing.setOnIabListener(null);
        }
    }

    public void showSubsFailedDialog() {
        try {
            // Created once and reused, so repeated failures show the same dialog; its right button
            // opens app settings for the Google Play services package.
            if (failDialog == null) {
                failDialog = new ConfirmDialog(this, R.style.Custom_dialog);
                failDialog.setContent(getString(R.string.subs_fail_tips))
                        .setTitle(getString(R.string.dlg_unable_subs))
                        .setRightText(getString(R.string.dlg_clean_up))
                        .setLeftTextRes(R.string.dlg_try_again_later)
                        .setOnRightClickListener(this::onFailGooglePlayClick).build();
            }
            if (!isFinishing()) {
                failDialog.show();
            }
        } catch (RuntimeException e) {
            // Errors from building or showing the dialog are printed rather than thrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onBillingUnavailable() {
        // Both billing callbacks are moved onto the UI thread because they close the screen or
        // show dialogs.
        runOnUiThread(this::closeActivity);
    }

    @Override
    public void onPurchaseFailed() {
        runOnUiThread(this::handlePurchaseFailure);
    }

    private void initBilling() {
        billing = BillingManager.getInstance();
        billing.setOnIabListener(this);
        // With no SKU details, only the trial text is set, using the fixed fallback price.
        if (billing.getSkuDetails() == null || billing.getSkuDetails().size() <= 0) {
            binding.trialThenText.setText(String.format(getString(R.string.then_s_year), getString(R.string._29_99)));
        } else {
            for (String key : billing.getSkuDetails().keySet()) {
                String price = BillingManager.getInstance().getPrice(key);
                // An empty price falls back to the fixed strings for the two known keys; any other
                // key is ignored.
                if (TextUtils.isEmpty(price)) {
                    if ("vip_year".equals(key)) {
                        binding.yearPrice.setText(R.string._29_99);
                        binding.trialThenText.setText(String.format(getString(R.string.then_s_year), getString(R.string._29_99)));

                    } else if ("vip_lifetime".equals(key)) {
                        binding.lifetimePrice.setText(R.string._39_99);
                    }
                } else {
                    // replace removes every ".00" in the string, so a price like "$29.00" becomes
                    // "$29".
                    if (price.endsWith(".00")) {
                        price = price.replace(".00", "");
                    }
                    // Split the formatted price into its currency symbol and amount
                    int index = PriceUtils.findAmountStart(price);
                    // If findAmountStart returns 1 for "$29.99", symbol is "$" and value "29.99";
                    // a result of -1 leaves that plan's texts unchanged.
                    if (index != -1) {
                        String symbol = price.substring(0, index);
                        String value = price.substring(index);
                        if ("vip_year".equals(key)) {
                            binding.yearPrice.setText(value);
                            binding.yearCurrency.setText(symbol);
                            // The trial text reuses the yearly amount without its currency symbol.
                            binding.trialThenText.setText(String.format(getString(R.string.then_s_year), value));
                        } else if ("vip_lifetime".equals(key)) {
                            binding.lifetimePrice.setText(value);
                            binding.lifetimeCurrency.setText(symbol);
                        }
                    }
                }
            }
        }
        // Runs after prices in both branches, so visibility reflects the current VIP state.
        updateViewVisibility();
    }

    private void onExitClicked(View view) {
        // With an interstitial ready, closing waits for it: finish runs only when onDone reports
        // the type_no_subs type; otherwise the screen closes at once.
        if (InterstitialAdManager.getInstance().isAdLoaded()) {
            InterstitialAdManager.getInstance().showAd("type_no_subs", new OnDoneListener() {
                @Override
                public void onDone(String type) {
                    if ("type_no_subs".equals(type)) {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    private void onPurchaseClicked(View view) {
        startPurchase();
    }

    private void onTrialPlanSelected(View view) {
        selectPlan(0);
    }

    private void onYearPlanSelected(View view) {
        selectPlan(1);
    }

    private void onLifetimePlanSelected(View view) {
        selectPlan(2);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Plain launcher with no extras, so every from_ flag reads false.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TrialActivity.class));
    }
}
