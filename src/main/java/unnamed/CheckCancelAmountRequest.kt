/*
 * Asks the model for the cancel amount using only the book's bookId.
 */
package unnamed

suspend fun MainViewModel.checkCancelAmountRequest(book: Book): CancelAmountResponse {
    return model().checkCancelAmount(book.bookId)
}
