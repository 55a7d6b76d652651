/*
 * Static helpers apply 4x4 float matrices, stored as flat 16-element arrays, to 2D points and
 * boxes, and build them up in place by multiplying and translating. transformPoint reads the
 * layout column-major: translation sits at indices 12 and 13, and w comes from indices 3, 7 and
 * 15. Each helper returns early, or returns its input unchanged, when an array has fewer than 16
 * elements. Matrix4 wraps one such array for equality, hashing and printing.
 */
package graphics;

import java.util.Arrays;

import b0.a;

import H2.k_2;

import P2.n_2;

public final class Matrix4 {
    /**
     * Stored by reference, so static helpers that mutate this array in place change what this
     * object hashes and prints.
     */
    public final float[] values;

    public Matrix4(float[] values) {
        this.values = values;
    }

    /**
     * Returns a new array on each call, so a caller can mutate the result freely.
     */
    public static float[] identity() {
        return new float[]{
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f
        };
    }

    /**
     * Maps a 2D point packed into a long, with x's float bits in the high 32 bits and y's in the
     * low 32, treating z as 0 and dividing by w. Example: identity with m[12]=5 and m[13]=3 turns
     * (2,4) into w=1 and returns (7,7), packed the same way.
     */
    public static final long transformPoint(long p, float[] m) {
        if (m.length < 16) return p;

        final float m0 = m[0], m1 = m[1], m3 = m[3];
        final float m4 = m[4], m5 = m[5], m7 = m[7];
        final float m12 = m[12], m13 = m[13], m15 = m[15];

        float x = Float.intBitsToFloat((int) (p >> 32));
        float y = Float.intBitsToFloat((int) (p));

        float invW = m3 * x + m7 * y + m15;
        invW = 1.0f / invW;
        // Use zero when the reciprocal is infinite or NaN
        if ((Float.floatToRawIntBits(invW) & 0x7fffffff) >= 0x7f800000) invW = 0.0f;

        float outX = (m0 * x + m4 * y + m12) * invW;
        float outY = (m1 * x + m5 * y + m13) * invW;

        // The mask stops a negative y bit pattern from sign-extending over the x half.
        return ((long) Float.floatToRawIntBits(outX) << 32) | (Float.floatToRawIntBits(outY) & 0xffffffffL);
    }

    /**
     * Replaces box with the axis-aligned bounds of its four corners, each transformed as in
     * transformPoint; a_2,b are read as one corner and c,d as the opposite one. Min and max are
     * needed because transforms can flip order: with m[0]=-1, x range 0..10 gives corners at 0 and
     * -10, so a_2 becomes -10 and c becomes 0.
     */
    public static final void transformBounds(float[] m, a box) {
        if (m.length < 16) return;

        final float m0 = m[0], m1 = m[1], m3 = m[3];
        final float m4 = m[4], m5 = m[5], m7 = m[7];
        final float m12 = m[12], m13 = m[13], m15 = m[15];

        float left = box.a_2;
        float top = box.b;
        float right = box.c;
        float bottom = box.d;

        float invW1 = m3 * left + m7 * top + m15;
        invW1 = 1.0f / invW1;
        if ((Float.floatToRawIntBits(invW1) & 0x7fffffff) >= 0x7f800000) invW1 = 0.0f;

        // A corner whose w is zero lands at (0,0), so the bounds then include the origin.
        float x1 = (m0 * left + m4 * top + m12) * invW1;
        float y1 = (m1 * left + m5 * top + m13) * invW1;

        float invW2 = m3 * left + m7 * bottom + m15;
        invW2 = 1.0f / invW2;
        if ((Float.floatToRawIntBits(invW2) & 0x7fffffff) >= 0x7f800000) invW2 = 0.0f;

        float x2 = (m0 * left + m4 * bottom + m12) * invW2;
        float y2 = (m1 * left + m5 * bottom + m13) * invW2;

        float invW3 = m3 * right + m7 * top + m15;
        invW3 = 1.0f / invW3;
        if ((Float.floatToRawIntBits(invW3) & 0x7fffffff) >= 0x7f800000) invW3 = 0.0f;

        float x3 = (m0 * right + m4 * top + m12) * invW3;
        float y3 = (m1 * right + m5 * top + m13) * invW3;

        float invW4 = m3 * right + m7 * bottom + m15;
        invW4 = 1.0f / invW4;
        if ((Float.floatToRawIntBits(invW4) & 0x7fffffff) >= 0x7f800000) invW4 = 0.0f;

        float x4 = (m0 * right + m4 * bottom + m12) * invW4;
        float y4 = (m1 * right + m5 * bottom + m13) * invW4;

        box.a_2 = Math.min(x1, Math.min(x2, Math.min(x3, x4)));
        box.b = Math.min(y1, Math.min(y2, Math.min(y3, y4)));
        box.c = Math.max(x1, Math.max(x2, Math.max(x3, x4)));
        box.d = Math.max(y1, Math.max(y2, Math.max(y3, y4)));
    }

