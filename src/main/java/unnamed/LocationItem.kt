package unnamed

/** A stop of a book shown in its rows. */
class LocationItem(val location: SearchDetail?)
