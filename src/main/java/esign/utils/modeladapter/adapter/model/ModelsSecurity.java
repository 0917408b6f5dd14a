/*
 * An enum of exactly two constants, HTTP and HTTPS, with no extra state.
 */
package esign.utils.modeladapter.adapter.model;

public enum ModelsSecurity {
    HTTP, HTTPS
}
