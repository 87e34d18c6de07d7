package unnamed

class MenuResponse
