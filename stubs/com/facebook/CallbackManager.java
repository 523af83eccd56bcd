/*
 * Stand-in for the Facebook SDK type that PluginApkObb declares a field of; nothing calls it.
 */
package com.facebook;

public interface CallbackManager {
}
