/*
 * Declares a class with no members; its instances hold no state.
 */
package unnamed

class ReceiptResponse
