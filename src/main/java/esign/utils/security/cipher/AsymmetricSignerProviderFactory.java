/*
 * Builds RSA signers for a chosen digest: factory returns a provider factory, whose provider turns
 * a base64 key string into a Signer. sign decodes the key as a PKCS#8 private key, and verify
 * decodes it as an X.509 public key. A given Signer therefore works for only one of the two,
 * depending on its key. The key is parsed and a fresh Signature is created on every call, and any
 * security failure becomes a SYSTEM_ERROR.
 */
package esign.utils.security.cipher;

import esign.utils.coding.Coder;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.security.cipher.impl.Signer;
import esign.utils.security.cipher.impl.SignerProviderFactory;
import esign.utils.security.model.DigestAlgorithmModel;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** signers with a base64 key: a pkcs#8 private key signs, an x.509 public key verifies. */
public enum AsymmetricSignerProviderFactory {

    RSA;

    public SignerProviderFactory factory(DigestAlgorithmModel digest) {
        // A digest constant named SHA1 would give "SHA1withRSA", so digest names must match the
        // JCA spelling.
        final String algorithm = digest.name() + "with" + name();
        return () -> key -> new Signer() {

            @Override
            public byte[] sign(byte[] data) throws ApiException2 {
                try {
                    Signature signature = Signature.getInstance(algorithm);
                    signature.initSign(KeyFactory.getInstance(name()).generatePrivate(
                        new PKCS8EncodedKeySpec(Coder.BINARY.decode(key))));
                    signature.update(data);
                    return signature.sign();
                } catch (GeneralSecurityException ex) {
                    throw ErrorCode.SYSTEM_ERROR.wrap(ex);
                }
            }

            @Override
            public boolean verify(byte[] data, byte[] sign) throws ApiException2 {
                try {
                    Signature signature = Signature.getInstance(algorithm);
                    signature.initVerify(KeyFactory.getInstance(name()).generatePublic(
                        new X509EncodedKeySpec(Coder.BINARY.decode(key))));
                    signature.update(data);
                    return signature.verify(sign);
                } catch (GeneralSecurityException ex) {
                    throw ErrorCode.SYSTEM_ERROR.wrap(ex);
                }
            }
        };
    }
}
