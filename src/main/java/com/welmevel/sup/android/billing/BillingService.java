package com.welmevel.sup.android.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmevel.sup.android.NativeOffersWaiter;

import java.util.List;

/**
 * The store behind the page's purchases, and the activity lifecycle calls it follows.
 */
public interface BillingService {
    /**
     * @return false when no query could start; otherwise the waiter hears the offers later.
     */
    boolean getNativeOffers(List<String> offerIds, @NonNull NativeOffersWaiter waiter);

    @Nullable
    String consumeTheProductOfReceipt(@NonNull String receipt);

    void checkout(@NonNull String storeOfferId, @Nullable String username);

    void tryToConsumeOwnedProducts();

    void showInAppPromo();

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();
}
