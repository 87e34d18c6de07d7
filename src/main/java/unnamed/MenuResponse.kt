/*
 * Holds the menu call's result, an optional RuleConfig that is null by default.
 */
package unnamed

class MenuResponse(val data: RuleConfig? = null)
