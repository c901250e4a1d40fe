/*
 * Pins Constant.convertFc2ErrorCode to a table. Each engine error bit in BITS, with method type 1
 * to 4, maps to the code in the matching row of CODES. Type 5 gives 0, as do success and
 * no-detection. When several bits are set, the earliest bit in BITS decides.
 */
package com.renvetro.adas.util;

import static org.junit.Assert.assertEquals;

import com.renvetro.adas.AdasFixture;

import org.junit.Test;

public class ConstantTest extends AdasFixture {
    /**
     * The order here is the priority order that firstBitInOrderWinsWhenSeveralAreSet relies on.
     */
    private static final int[] BITS = {
            Constant.FC_ERROR_UNDEFINED, Constant.FC_ERROR_MEMORY_ALLOC, Constant.FC_ERROR_INITIALIZE,
            Constant.FC_ERROR_PARAMETER, Constant.FC_ERROR_TOO_MUCH_DETECT, Constant.FC_ERROR_TIMEOUT};

    /** Each bit of BITS by method type 1 (init) to 4 (finish). */
    private static final int[][] CODES = {
            {0x000100FF, 0x001000FF, 0x002000FF, 0x010000FF},
            {0x00010006, 0x00100006, 0x00200001, 0x010000FF},
            {0x00010007, 0x010000FF, 0x010000FF, 0x010000FF},
            {0x00010005, 0x010000FF, 0x010000FF, 0x010000FF},
            {0x010000FF, 0x00100004, 0x010000FF, 0x010000FF},
            {0x010000FF, 0x00100003, 0x010000FF, 0x010000FF}};

    @Test
    public void eachBitConvertsByMethodType() {
        for (int bit = 0; bit < BITS.length; bit++) {
            for (int type = 1; type <= 4; type++) {
                assertEquals("bit " + BITS[bit] + " type " + type,
                        CODES[bit][type - 1], Constant.convertFc2ErrorCode(BITS[bit], type));
            }
            assertEquals(0, Constant.convertFc2ErrorCode(BITS[bit], 5));
        }
        // FC_SUCCESS and FC_NO_DETECTION_BUT_RESERVED convert to 0, meaning no error.
        assertEquals(0, Constant.convertFc2ErrorCode(Constant.FC_SUCCESS, 1));
        assertEquals(0, Constant.convertFc2ErrorCode(Constant.FC_NO_DETECTION_BUT_RESERVED, 2));
    }

    @Test
    public void firstBitInOrderWinsWhenSeveralAreSet() {
        int code = 0;
        for (int bit : BITS) {
            code |= bit;
        }
        // Clearing one bit per pass exposes the next. With all six bits set, row 0's code is
        // expected; once BITS[0] is cleared, row 1's; and so on down the table.
        for (int bit = 0; bit < BITS.length; bit++) {
            assertEquals("code " + code, CODES[bit][1], Constant.convertFc2ErrorCode(code, 2));
            assertEquals("code " + code, CODES[bit][0], Constant.convertFc2ErrorCode(code, 1));
            code &= ~BITS[bit];
        }
    }
}
