/*
 * Checks the DER bytes that CertificateTbsBuilder produces, byte for byte. The output is one outer
 * SEQUENCE holding an optional explicitly tagged version, an optional requestor name tagged [1],
 * the request list, and extensions tagged [2]. A last test checks the dotted identifiers of two
 * CryptoProOids constants.
 */
package unnamed

import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.Extensions
import org.bouncycastle.asn1.x509.GeneralName
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class CertificateTbsBuilderTest {

    /**
     * Keeps the low eight bits of each int, so values such as 0xA0 can be written without negative
     * byte literals.
     */
    private fun der(vararg octets: Int) = ByteArray(octets.size) { octets[it].toByte() }

    // SEQUENCE { OID 1.2.3 }: 30 04 06 02 2A 03
    private val requestList = DERSequence(ASN1ObjectIdentifier("1.2.3"))

    @Test
    fun versionIsWrittenOnlyWhenNonZeroOrSet() {
        val builder = CertificateTbsBuilder(null, requestList, null)
        // With no version set, the output is only a SEQUENCE of length 6 around the 6-byte request
        // list.
        assertArrayEquals(der(0x30, 0x06, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03), builder.getEncoded())

        builder.version = ASN1Integer(1L)
        assertArrayEquals(
            der(0x30, 0x0B, 0xA0, 0x03, 0x02, 0x01, 0x01, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03),
            builder.getEncoded())

        // A zero version is written only once versionSet is true. The outer length then grows from
        // 6 to 11 by the five bytes A0 03 02 01 00.
        builder.version = CertificateTbsBuilder.ZERO
        builder.versionSet = true
        assertArrayEquals(
            der(0x30, 0x0B, 0xA0, 0x03, 0x02, 0x01, 0x00, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03),
            builder.getEncoded())
    }

    @Test
    fun requestorNameAndExtensionsAreTaggedOneAndTwoAroundTheRequestList() {
        val requestorName = GeneralName(GeneralName.dNSName, "a")
        val extensions = Extensions(Extension(ASN1ObjectIdentifier("1.2.3"), false, ByteArray(0)))

        // The outer length 0x17 is 23: five bytes of [1] name, six of request list and twelve of
        // [2] extensions.
        assertArrayEquals(
            der(0x30, 0x17,
                0xA1, 0x03, 0x82, 0x01, 0x61,
                0x30, 0x04, 0x06, 0x02, 0x2A, 0x03,
                0xA2, 0x0A, 0x30, 0x08, 0x30, 0x06, 0x06, 0x02, 0x2A, 0x03, 0x04, 0x00),
            CertificateTbsBuilder(requestorName, requestList, extensions).toASN1Primitive().getEncoded())
    }

    @Test
    fun oidConstantsExtendTheirParentsArcs() {
        assertEquals("1.2.643.7.1.1.6.1", CryptoProOids.id_tc26_agreement_gost_3410_12_256.id)
        assertEquals("1.2.643.7.1.2.1.2.3", CryptoProOids.id_tc26_gost_3410_12_512_paramSetC.id)
    }
}
