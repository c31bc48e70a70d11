/*
 * Collects written characters into lines and sends each finished line to the Android verbose log
 * under the "GLSurfaceView" tag; flush and close emit any partial line still buffered.
 */
package com.brivirel.notepad.editor.drawing.gl;

import android.util.Log;

import java.io.Writer;

class LogWriter extends Writer {

    @Override public void close() {
        flushBuffer();
    }

    @Override public void flush() {
        flushBuffer();
    }

    @Override public void write(char[] buf, int offset, int count) {
        for(int i = 0; i < count; i++) {
            char c = buf[offset + i];
            // A newline ends the line and is never logged itself; consecutive newlines produce no
            // empty entries because flushBuffer skips an empty buffer.
            if ( c == '\n') {
                flushBuffer();
            }
            else {
                mBuilder.append(c);
            }
        }
    }

    private void flushBuffer() {
        if (mBuilder.length() > 0) {
            Log.v("GLSurfaceView", mBuilder.toString());
            mBuilder.delete(0, mBuilder.length());
        }
    }

    private StringBuilder mBuilder = new StringBuilder();
}
