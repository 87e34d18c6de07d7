package unnamed

/** A pickup or drop-off point of a chauffeur booking; status "arrived", "engaged" or "droppedOff". */
class StreetSharing(val order: Int? = null, var status: String? = null, val address: SearchDetail? = null)
