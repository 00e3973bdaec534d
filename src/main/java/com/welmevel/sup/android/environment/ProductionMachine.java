/*
 * Builds a host domain string for a chosen environment from the environment's high-level domain.
 * The no-argument form defaults to RELEASE with no task code.
 */
package com.welmevel.sup.android.environment;

import android.content.Context;

public final class ProductionMachine {

  private final ProductionEnvironment environment;
  private final String taskCode;

  public ProductionMachine() {
    this(ProductionEnvironment.RELEASE);
  }

  public ProductionMachine(ProductionEnvironment environment) {
    this(environment, null);
  }

  public ProductionMachine(ProductionEnvironment environment, String taskCode) {
    this.environment = environment;
    this.taskCode = taskCode;
  }

  public String buildProductionMachineDomain(Context context) {
    StringBuilder builder = new StringBuilder(ProductionEnvironment.highLevelDomain(environment, context));

    // The task code is appended only for ALPHA, e.g. ALPHA with code "x1" gives the base domain
    // plus "-x1". Any other environment, or a null code, returns the base unchanged.
    if (taskCode != null && environment == ProductionEnvironment.ALPHA) {
      builder.append("-").append(taskCode);
    }

    return builder.toString();
  }
}
