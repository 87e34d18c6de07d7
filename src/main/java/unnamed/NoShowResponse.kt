package unnamed

/** returnCode 1: the no-show is accepted; 2: refused. */
class NoShowResponse(val returnCode: Int = 0, val onShift: Boolean? = null)
