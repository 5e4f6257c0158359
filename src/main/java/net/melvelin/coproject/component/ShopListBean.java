/*
 * List-row model: a ShopBean plus tags that carry only a name. Tag is Serializable like ShopBean,
 * so both parts can be serialised.
 */
package net.melvelin.coproject.component;

import java.io.Serializable;
import java.util.List;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * One row of the shop list: the shop and its tags.
 */
public class ShopListBean extends ModelBean {

    private ShopBean shop;
    /**
     * Null, not an empty list, when the reply has no tags field.
     */
    private List<Tag> tags;

    public ShopBean getShop() {
        return shop;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public static class Tag implements Serializable {

        private static final long serialVersionUID = 2050029122329443183L;

        private String name;

        public String getName() {
            return name;
        }
    }
}
