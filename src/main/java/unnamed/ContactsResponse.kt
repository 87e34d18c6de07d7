package unnamed

class ContactsResponse(val returnCode: Int = 0)
