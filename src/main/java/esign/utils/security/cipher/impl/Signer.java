/*
 * Signs bytes and checks a signature over bytes; either step can fail with ApiException2.
 */
package esign.utils.security.cipher.impl;

import esign.utils.exception.ApiException2;

public interface Signer {

    byte[] sign(byte[] data) throws ApiException2;

    boolean verify(byte[] data, byte[] signature) throws ApiException2;
}
