/*
 * Delivers a page of models, a count string and a more-pages flag.
 */
package net.melvelin.coproject.component.base;

import java.util.List;

public interface ModelListCallback<T extends ModelBean> {
    void call(List<T> models, String dataCount, boolean hasNextPage);
}
