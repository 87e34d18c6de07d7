package unnamed

/**
 * Groups nested reply models; MaskFaceSetting has no fields for Gson to fill.
 */
object ApiModels {
    /** The fleet's mask-face check setting for the driver's area, as the server sends it. */
    class MaskFaceSetting
}
