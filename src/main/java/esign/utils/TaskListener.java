/*
 * A one-method callback interface: onFinish takes no arguments and returns nothing.
 */
package esign.utils;

public interface TaskListener {

    void onFinish();
}
