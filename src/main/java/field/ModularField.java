/*
 * Implements arithmetic on integers modulo the prime 929 with tables of powers of 3 and their
 * logarithms, built once in the constructor, plus shared zero and one elements.
 */
package field;

import common.FieldElement;

public final class ModularField {
    public static final ModularField INSTANCE = new ModularField();
    public final int[] powers = new int[929];
    public final int[] logs = new int[929];
    public final FieldElement zero;
    public final FieldElement one;

    public ModularField() {
        // Tables of the powers of the generator 3 modulo 929 and their discrete logarithms
        int value = 1;
        for (int index = 0; index < 929; index++) {
            powers[index] = value;
            value = (value * 3) % 929;
        }
        // Only exponents 0 to 927 are recorded, because powers[928] wraps back to 1 and would
        // overwrite the log of 1 with 928.
        for (int index = 0; index < 928; index++) {
            logs[powers[index]] = index;
        }
        zero = new FieldElement(this, new int[] { 0 });
        one = new FieldElement(this, new int[] { 1 });
    }

    public final int add(int left, int right) {
        // Operands are expected in 0 to 928, so the sum stays below 1858 and one reduction
        // suffices.
        return (left + right) % 929;
    }

    public final int multiply(int left, int right) {
        if (left == 0 || right == 0) {
            return 0;
        }
        // Multiplies by adding logarithms modulo 928; for example 3 * 9 gives powers[(1 + 2) %
        // 928] = 27.
        return powers[(logs[left] + logs[right]) % 928];
    }

    public final int inverse(int value) {
        if (value == 0) {
            throw new ArithmeticException();
        }
        // For 3, log 1 gives powers[927]; for 1, log 0 reaches powers[928], which is why the power
        // table has 929 entries.
        return powers[928 - logs[value]];
    }
}
