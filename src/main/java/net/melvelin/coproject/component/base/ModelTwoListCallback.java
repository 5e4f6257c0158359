/*
 * Delivers two separate lists of the same model type in one call.
 */
package net.melvelin.coproject.component.base;

import java.util.List;

public interface ModelTwoListCallback<T extends ModelBean> {
    void call(List<T> models1, List<T> models2);
}
