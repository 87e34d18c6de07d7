/*
 * A reply type with no fields, so Gson fills nothing.
 */
package unnamed

class AboutSettingResponse
