/*
 * Checks that ModelFunction gives a model its own function class, both through setModel then get
 * and through getModelFunction for a named model.
 */
package com.pritabex.lima.model.function;

import static org.junit.Assert.assertEquals;

import com.pritabex.lima.amba.protocol.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelFunctionTest {

    @Test
    public void everyModelWithItsOwnFunctionGetsIt() {
        ModelFunction.setModel(Enums.AmbaModel.DRS_BY1);
        assertEquals(DRS_BY1Function.class, ModelFunction.get().getClass());
        assertEquals(DR_SFT2Function.class, ModelFunction.getModelFunction(Enums.AmbaModel.DR_SFT2).getClass());
    }
}
