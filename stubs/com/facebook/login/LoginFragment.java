/*
 * Stand-in for the Facebook SDK type that PluginApkObb declares a field of; nothing calls it.
 */
package com.facebook.login;

public class LoginFragment {
}
