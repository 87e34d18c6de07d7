package unnamed

import java.io.Serializable

/** The marketplace filter the driver chose. */
class FilterModel : Serializable
