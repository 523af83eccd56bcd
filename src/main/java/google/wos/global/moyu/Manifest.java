/*
 * Holds one permission name as a string constant for code to reference.
 */
package google.wos.global.moyu;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
