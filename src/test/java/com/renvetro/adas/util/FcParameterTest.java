/*
 * Checks FC_PARAMETER's two validity checks and its set-by-name method, visiting every public
 * field through reflection.
 */
package com.renvetro.adas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvetro.adas.AdasFixture;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class FcParameterTest extends AdasFixture {
    /**
     * These fields are expected to be rejected when negative; every other field may be negative.
     */
    private static final List<String> UNSIGNED = Arrays.asList("HorizonY", "BonnetY", "CenterX",
            "InstallationHeight", "VehicleWidth", "VehiclePointDistance", "SelectIP");

    @Test
    public void everyFieldIsCheckedForUnsetAndOnlyTheUnsignedOnesForNegative() {
        assertFalse(params().hasInvalidValue());
        assertFalse(params().isInvalidateUnsignedVariable());
        for (Field field : FC_PARAMETER.class.getFields()) {
            final FC_PARAMETER unset = params();
            // Integer.MIN_VALUE counts as unset for any field, and hasInvalidValue reports it. The
            // -1 case below shows a plain negative value does not count as unset.
            unset.setParameter(field.getName(), Integer.MIN_VALUE);
            assertTrue(field.getName(), unset.hasInvalidValue());

            final FC_PARAMETER negative = params();
            negative.setParameter(field.getName(), -1);
            assertFalse(field.getName(), negative.hasInvalidValue());
            assertEquals(field.getName(), UNSIGNED.contains(field.getName()), negative.isInvalidateUnsignedVariable());
        }
    }

    @Test
    public void setParameterByNameLeavesAllForAnUnknownKey() {
        final FC_PARAMETER param = params();
        // The lower-case x makes the key unknown, so the name match is exact and no field changes.
        param.setParameter("Centerx", 99);
        assertEquals(params().toString(), param.toString());
    }
}
