package com.brivirel.notepad.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GL surface of the paint layer: a GLSurfaceView whose EGL config is given as component sizes.
 */
public class RenderSurface extends GLSurfaceView {

    public RenderSurface(Context context) {
        super(context);
    }

    public void setEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
        setEGLConfigChooser(red, green, blue, alpha, depth, stencil);
    }
}
