package unnamed

class Route
