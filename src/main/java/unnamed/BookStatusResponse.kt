/*
 * Reads a booking's status in the same shape as BookResponse: returnCode and book.
 */
package unnamed

typealias BookStatusResponse = BookResponse
