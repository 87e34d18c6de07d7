package unnamed;

import java.math.BigInteger;

/**
 * INTEGER, encoded in the fewest two's-complement octets.
 */
public class AsnInteger extends AsnPrimitive {
    private final long value;

    public AsnInteger(long value) {
        this.value = value;
    }

    public boolean valueEquals(AsnInteger other) {
        return other != null && value == other.value;
    }

    @Override
    public byte[] getEncoded() {
        return encode(0x02, BigInteger.valueOf(value).toByteArray());
    }
}
