/*
 * Checks the domain prefix that ProductionMachine builds. The default and RELEASE give "www" even
 * with a task code, while ALPHA gives "alpha" and adds the task code after a hyphen.
 */
package com.welmevel.sup.android.environment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductionMachineTest {

    @Test
    public void onlyAlphaTakesTheTaskCode() {
        // Robolectric supplies the application Context that each build call takes.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("www", new ProductionMachine().buildProductionMachineDomain(context));
        assertEquals("www", new ProductionMachine(ProductionEnvironment.RELEASE, "42").buildProductionMachineDomain(context));
        assertEquals("alpha", new ProductionMachine(ProductionEnvironment.ALPHA).buildProductionMachineDomain(context));
        assertEquals("alpha-42", new ProductionMachine(ProductionEnvironment.ALPHA, "42").buildProductionMachineDomain(context));
    }
}
