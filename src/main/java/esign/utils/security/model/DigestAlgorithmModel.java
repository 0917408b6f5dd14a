/*
 * two digest algorithm choices, SHA-1 and SHA-256, with no attached values.
 */
package esign.utils.security.model;

public enum DigestAlgorithmModel {
    SHA1, SHA256
}
