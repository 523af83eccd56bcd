/*
 * Stand-in for the Facebook SDK type that PluginApkObb declares a field of; nothing calls it.
 */
package com.facebook.share.widget;

public class ShareDialog {
}
