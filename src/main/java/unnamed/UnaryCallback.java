package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's one-argument function type under the project's name: invoke(p) returns the result.
 */
public interface UnaryCallback<P, R> extends Function1<P, R> {
}
