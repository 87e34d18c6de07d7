package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * SEQUENCE: the DER encodings of its elements, one after another.
 */
public class AsnSequence extends AsnPrimitive {
    private final AsnVector vector;

    public AsnSequence(AsnVector vector) {
        this.vector = vector;
    }

    @Override
    public byte[] getEncoded() {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        for (AsnObject element : vector.elements) {
            byte[] encoded = element.getEncoded();
            contents.write(encoded, 0, encoded.length);
        }
        return encode(0x30, contents.toByteArray());
    }
}
