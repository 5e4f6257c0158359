/*
 * Session user parsed from the login reply and persisted whole. It is Serializable so
 * SP.putSerializableObject can store it as Base64. The token is read-only, while the two IM
 * credentials have setters and can be replaced after login.
 */
package net.melvelin.coproject.component;

import java.io.Serializable;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * The logged-in user: the whole data object of the login reply, saved under "SPkeys_user".
 */
public class UserBean extends ModelBean implements Serializable {

    private static final long serialVersionUID = -1019551123427230094L;

    private String token;
    private String neteaseImUserId;
    private String neteaseImToken;

    public String getToken() {
        return token;
    }

    public String getNeteaseImUserId() {
        return neteaseImUserId;
    }

    public void setNeteaseImUserId(String neteaseImUserId) {
        this.neteaseImUserId = neteaseImUserId;
    }

    public String getNeteaseImToken() {
        return neteaseImToken;
    }

    public void setNeteaseImToken(String neteaseImToken) {
        this.neteaseImToken = neteaseImToken;
    }
}
