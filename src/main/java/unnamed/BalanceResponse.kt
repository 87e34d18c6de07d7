/*
 * A reply type with no fields; Gson fills nothing.
 */
package unnamed

class BalanceResponse
