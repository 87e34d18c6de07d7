/*
 * An empty generic class; its type parameter T is not used.
 */
package unnamed

class TrackingResponse<T>
