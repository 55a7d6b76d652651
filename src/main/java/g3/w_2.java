/*
 * Implements b3.a for the descriptor named kotlinx.serialization.json.JsonNull. b returns the
 * shared v_2.INSTANCE unless decoder.m() is true, in which case it throws h3.h_2. a ends by
 * calling encoder.o(), and d returns the shared descriptor b.
 */
package g3;

public final class w_2 implements b3.a {
    public static final w_2 a_2 = new w_2();
    public static final d3.f_2 b = Y2.a.l("kotlinx.serialization.json.JsonNull", d3.g.e, new d3.e_2[0]);

    @Override
    public final void a(h3.t_2 encoder, Object value) {
        H2.k_2.e((v_2) value, "value");
        Y2.a.f(encoder);
        encoder.o();
    }

    @Override
    public final Object b(e3.b_2 decoder) {
        Y2.a.i(decoder);
        if (decoder.m()) {
            throw new h3.h_2("Expected 'null' literal");
        }
        return v_2.INSTANCE;
    }

    @Override
    public final d3.e_2 d() {
        return b;
    }
}
