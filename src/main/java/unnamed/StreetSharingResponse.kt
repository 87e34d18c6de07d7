package unnamed

class StreetSharingResponse
