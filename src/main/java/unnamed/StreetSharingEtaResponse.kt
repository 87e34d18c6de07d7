package unnamed

class StreetSharingEtaResponse
