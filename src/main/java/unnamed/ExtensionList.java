package unnamed;

/**
 * The extensions, a SEQUENCE of extension entries.
 */
public class ExtensionList extends AsnSequence {

    public ExtensionList(AsnVector vector) {
        super(vector);
    }
}
