package com.dramerio.quizoptions.utils;

public class MathUtils {

    /**
     * Returns the value normalized from [iStart, iEnd] range to [oStart, oEnd] range.
     * <br><br>
     * Example: normalize a value from another value range to [0, 100]:
     * <br>
     * normalizeValue(value, 0, 100, iStart, iEnd);
     *
     * @param iValue The value to normalize.
     * @param oStart The start of the result's value range.
     * @param oEnd   The end of the result's value range.
     * @param iStart The start of the initial value range.
     * @param iEnd   The end of the initial value range.
     */
    public static float normalizeValue(final float iValue,
                                       final float oStart, final float oEnd, final float iStart, final float iEnd) {

        // If iStart equals iEnd, iStep is 0 and the float division yields infinity or NaN, not an
        // exception.
        final float iStep = iEnd - iStart;
        final float oStep = oEnd - oStart;

        // Example: 5 in [0, 10] to [0, 100] gives factor 10 and result 50. Inputs outside the
        // range are mapped linearly outside the output range, not clamped.
        final float factor = oStep / iStep;
        return oStart + factor * (iValue - iStart);
    }
}
