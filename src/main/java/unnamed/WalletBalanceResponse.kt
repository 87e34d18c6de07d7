/*
 * Declares an empty response class with no fields, constructor parameters or methods.
 */
package unnamed

class WalletBalanceResponse
