package unnamed

class UpdateStatusResponse
