/*
 * Builds HMAC signers for a chosen digest through the same factory, provider and signer chain; the
 * key string is the shared secret, used as its UTF-8 bytes. sign computes the MAC, and verify
 * recomputes it and compares, so both sides need the same secret.
 */
package esign.utils.security.cipher;

import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.security.cipher.impl.Signer;
import esign.utils.security.cipher.impl.SignerProviderFactory;
import esign.utils.security.model.DigestAlgorithmModel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** hmac signers keyed with the utf-8 bytes of a shared secret. */
public enum MacSignerProviderFactory {

    HMAC;

    public SignerProviderFactory factory(DigestAlgorithmModel digest) {
        // A digest constant named SHA256 gives "HmacSHA256".
        final String algorithm = "Hmac" + digest.name();
        return () -> key -> new Signer() {

            @Override
            public byte[] sign(byte[] data) throws ApiException2 {
                try {
                    Mac mac = Mac.getInstance(algorithm);
                    mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
                    return mac.doFinal(data);
                } catch (GeneralSecurityException ex) {
                    throw ErrorCode.SYSTEM_ERROR.wrap(ex);
                }
            }

            @Override
            public boolean verify(byte[] data, byte[] signature) throws ApiException2 {
                // constant time
                return MessageDigest.isEqual(sign(data), signature);
            }
        };
    }
}
