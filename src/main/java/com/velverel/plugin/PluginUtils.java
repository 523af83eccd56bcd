/*
 * Holds the single plugin manager that the Java side uses to load, cache and drive plugins.
 * Plugins are created by reflection from slash-separated class names and cached by that name in
 * loadedPlugins. Names in lifeCyclePlugins are the ones started on onCreate and kept loaded.
 * resultTable sends each activity result to the plugin that registered its request code. Results
 * go back to native code on the GL thread.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PluginUtils {
	private static final String TAG = "PluginUtils";		
    /**
     * Maps each pending activity request code to the plugin that should get its result; an entry
     * is removed once it is used.
     */
    private Map<Integer, InterfacePlugin> resultTable;
	private static PluginUtils sInstance;
	/**
	 * Keys are the slash-separated class names given by callers. The map is also used as the lock
	 * for every access to itself.
	 */
	private Map<String, InterfacePlugin> loadedPlugins;
	/**
	 * Names of plugins that get Create at startup and that removePluginByName will not unload.
	 */
	private List<String> lifeCyclePlugins;
	private GLSurfaceView       mGLSurfaceView = null;
    private Activity			mActivity = null;

  
	private PluginUtils() {
    	this.resultTable = new HashMap<Integer, InterfacePlugin>();
		this.loadedPlugins = new HashMap<String, InterfacePlugin>();
		this.lifeCyclePlugins = new ArrayList<String>();
	}

	
	 /**
	  * Implemented in native code. onPluginResultAsync posts the call to the GL thread rather than
	  * calling it on the current thread.
	  */
	 public static native void onPluginResult(int requestCode, int resultCode, String resultData);
	 public static void onPluginResultAsync(final int requestCode, final int resultCode, final String jsonDetails) {
        Cocos2dxHelper.runOnGLInnerThread (new Runnable() {
            public void run () {
                onPluginResult(
                    requestCode,
                    resultCode,
                    jsonDetails);
            }
        }, false);
    }
    
    public static PluginUtils getInstance(){
		// Never null, because the static initializer creates the instance when the class loads.
		return sInstance;
	}
    
    public int registerRequestCode(InterfacePlugin plugin, int requestCode){
    	// Probes upward from the wanted code until a free one is found. With 100 and 101 already
    	// taken, asking for 100 registers and returns 102, so callers must use the returned value.
    	while(resultTable.containsKey(requestCode)) {
    		++requestCode;
    	}
    	resultTable.put(requestCode, plugin);
    	return requestCode;
    }
   
    public void registerLifeCycle(String classFullName) {
    	if(!lifeCyclePlugins.contains(classFullName)){
    		lifeCyclePlugins.add(classFullName);
    	}
    }
    
    public InterfacePlugin getPluginByName(String classFullName) {
    	InterfacePlugin plugin = null;
    	synchronized (loadedPlugins) {
    		if(loadedPlugins.containsKey(classFullName)) {
				plugin = loadedPlugins.get(classFullName);
			}
		}
		if (plugin == null) {

			Log.i(TAG, "class name : ----" + classFullName +"----");
			Class<?> c;
			
			
			try {
				// Only the class lookup uses dots; the cache key stays in its slash form, e.g.
				// "com/velverel/plugin/PluginUmeng".
				String fullName = classFullName.replace('/', '.');
				c = Class.forName(fullName);
				Log.e("getPluginByName", "Class.forName(fullName) success");
			} catch (ClassNotFoundException e) {
				Log.w(TAG, "Class " + classFullName + " not found.");
				e.printStackTrace();
				return null;
			}catch (NoClassDefFoundError e) {
				Log.w(TAG, "Class " + classFullName + " not found.");
				e.printStackTrace();
				return null;
			} 
			
			
		try {
			Log.e("getPluginByName", "cin");
			// The class needs a no-argument constructor. Any failure, including a class that does
			// not implement InterfacePlugin, is logged and returns null without caching.
			plugin = (InterfacePlugin) c.getDeclaredConstructor().newInstance();
			if(plugin != null) {
				Log.e("getPluginByName", "success");					
				synchronized (loadedPlugins) {
					loadedPlugins.put(classFullName, plugin);
				}
			}
		  } catch (Exception  e) {
			Log.e("getPluginByName", "defult");
			e.printStackTrace();
			plugin = null;
		      }
		}
 		return plugin;
    }
    
    public void removePluginByName(String classFullName) {
		synchronized (loadedPlugins) {
			// Lifecycle plugins are kept loaded. Any other plugin gets Destroy before it leaves
			// the cache.
			if (loadedPlugins.containsKey(classFullName)
					&& !lifeCyclePlugins.contains(classFullName)) {
				loadedPlugins.get(classFullName).onLifeCycle(InterfacePlugin.ActivityLifeCycle.Destroy, null);
				loadedPlugins.remove(classFullName);
			}
		}
    }
    
    public Activity getMainActivity() {
		return  mActivity;
	}
    
    public void runOnGLThread(Runnable r) {
    	// Only valid after onCreate has stored the view.
    	mGLSurfaceView.queueEvent(r);
    }
    
    public void onCreate(Activity mainActivity, GLSurfaceView glSurfaceView,  Bundle otherParam) {
    	// The activity must be stored before any plugin is built, because plugins read it in their
    	// field initializers.
    	mActivity = mainActivity;
    	mGLSurfaceView = glSurfaceView;
    	Iterator<String> it = lifeCyclePlugins.iterator();
    	
    	while (it.hasNext()) {
			String classFullName = it.next();
			InterfacePlugin plugin = getPluginByName(classFullName);
			if (plugin != null) {
				try {
					Log.e("plugin.onLifeCycle","ActivityLifeCycle.Create");
					plugin.onLifeCycle(InterfacePlugin.ActivityLifeCycle.Create, otherParam);
				} catch (Exception e) {
					// A plugin whose Create throws, or whose class cannot be loaded, is dropped
					// from the lifecycle list, so it gets no later activity results.
					it.remove();
				}
			} else {
				it.remove();
			}
		}
    	
    }
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	boolean result = false;
	    if (resultTable.containsKey(requestCode)) {
	    	// A registered code goes to exactly one plugin, once. Otherwise the result is sent to
	    	// every loaded lifecycle plugin and false is returned.
	    	resultTable.get(requestCode).onActivityResult(requestCode, resultCode, data);
    		resultTable.remove(requestCode);
    		result = true;
    	}else{
    		Iterator<String> it = lifeCyclePlugins.iterator();
        	while (it.hasNext()) {
        		String classFullName = it.next();
        		InterfacePlugin plugin = null;
    			synchronized (loadedPlugins) {
    				plugin = loadedPlugins.get(classFullName);
    			}
    			if (plugin != null) {
    				plugin.onActivityResult(requestCode, resultCode, data);					
    			} else {
    				// Names with no loaded plugin are pruned from the lifecycle list here.
    				it.remove();
    			}
        	}
    	}
	    
        
    	return result;
    	
    }
    
    public void onLifeCycle(InterfacePlugin.ActivityLifeCycle lifeCycle, Bundle otherParam){
    	synchronized (loadedPlugins) {
    		Iterator<String> it = loadedPlugins.keySet().iterator();
    		while (it.hasNext()) {
    			String classFullName = it.next();
    			InterfacePlugin plugin = loadedPlugins.get(classFullName);
    			// Every cached plugin gets the event, including ones loaded on demand and not in
    			// the lifecycle list.
    			plugin.onLifeCycle(lifeCycle, otherParam); 
    		}
    	}
    	
    	// After Destroy both collections are empty, so a later onCreate has to rebuild everything
    	// from newly registered names.
    	if(lifeCycle == InterfacePlugin.ActivityLifeCycle.Destroy){
			synchronized (loadedPlugins) {
				loadedPlugins.clear();
			}
			lifeCyclePlugins.clear();
    	}
    }

	public static void notifyDownStack() {
		// Replaces the main activity's intent with one carrying the "plugin" and "isDownStack"
		// flags set to true; onCreate must already have run.
		Intent newIntent = new Intent();
		newIntent.putExtra("plugin", true);
		newIntent.putExtra("isDownStack",true);
		sInstance.getMainActivity().setIntent(newIntent);
	}
	
	public static void unloadPlugin(InterfacePlugin plugin) {
		// Converts the dotted runtime name back to slashes so it matches the cache key.
		sInstance.removePluginByName(plugin.getClass().getName().replace(".", "/"));
	}
	
	public static InterfacePlugin loadPlugin(String classFullName) {
		return sInstance.getPluginByName(classFullName);
	}
    
    static {
		sInstance = new PluginUtils();
	}
}
