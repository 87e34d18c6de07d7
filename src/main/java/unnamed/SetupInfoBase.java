/*
 * Base whose constructor rejects a null info callback but keeps no reference to it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class SetupInfoBase {

    public SetupInfoBase(Function1<? super SetupInfo, Unit> info) {
        Intrinsics.checkNotNullParameter(info, "info");
    }
}
