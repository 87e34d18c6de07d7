/*
 * A banking-status reply with no fields for Gson to fill.
 */
package unnamed

class BankingStatusResponse
