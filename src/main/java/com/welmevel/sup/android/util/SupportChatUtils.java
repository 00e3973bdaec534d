/*
 * Converts one JSON string into three shapes for Helpshift support chat: a Metadata object, a map
 * of custom fields, and custom issue fields keyed by name. Parsing goes through SupUtils. Each
 * method returns an empty result instead of throwing when parsing or conversion fails.
 */
package com.welmevel.sup.android.util;

import com.welmevel.sup.android.SupLogger;
import com.welmevel.sup.android.SupUtils;
import com.google.common.base.MoreObjects;
import com.helpshift.support.Metadata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SupportChatUtils {

  private static final String DEBUG_TAG = SupportChatUtils.class.getName();

  private final SupLogger logger;
  private final SupUtils utils;

  public SupportChatUtils(SupLogger logger, SupUtils utils) {
    this.logger = logger;
    this.utils = utils;
  }

  public Metadata buildMetadataFromJsonString(String jsonString) {
    try {
      return new Metadata(utils.jsonStringToMap(jsonString, true));
    } catch (JSONException | RuntimeException e) {
      return new Metadata(new HashMap<>());
    }
  }

  public final Map<String, Object> buildHelpShiftParams(String jsonString) {
    try {
      return utils.customFieldsJsonStringToMap(jsonString, true);
    } catch (JSONException | RuntimeException e) {
      return new HashMap<>();
    }
  }

  public Map<String, String[]> buildCustomIssueFieldsFromJsonString(String jsonString) {
    try {
      Map<String, String[]> metadata = new HashMap<>();
      Map<String, Object> data = utils.jsonStringToMap(jsonString, true);

      // Only the exact string "Beta" sets beta to true; a missing or non-matching value gives
      // false.
      boolean beta = "Beta".equals(data.get("betaLevel"));
      // Each entry is a two-element array of a short code and the value as text. A missing key
      // falls back to a default, e.g. no gameID gives {"n", "-1"}.
      metadata.put("beta", new String[]{"b", Boolean.toString(beta)});

      String userId = MoreObjects.firstNonNull(data.get("userID"), "not-specified").toString();
      metadata.put("userid", new String[]{"n", userId});

      String gameId = MoreObjects.firstNonNull(data.get("gameID"), "-1").toString();
      metadata.put("gameid", new String[]{"n", gameId});

      String username = MoreObjects.firstNonNull(data.get("username"), "not-specified").toString();
      metadata.put("username", new String[]{"sl", username});

      logger.d(
          DEBUG_TAG,
          "Helpshift Custom Issue Fields: "
              + "\nbeta: "
              + beta
              + "\nuserid: "
              + userId
              + "\ngameid: "
              + gameId
              + "\nusername: "
              + username
      );

      return metadata;
    } catch (JSONException | RuntimeException e) {
      // Any failure yields an empty map, so fields built before the error are discarded.
      return new HashMap<>();
    }
  }
}
