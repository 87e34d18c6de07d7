/*
 * A bonus top-up reply with no fields for Gson.
 */
package unnamed

class BonusTopUpResponse
