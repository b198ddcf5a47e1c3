/*
 * Double-precision helpers that read IEEE 754 bit fields directly. isPowerOfTwo and isExactInteger
 * both rebuild the significand with its implicit leading bit for normal numbers and inspect its
 * set bits. log2Ceiling uses isPowerOfTwo to decide whether to round the binary exponent up. It
 * sends subnormal inputs back through itself after scaling them into the normal range.
 */
package math;

import java.math.RoundingMode;

import app.media.ui.MediaUiUtils;

import util.IntRangeUtils;

public abstract class DoubleMath {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0);
    }

    /**
     * True only for positive finite x whose significand has a single set bit. Zero, negatives, NaN
     * and infinities give false.
     */
    public static boolean isPowerOfTwo(double x) {
        boolean result = false;
        if (x > 0.0 && IntRangeUtils.isFinite(x)) {
            // Keeps the 52 stored significand bits and adds the implicit bit 52 only for normal
            // numbers; for example, 8.0 gives just bit 52 and so passes, while 3.0 also sets bit
            // 51 and fails.
            long bits = Double.doubleToRawLongBits(x) & 0xFFFFFFFFFFFFFL | (Math.getExponent(x) >= -1022 ? 0x10000000000000L : 0L);
            if ((bits & bits - 1L) == 0L) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Rounds log2(x) up: x = 5 has exponent 2 and is not a power of two, giving 3; x = 8 gives 3;
     * x = 0.3 has exponent -2 and gives -1.
     */
    public static int log2Ceiling(double x) {
        // Only the CEILING case is selected at run time, so the result is exponent + 1 unless x is
        // an exact power of two.
        RoundingMode mode = RoundingMode.CEILING;
        boolean increment;
        // Checks that x is positive and finite, with this message, before any exponent is read;
        // zero, negatives, NaN and infinities fail here.
        android.support.v4.media.session.b_2.p("x must be positive and finite", x > 0.0 && IntRangeUtils.isFinite(x));
        int exponent = Math.getExponent(x);
        // A subnormal x reports exponent -1023; for example, Double.MIN_VALUE (2^-1074) scales to
        // 2^-1022, giving -1022 - 52 = -1074.
        if (Math.getExponent(x) < -1022) {
            // Subnormal: scale by 2^52 into the normal range and compensate.
            return DoubleMath.log2Ceiling(x * 4.503599627370496E15) - 52;
        }
        switch (mode) {
            case UNNECESSARY: {
                MediaUiUtils.checkRoundingNecessary(DoubleMath.isPowerOfTwo(x));
            }
            case FLOOR: {
                increment = false;
                break;
            }
            case CEILING: {
                increment = !DoubleMath.isPowerOfTwo(x);
                break;
            }
            case DOWN: {
                boolean negativeExponent = exponent < 0;
                increment = !DoubleMath.isPowerOfTwo(x) & negativeExponent;
                break;
            }
            case UP: {
                boolean nonNegativeExponent = exponent >= 0;
                increment = !DoubleMath.isPowerOfTwo(x) & nonNegativeExponent;
                break;
            }
            case HALF_EVEN:
            case HALF_UP:
            case HALF_DOWN: {
                // Normalize the significand into [1, 2) and compare its square against 2.
                long bits = Double.doubleToRawLongBits(x);
                long significand = 0xFFFFFFFFFFFFFL & bits;
                long normalized = 0x3FF0000000000000L | significand;
                double mantissa = Double.longBitsToDouble(normalized);
                // A mantissa above √2 means x lies nearer the next power of two on a logarithmic
                // scale.
                increment = mantissa * mantissa > 2.0;
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
        return increment ? exponent + 1 : exponent;
    }

    public static boolean isExactInteger(double x) {
        // True when x is zero, or when x is finite and the lowest set significand bit is at or
        // above the binary point. For example, 6.0 = 1.5·2^2 has 51 trailing zeros, and 1 ≤ 2
        // holds. 2.5 = 1.25·2^1 has 50 trailing zeros, and 2 ≤ 1 fails.
        boolean exact = IntRangeUtils.isFinite(x) && (x == 0.0 || 52 - Long.numberOfTrailingZeros(Double.doubleToRawLongBits(x) & 0xFFFFFFFFFFFFFL | (Math.getExponent(x) >= -1022 ? 0x10000000000000L : 0L)) <= Math.getExponent(x));
        return exact;
    }
}
