/*
 * The reply type of getEarning; it declares no fields or members.
 */
package unnamed

class EarningResponse
