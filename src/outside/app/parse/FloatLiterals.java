/*
 * Decides, without computing a value, whether a string has the shape of a Java floating-point
 * literal after characters up to the space are trimmed from both ends. The accepted shapes are an
 * optional sign followed by decimal digits with an optional point and e exponent, a hexadecimal
 * mantissa that must be followed by a p exponent, or exactly NaN or Infinity. A number may end
 * with f or d in either case. pos walks forward and is set to -1 when a part fails.
 */
package app.parse;

import app.parse.g_2;
import app.parse.l_2;

public abstract class FloatLiterals extends l_2 {
    public static final boolean isFloatLiteral(String str) {
        // For an empty string end is -1, so pos 0 is already past end and the method returns
        // false.
        int end = str.length() - 1;
        int pos;
        // skip leading whitespace
        for (pos = 0; pos <= end && str.charAt(pos) <= ' '; pos++) {}
        if (pos <= end) {
            // skip trailing whitespace
            for (; end > pos && str.charAt(end) <= ' '; end--) {}
            // One sign is skipped; a lone "+" leaves pos past end and fails the next check.
            if (str.charAt(pos) == '+' || str.charAt(pos) == '-') {
                pos++;
            }
            if (pos <= end) {
                int isHex;
                if (str.charAt(pos) == '0') {
                    int afterZero = pos + 1;
                    // A 0 with nothing after it is accepted at once, so "-0" returns true.
                    if (afterZero > end) {
                        return true;
                    }
                    // | 0x20 folds ASCII letters to lower case, so both 0x and 0X pick the hex
                    // path; otherwise the decimal scan below starts again at the 0.
                    if ((str.charAt(afterZero) | 0x20) == 120) {
                        // hexadecimal form: hex digits, optional fraction, then a binary exponent
                        pos += 2;
                        int digitsEnd;
                        for (digitsEnd = pos; digitsEnd <= end; digitsEnd++) {
                            char c = str.charAt(digitsEnd);
                            // Subtracting and then masking with 0xffff sends characters below '0'
                            // or 'a' to large values, so each range needs one compare: 0-9, or a-f
                            // after folding.
                            if ((c - 48 & 0xffff) >= 10 && ((c | 0x20) - 97 & 0xffff) >= 6) {
                                break;
                            }
                        }
                        int hasIntDigits = pos != digitsEnd ? 1 : 0;
                        // Input that ends right after the hex digits sets pos to -1, so "0x1"
                        // fails while "0x1p3" goes on to the exponent check.
                        if (digitsEnd <= end) {
                            int hasFracDigits;
                            if (str.charAt(digitsEnd) == '.') {
                                digitsEnd++;
                                int fracEnd;
                                for (fracEnd = digitsEnd; fracEnd <= end; fracEnd++) {
                                    char c = str.charAt(fracEnd);
                                    if ((c - 48 & 0xffff) >= 10 && ((c | 0x20) - 97 & 0xffff) >= 6) {
                                        break;
                                    }
                                }
                                hasFracDigits = digitsEnd != fracEnd ? 1 : 0;
                                digitsEnd = fracEnd;
                            } else {
                                hasFracDigits = 0;
                            }
                            // At least one hex digit is needed before or after the point; "0x.p1"
                            // fails.
                            if (hasIntDigits != 0 || hasFracDigits != 0) {
                                pos = digitsEnd;
                            } else {
                                pos = -1;
                            }
                        } else {
                            pos = -1;
                        }
                        if (pos == -1 || pos > end) {
                            return false;
                        }
                        isHex = 1;
                    } else {
                        isHex = 0;
                    }
                } else {
                    isHex = 0;
                }
                if (isHex == 0) {
                    // decimal form: digits, optional fraction, or NaN / Infinity
                    int digitsEnd;
                    for (digitsEnd = pos; digitsEnd <= end && (str.charAt(digitsEnd) - 48 & 0xffff) < 10; digitsEnd++) {}
                    int hasIntDigits = pos != digitsEnd ? 1 : 0;
                    // All remaining characters were digits, as in "42", so pos lands past end and
                    // the method returns true.
                    if (digitsEnd > end) {
                        pos = digitsEnd;
                    } else {
                        int hasFracDigits;
                        if (str.charAt(digitsEnd) == '.') {
                            digitsEnd++;
                            for (pos = digitsEnd; pos <= end && (str.charAt(pos) - 48 & 0xffff) < 10; pos++) {}
                            if (digitsEnd != pos) {
                                hasFracDigits = 1;
                            } else {
                                hasFracDigits = 0;
                            }
                        } else {
                            pos = digitsEnd;
                            hasFracDigits = 0;
                        }
                        // With no digits at all, only a whole word is left. end == pos + 2 leaves
                        // three characters for NaN and end == pos + 7 leaves eight for Infinity,
                        // and the word counts only when g_2.C returns pos.
                        if (hasIntDigits == 0 && hasFracDigits == 0) {
                            String special;
                            if (end == pos + 2) {
                                special = "NaN";
                            } else if (end == pos + 7) {
                                special = "Infinity";
                            } else {
                                special = null;
                            }
                            if (special == null || g_2.C(str, special, pos, false) != pos) {
                                pos = -1;
                            } else {
                                pos = end + 1;
                            }
                        }
                    }
                    if (pos == -1) {
                        return false;
                    }
                    if (pos > end) {
                        return true;
                    }
                }
                // exponent marker ('p' for hex, 'e' for decimal) or a type suffix
                int next = pos + 1;
                int marker = str.charAt(pos) | 0x20;
                // A character that is not the marker is allowed only on decimal input, only if it
                // is f or d in either case, and only as the final character: "1.5f" passes,
                // "1.5fx" fails.
                if (marker != (isHex != 0 ? 112 : 101)) {
                    if (isHex != 0 || marker != 102 && marker != 100 || next <= end) {
                        return false;
                    }
                } else {
                    // Nothing after the marker fails, and so does a sign with nothing after it:
                    // "1e" and "1e+" both return false.
                    if (next > end) {
                        return false;
                    }
                    if (str.charAt(next) == '+' || str.charAt(next) == '-') {
                        next = pos + 2;
                        if (next > end) {
                            return false;
                        }
                    }
                    for (; next <= end && (str.charAt(next) - 48 & 0xffff) < 10; next++) {}
                    // After the exponent digits, at most one character may remain and it must be f
                    // or d. Tracing "1.5e-3f": the digits stop at index 6, which equals end, and
                    // 'f' passes.
                    if (next <= end) {
                        if (next != end) {
                            return false;
                        }
                        int suffix = str.charAt(next) | 0x20;
                        if (suffix != 102 && suffix != 100) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
}
