/*
 * A banner from getBanners; it declares no fields to fill.
 */
package unnamed

class Banner
