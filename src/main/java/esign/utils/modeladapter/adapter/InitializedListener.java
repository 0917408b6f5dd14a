/*
 * Callback that receives a UrlRpcResponse; the builder's default implementation ignores it.
 */
package esign.utils.modeladapter.adapter;

import esign.utils.modeladapter.impl.rpc.bean.UrlRpcResponse;

public interface InitializedListener {

    void onInitialized(UrlRpcResponse response);
}
