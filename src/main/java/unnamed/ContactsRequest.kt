/*
 * Fetches contacts from the view model's API, taking no parameters.
 */
package unnamed

class ContactsRequest(
    private val viewModel: BooksViewModel
) {
    suspend operator fun invoke(): ContactsResponse = viewModel.api.getContacts()
}
