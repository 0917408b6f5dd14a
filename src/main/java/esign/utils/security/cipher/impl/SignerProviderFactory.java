/*
 * Supplies a SignerProvider; the cipher enums return lambdas of this type.
 */
package esign.utils.security.cipher.impl;

import esign.utils.exception.ApiException2;

public interface SignerProviderFactory {

    SignerProvider getProvider() throws ApiException2;
}
