/*
 * Keeps a process-wide choice between development and production environments and stores it
 * through SP under SPkeys.ENV_DEVELOPE; call initEnv at startup so IsDevelope reflects the stored
 * choice rather than its default false.
 */
package net.melvelin.baselibrary;

import net.melvelin.baselibrary.utils.SP;

/**
 * development env and product env
 */
public class Env {
    public static boolean IsDevelope = false;
    public static boolean Debug = false;

    public static void initEnv() {
        IsDevelope = (Boolean) SP.get(SPkeys.ENV_DEVELOPE, IsDevelope);
    }

    public static void changeEnv() {
        // Toggles, then saves the new value, so a later initEnv restores the switched environment.
        IsDevelope = !IsDevelope;
        SP.put(SPkeys.ENV_DEVELOPE, IsDevelope);
    }

    /**
     * String keys for values kept through SP.
     */
    public class SPkeys {

        public static final String USER = "SPkeys_user";
        public static final String LIST = "SPkeys_list";
        public static final String PUSH_UNREAD = "pushUnreadCount";

        public static final String ENV_DEVELOPE = "SPkeys_isdevelope";
    }


}
