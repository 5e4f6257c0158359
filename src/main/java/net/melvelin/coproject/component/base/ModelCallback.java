/*
 * Single-result callback passing one model plus a status code and a message, both as strings.
 */
package net.melvelin.coproject.component.base;

public interface ModelCallback<T extends ModelBean> {
    void call(T model, String code, String msg);
}
