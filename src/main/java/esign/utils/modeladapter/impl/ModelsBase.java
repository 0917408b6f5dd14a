/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package esign.utils.modeladapter.impl;

public class ModelsBase {
}
