/*
 * Gives a Signer bound to one key string, or fails with ApiException2.
 */
package esign.utils.security.cipher.impl;

import esign.utils.exception.ApiException2;

public interface SignerProvider {

    Signer getSigner(String key) throws ApiException2;
}
