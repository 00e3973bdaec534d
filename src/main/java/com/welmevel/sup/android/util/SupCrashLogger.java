/*
 * Detects whether the previous app session ended without a recorded close, by keeping the last
 * user action in SupUserPreferences under one key. The constructor snapshots the stored action.
 * Callers can then save new actions such as OPEN_ACTION or CLOSE_ACTION without changing what
 * didCrashAtLastSession reports. That result changes only when updateLastActionOnPreviousSession
 * is called again.
 */
package com.welmevel.sup.android.util;

import com.welmevel.sup.android.SupUserPreferences;

public class SupCrashLogger {
  private static final String DEBUG_TAG = SupCrashLogger.class.getName();
  public static final String OPEN_ACTION = "open";
  public static final String CLOSE_ACTION = "close";
  public static final String CRASH_WEBVIEW_INTERNAL_ERROR = "crash_webview_internal_error";
  public static final String CRASH_WEBVIEW_OVER_MEMORY_USAGE = "crash_webview_over_memory_usage";

  private static final String LAST_USER_ACTION = "lastUserAction";

  private final SupUserPreferences supUserPreferences;
  private String lastActionOnPreviousSession;

  public SupCrashLogger(SupUserPreferences supUserPreferences) {
    this.supUserPreferences = supUserPreferences;
    updateLastActionOnPreviousSession();
  }

  public void updateLastActionOnPreviousSession() {
    lastActionOnPreviousSession = getLastAction();
  }

  public boolean didCrashAtLastSession() {
    // Any snapshot value other than "close" counts as a crash, including the empty string written
    // by clearLog.
    return !getLastActionOnLastSession().equals(CLOSE_ACTION);
  }

  public void saveLastAction(String action) {
    supUserPreferences.setString(LAST_USER_ACTION, action);
  }

  private String getLastAction() {
    return supUserPreferences.getString(LAST_USER_ACTION);
  }

  public String getLastActionOnLastSession() {
    return lastActionOnPreviousSession;
  }

  public void clearLog() {
    supUserPreferences.setString(LAST_USER_ACTION, "");
  }
}
