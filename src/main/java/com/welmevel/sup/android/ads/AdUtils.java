/*
 * Serializes IronSource ad objects into JSON strings with fixed key names: an error becomes an
 * object with its code and message, and placements and cap results become objects or arrays of
 * objects. Arrays keep list order, an empty list gives "[]", and any JSONException from put is
 * passed on to the caller.
 */
package com.welmevel.sup.android.ads;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    public static String getIronSourceErrorJsonString(IronSourceError e) throws JSONException {
        JSONObject errorObject = new JSONObject();
        errorObject.put("mErrorCode", e.getErrorCode());
        errorObject.put("mErrorMsg", e.getErrorMessage());
        return errorObject.toString();
    }

    /**
     * Shared by the single and list forms, so both use the same three keys.
     */
    public static JSONObject getPlacementJsonObject(Placement placement) throws JSONException {
        JSONObject placementObject = new JSONObject();
        placementObject.put("mPlacementName", placement.getPlacementName());
        placementObject.put("mRewardName", placement.getRewardName());
        placementObject.put("mRewardAmount", placement.getRewardAmount());
        return placementObject;
    }

    public static String getPlacementJsonString(Placement placement) throws JSONException {
        return getPlacementJsonObject(placement).toString();
    }

    public static String getPlacementsJsonString(ArrayList<Placement> placements) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < placements.size(); i++) {
            jsonArray.put(getPlacementJsonObject(placements.get(i)));
        }
        return jsonArray.toString();
    }

    /**
     * Reads the capped and placementName fields of each PlacementCapInfo directly; each element
     * becomes {"capped": ..., "placementName": ...}.
     */
    public static String getCapInfoJsonString(ArrayList<PlacementCapInfo> capInfos) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < capInfos.size(); i++) {
            PlacementCapInfo capInfo = capInfos.get(i);
            JSONObject placementCapInfoObject = new JSONObject();
            placementCapInfoObject.put("capped", capInfo.capped);
            placementCapInfoObject.put("placementName", capInfo.placementName);
            jsonArray.put(placementCapInfoObject);
        }
        return jsonArray.toString();
    }
}
