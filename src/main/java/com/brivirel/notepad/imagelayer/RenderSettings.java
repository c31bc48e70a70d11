/*
 * Holds two process-wide flags, a lock flag and a layer flag, in a lazily created singleton; both
 * start true, and reset() sets both back to true.
 */
package com.brivirel.notepad.imagelayer;

public class RenderSettings {
    private static volatile RenderSettings instance = null;
    
    private RenderSettings() {
    }

    public static RenderSettings getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and only when it
        // is null is the class lock taken and the field checked again, so only one instance is
        // ever created.
        RenderSettings localInstance = instance;
        if (localInstance == null) {
            synchronized (RenderSettings.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RenderSettings();
                }
            }
        }
        return localInstance;
    }

    private boolean lockEnabled = true;
    private boolean layerEnabled = true;

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public boolean getLockEnabled() {
        return lockEnabled;
    }

    public void setLayerEnabled(boolean layerEnabled) {
        this.layerEnabled = layerEnabled;
    }

    public boolean getLayerEnabled() {
        return layerEnabled;
    }

    public void reset() {
        lockEnabled = true;
        layerEnabled = true;
    }
}
