package runtime;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable content made of a Java block, restartable on its own (Compose's composable lambda,
 * given the key, the block and whether it is tracked).
 */
public final class ComposableBlock implements Function2<Composer, Integer, Unit> {
    public final ComposableLambda lambda;

    public ComposableBlock(int key, Object block, boolean tracked) {
        this.lambda = ComposableLambdaKt.composableLambdaInstance(key, tracked, block);
    }

    @Override
    public final Unit invoke(Composer composer, Integer changed) {
        this.lambda.invoke(composer, changed);
        return Unit.INSTANCE;
    }
}
