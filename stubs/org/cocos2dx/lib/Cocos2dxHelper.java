/*
 * Stand-in for the Cocos2d-x engine's helper: what is sent to the engine's GL thread runs at once,
 * as Cocos2dxGLSurfaceView.queueEvent does here.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLInnerThread(Runnable runnable, boolean wait) {
        runnable.run();
    }
}
