/*
 * Offers a one-time purchase that turns off ads. The BillingProcessor connects to the store and
 * reports back through this activity's handler methods. Initialisation, restored history and a
 * finished purchase all check the product id and end in setPurchased. The purchase result comes
 * back through onActivityResult and is passed on to the processor, and the processor is released
 * when the screen is destroyed.
 */
package biblia.reina.valera.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * "Remove ads": buys R.string.product_id through the store's billing service. Once the product is
 * bought, "isPurchased" is set in the app preferences and the screens stop loading ads. No
 * licence key is given (null). When the store is not reachable the screen says the purchase is
 * not available, and nothing is set.
 */
public class CorazonInmunda extends BaseActivity implements BillingProcessor.IBillingHandler {
    /**
     * Created in onCreate and released in onDestroy, so each screen instance owns its own
     * connection.
     */
    private BillingProcessor billing;
    private TextView statusView;
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        productId = getString(R.string.product_id);
        statusView = findViewById(R.id.remove_ads_status);
        // The activity is both the context and the handler that receives every billing callback.
        billing = new BillingProcessor(this, null, getString(R.string.merchant_id), this);

        findViewById(R.id.remove_ads_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // purchase() is false when the billing service is not connected.
                if (!billing.purchase(CorazonInmunda.this, productId)) {
                    statusView.setText(R.string.remove_ads_unavailable);
                }
            }
        });
    }

    /**
     * Reached from three callbacks. Writing true again is harmless, so calling it more than once
     * changes nothing.
     */
    private void setPurchased() {
        AppHelper.INSTANCE.getPreferences(this).edit().putBoolean("isPurchased", true).apply();
        statusView.setText(R.string.remove_ads_done);
    }

    @Override
    public void onProductPurchased(String purchasedId, TransactionDetails details) {
        // Only this product counts; a purchase of any other id leaves the ads on.
        if (productId.equals(purchasedId)) {
            setPurchased();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Ownership is checked after a restore as well, so a purchase made on another install
        // still removes the ads.
        if (billing.isPurchased(productId)) {
            setPurchased();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every error code shows the same message and sets nothing.
        statusView.setText(R.string.remove_ads_unavailable);
    }

    @Override
    public void onBillingInitialized() {
        if (billing.isPurchased(productId)) {
            setPurchased();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor is offered the result first; only results it does not claim go to the base
        // class.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the connection does not outlive the activity.
        billing.release();
        super.onDestroy();
    }
}
