/*
 * Ties each production environment to the string resource that holds its leading host label.
 */
package com.welmevel.sup.android.environment;

import android.content.Context;

import com.welmevel.sup.android.R;

public enum ProductionEnvironment {
  RELEASE(R.string.release_high_level_domain),
  ALPHA(R.string.alpha_high_level_domain);

  /**
   * A resource id, read through a Context only when it is asked for.
   */
  private final int highLevelDomainResId;

  ProductionEnvironment(int highLevelDomainResId) {
    this.highLevelDomainResId = highLevelDomainResId;
  }

  /**
   * The environment's leading host label, e.g. "alpha" for ALPHA.
   */
  public static String highLevelDomain(ProductionEnvironment environment, Context context) {
    // Each call reads the string anew from the given context's resources.
    return context.getString(environment.highLevelDomainResId);
  }
}
