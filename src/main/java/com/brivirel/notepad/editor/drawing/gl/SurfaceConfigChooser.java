/*
 * Builds a config chooser with fixed component values, passing 16 as the fifth value only when
 * multisample is true, otherwise 0.
 */
package com.brivirel.notepad.editor.drawing.gl;

import android.opengl.GLSurfaceView;

class SurfaceConfigChooser extends ComponentSizeChooser {

    public SurfaceConfigChooser(GLSurfaceView context, boolean multisample) {
        super(context, 8, 8, 8, 0, multisample ? 16 : 0, 0);
        this.context = context;
    }
    final GLSurfaceView context;
}
