package unnamed;

import kotlin.jvm.internal.Lambda;

/**
 * Kotlin's base class of lambdas under the project's name, for Java callbacks.
 */
@SuppressWarnings("rawtypes")
public abstract class LambdaBase extends Lambda {
    protected LambdaBase(int arity) {
        super(arity);
    }
}
