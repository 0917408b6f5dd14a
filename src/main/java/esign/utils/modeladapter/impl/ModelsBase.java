package esign.utils.modeladapter.impl;

/** base of ModelsAdapter. */
public class ModelsBase {
}
