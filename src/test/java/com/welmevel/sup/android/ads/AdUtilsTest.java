/*
 * Checks the JSON strings AdUtils builds for the ad network's error and placement objects and for
 * PlacementCapInfo lists. The expected keys are the objects' own field names.
 */
package com.welmevel.sup.android.ads;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    @Test
    public void adObjectsBecomeJsonWithTheirKeys() throws Exception {
        // Code 508 and its message come out under the field names mErrorCode and mErrorMsg.
        assertEquals("{\"mErrorCode\":508,\"mErrorMsg\":\"no fill\"}",
                AdUtils.getIronSourceErrorJsonString(new IronSourceError(508, "no fill")));

        // The first and third constructor arguments and the null last one don't appear in the
        // expected JSON. Only the name, reward name and amount do.
        Placement coins = new Placement(1, "coins", true, "Coins", 10, null);
        String coinsJson = "{\"mPlacementName\":\"coins\",\"mRewardName\":\"Coins\",\"mRewardAmount\":10}";
        assertEquals(coinsJson, AdUtils.getPlacementJsonString(coins));
        // The second placement has the same reward, so its JSON is the first one's with the
        // lowercase "coins" replaced. "Coins" keeps its capital and is untouched.
        assertEquals("[" + coinsJson + "," + coinsJson.replace("coins", "lives") + "]",
                AdUtils.getPlacementsJsonString(new ArrayList<>(Arrays.asList(coins, new Placement(2, "lives", false, "Coins", 10, null)))));
        // An empty list gives an empty JSON array, not an empty string.
        assertEquals("[]", AdUtils.getPlacementsJsonString(new ArrayList<>()));

        // The expected key order is capped, then placementName, which is not the class's field
        // order.
        assertEquals("[{\"capped\":true,\"placementName\":\"coins\"}]",
                AdUtils.getCapInfoJsonString(new ArrayList<>(Arrays.asList(new PlacementCapInfo("coins", true)))));
    }
}
