package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class CertificateTbsBuilderTest {

    private fun der(vararg octets: Int) = ByteArray(octets.size) { octets[it].toByte() }

    private fun vectorOf(vararg elements: AsnObject) =
        AsnVector(elements.size).apply { elements.forEach { add(it) } }

    // SEQUENCE { OID 1.2.3 }: 30 04 06 02 2A 03
    private val signature = SignatureAlgorithm(vectorOf(AsnObjectId("1.2.3")))

    @Test
    fun serialNumberIsWrittenOnlyWhenNonZeroOrExplicit() {
        val builder = CertificateTbsBuilder(null, signature, null)
        assertArrayEquals(der(0x30, 0x06, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03), builder.getEncoded())

        builder.serialNumber = AsnInteger(1L)
        assertArrayEquals(
            der(0x30, 0x0B, 0xA0, 0x03, 0x02, 0x01, 0x01, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03),
            builder.getEncoded())

        builder.serialNumber = CertificateTbsBuilder.ZERO
        builder.explicitSerial = true
        assertArrayEquals(
            der(0x30, 0x0B, 0xA0, 0x03, 0x02, 0x01, 0x00, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03),
            builder.getEncoded())
    }

    @Test
    fun issuerAndExtensionsAreTaggedOneAndTwoAroundTheSignature() {
        val issuer = IssuerName(vectorOf(AsnInteger(7L)))
        val extensions = ExtensionList(vectorOf(AsnObjectId("1.2.3")))

        assertArrayEquals(
            der(0x30, 0x15,
                0xA1, 0x05, 0x30, 0x03, 0x02, 0x01, 0x07,
                0x30, 0x04, 0x06, 0x02, 0x2A, 0x03,
                0xA2, 0x06, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03),
            CertificateTbsBuilder(issuer, signature, extensions).toASN1Primitive().getEncoded())
    }

    @Test
    fun oidConstantsExtendTheirParentsArcs() {
        // 1.2.643.7.1.1.6.1: 40 * 1 + 2, then 643 in base 128 (85 03), then the small arcs.
        assertArrayEquals(der(0x06, 0x08, 0x2A, 0x85, 0x03, 0x07, 0x01, 0x01, 0x06, 0x01),
            CryptoProOids.extensionOneOid.getEncoded())
        assertEquals(AsnObjectId("1.2.643.7.1.1.6.1"), CryptoProOids.extensionOneOid)
        assertEquals(AsnObjectId("1.2.643.7.1.1.6.1").hashCode(), CryptoProOids.extensionOneOid.hashCode())
        assertNotEquals(CryptoProOids.extensionTwoOid, CryptoProOids.extensionOneOid)
    }

    @Test
    fun integersUseTheFewestOctetsAndLongContentsTheLongLengthForm() {
        assertArrayEquals(der(0x02, 0x02, 0x00, 0x80), AsnInteger(128L).getEncoded())
        assertArrayEquals(der(0x02, 0x02, 0xFF, 0x7F), AsnInteger(-129L).getEncoded())

        val encoded = AsnSequence(vectorOf(*Array(50) { AsnInteger(0L) })).getEncoded()
        assertArrayEquals(der(0x30, 0x81, 150), encoded.copyOf(3))
        assertEquals(153, encoded.size)
    }
}
