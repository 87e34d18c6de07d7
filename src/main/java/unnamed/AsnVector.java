package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a SEQUENCE, in the order they are added.
 */
public class AsnVector {
    final List<AsnObject> elements;

    public AsnVector(int capacity) {
        elements = new ArrayList<>(capacity);
    }

    public void add(AsnObject element) {
        elements.add(element);
    }
}
