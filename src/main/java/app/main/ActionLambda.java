/*
 * Packages one of three composable calls as a two-argument function. The id set in the constructor
 * picks what invoke draws: the primary input card, the secondary input card, or, for any other id,
 * a check item row. Each call gets the stored first and second values plus the composer passed as
 * invoke's first argument.
 */
package app.main;

import app.ui.MainScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ActionLambda implements Function2 {

    public final int id;
    public final Object first;
    public final Object second;

    public ActionLambda(int i, int i2, Object obj, Object obj2) {
        this.id = i2;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        J.p_2 composer = (J.p_2) obj;
        switch (this.id) {
            case 0:
                MainScreenKt.PrimaryInputCard((Function0) this.first, (Function1) this.second, composer, J.b_2.x(1));
                return unit;
            case 1:
                MainScreenKt.SecondaryInputCard((Function0) this.first, (Function1) this.second, composer, J.b_2.x(1));
                return unit;
            // Here first must be a String and second a CheckItem, or the casts throw.
            default:
                MainScreenKt.CheckItemRow((String) this.first, (CheckItem) this.second, composer, J.b_2.x(1));
                return unit;
        }
    }
}
