/*
 * Provides serializer(), which returns the shared A_2.a_2 instance on every call.
 */
package g3;

public final class x_2 {
    public final b3.a serializer() {
        return A_2.a_2;
    }
}
