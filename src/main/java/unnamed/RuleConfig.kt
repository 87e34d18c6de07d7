package unnamed

/** The menu's rules: categories of items, each item with the rule of a field. */
class RuleConfig(val categories: List<Category>? = null) {
    /**
     * Every field defaults to null, so each level needs its own null check.
     */
    class Category(val items: List<Item>? = null)
    class Item(val rules: Rules? = null)
    class Rules(val fieldKey: String? = null, val urlHint: String? = null)
}
