/*
 * Callback that receives a ModelBean-derived result along with a status code and a message.
 */
package net.melvelin.zkb.component.model.base;

/**
 * Model 回调类
 */
public interface ModelCallback<T extends ModelBean> {

    void call(T result, String code, String msg);

}
