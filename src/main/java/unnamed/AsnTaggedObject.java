package unnamed;

import java.util.Arrays;

/**
 * A context-specific tag [tagNo] (below 31). Explicit wraps the whole encoding of the object;
 * implicit replaces the object's own tag and keeps its contents.
 */
public class AsnTaggedObject extends AsnPrimitive {
    private final boolean explicit;
    private final int tagNo;
    private final AsnObject object;

    public AsnTaggedObject(boolean explicit, int tagNo, AsnObject object) {
        this.explicit = explicit;
        this.tagNo = tagNo;
        this.object = object;
    }

    @Override
    public byte[] getEncoded() {
        byte[] inner = object.getEncoded();
        if (explicit) {
            return encode(0xA0 | tagNo, inner);
        }
        int lengthOctets = (inner[1] & 0x80) == 0 ? 1 : 1 + (inner[1] & 0x7F);
        byte[] contents = Arrays.copyOfRange(inner, 1 + lengthOctets, inner.length);
        return encode(0x80 | (inner[0] & 0x20) | tagNo, contents);
    }
}
