package unnamed;

public interface CryptoProOids {

    AsnObjectId baseOid = new AsnObjectId("1.2.643.7");

    /**
     * typeOid is the parent for all of the IDs below.
     */
    AsnObjectId typeOid = baseOid.branch("1");

    AsnObjectId keyTypeOid = typeOid.branch("1.2.2");

    AsnObjectId hashTypeOid = typeOid.branch("1.2.3");

    AsnObjectId cipherTypeOid = typeOid.branch("1.4.1");

    AsnObjectId macTypeOid = typeOid.branch("1.4.2");

    AsnObjectId curveTypeOid = typeOid.branch("1.1.1");

    AsnObjectId curveParamOid = typeOid.branch("1.1.2");

    AsnObjectId encryptionOid = typeOid.branch("1.3.2");

    AsnObjectId signatureOid = typeOid.branch("1.3.3");

    AsnObjectId extensionOid = typeOid.branch("1.6");

    /**
     * Child arcs are added to extensionOid, so this is typeOid followed by 1.6.1.
     */
    AsnObjectId extensionOneOid = extensionOid.branch("1");

    AsnObjectId extensionTwoOid = extensionOid.branch("2");

    AsnObjectId certificateOid = typeOid.branch("2.1.1");

    AsnObjectId certificateExtOid = certificateOid.branch("1");

    AsnObjectId attributeOid = typeOid.branch("2.1.2");

    AsnObjectId attributeOidOne = attributeOid.branch("1");

    AsnObjectId attributeOidTwo = attributeOid.branch("2");

    AsnObjectId attributeOidThree = attributeOid.branch("3");

    AsnObjectId timestampOid = typeOid.branch("2.5.1.1");
}