    public static final void setIdentity(float[] m) {
        if (m.length < 16) return;
        m[0] = 1f; m[1] = 0f; m[2] = 0f; m[3] = 0f;
        m[4] = 0f; m[5] = 1f; m[6] = 0f; m[7] = 0f;
        m[8] = 0f; m[9] = 0f; m[10] = 1f; m[11] = 0f;
        m[12] = 0f; m[13] = 0f; m[14] = 0f; m[15] = 1f;
    }

    /**
     * Overwrites a with a[4i+j] = Σk a[4i+k]·b[4k+j]; read column-major, the new matrix applies
     * old a to a point first, then b.
     */
    public static final void multiply(float[] a, float[] b) {
        if (a.length < 16 || b.length < 16) return;

        // Every input value is copied into locals before any write, because later sums still need
        // the old entries; this also keeps a call with the same array twice correct.
        float m00 = a[0], m01 = a[1], m02 = a[2], m03 = a[3];
        float m10 = a[4], m11 = a[5], m12 = a[6], m13 = a[7];
        float m20 = a[8], m21 = a[9], m22 = a[10], m23 = a[11];
        float m30 = a[12], m31 = a[13], m32 = a[14], m33 = a[15];

        float n00 = b[0], n10 = b[1], n20 = b[2], n30 = b[3];
        float n01 = b[4], n11 = b[5], n21 = b[6], n31 = b[7];
        float n02 = b[8], n12 = b[9], n22 = b[10], n32 = b[11];
        float n03 = b[12], n13 = b[13], n23 = b[14], n33 = b[15];

        a[0] = m00 * n00 + m01 * n01 + m02 * n02 + m03 * n03;
        a[1] = m00 * n10 + m01 * n11 + m02 * n12 + m03 * n13;
        a[2] = m00 * n20 + m01 * n21 + m02 * n22 + m03 * n23;
        a[3] = m00 * n30 + m01 * n31 + m02 * n32 + m03 * n33;
        a[4] = m10 * n00 + m11 * n01 + m12 * n02 + m13 * n03;
        a[5] = m10 * n10 + m11 * n11 + m12 * n12 + m13 * n13;
        a[6] = m10 * n20 + m11 * n21 + m12 * n22 + m13 * n23;
        a[7] = m10 * n30 + m11 * n31 + m12 * n32 + m13 * n33;
        a[8] = m20 * n00 + m21 * n01 + m22 * n02 + m23 * n03;
        a[9] = m20 * n10 + m21 * n11 + m22 * n12 + m23 * n13;
        a[10] = m20 * n20 + m21 * n21 + m22 * n22 + m23 * n23;
        a[11] = m20 * n30 + m21 * n31 + m22 * n32 + m23 * n33;
        a[12] = m30 * n00 + m31 * n01 + m32 * n02 + m33 * n03;
        a[13] = m30 * n10 + m31 * n11 + m32 * n12 + m33 * n13;
        a[14] = m30 * n20 + m31 * n21 + m32 * n22 + m33 * n23;
        a[15] = m30 * n30 + m31 * n31 + m32 * n32 + m33 * n33;
    }

    /**
     * Only m[12..15] change: the new last column is m·(dx, dy, 0, 1), so the shift happens before
     * m's existing transform. On identity, translate(m, 5, 3) sets m[12]=5 and m[13]=3.
     */
    public static final void translate(float[] m, float dx, float dy) {
        if (m.length < 16) return;

        float m00 = m[0], m01 = m[1], m02 = m[2], m03 = m[3];
        float m10 = m[4], m11 = m[5], m12 = m[6], m13 = m[7];
        float m20 = m[8], m21 = m[9], m22 = m[10], m23 = m[11];
        float m30 = m[12], m31 = m[13], m32 = m[14], m33 = m[15];

        m[12] = m00 * dx + m10 * dy + m20 * 0f + m30;
        m[13] = m01 * dx + m11 * dy + m21 * 0f + m31;
        m[14] = m02 * dx + m12 * dy + m22 * 0f + m32;
        m[15] = m03 * dx + m13 * dy + m23 * 0f + m33;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Matrix4) {
            return k_2.a(values, ((Matrix4) other).values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Content-based, so mutating values changes the hash of an instance already stored in a
        // hash collection.
        return Arrays.hashCode(values);
    }

    @Override
    public final String toString() {
        float[] values = this.values;
        return n_2.Z(
                "\n            |" + values[0] + " " + values[1] + " " + values[2] + " " + values[3] + "|" +
                        "\n            |" + values[4] + " " + values[5] + " " + values[6] + " " + values[7] + "|" +
                        "\n            |" + values[8] + " " + values[9] + " " + values[10] + " " + values[11] + "|" +
                        "\n            |" + values[12] + " " + values[13] + " " + values[14] + " " + values[15] + "|\n        "
        );
    }
}
