/*
 * Holds the JPush message permission name as a compile-time constant.
 */
package cn.torvirex.client.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.torvirex.client.activity.permission.JPUSH_MESSAGE";
    }
}
