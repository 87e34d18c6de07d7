/*
 * Arrival reply: a return code, plus a no-show countdown when sent.
 */
package unnamed

class ArriveResponse(val returnCode: Int = 0, val durationCountdownNoshow: Int? = null)
