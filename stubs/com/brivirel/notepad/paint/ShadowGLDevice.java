// Stand-in for the GPU and EGL behind GLSurfaceView, which these machines lack: it computes no pixels.
package com.brivirel.notepad.paint;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * The renderer runs on its own thread once the view has a size: the surface is created and
 * resized with the view, requested frames and queued events run in order, and every GL call is
 * accepted. Reads give zero pixels, new object names count up, framebuffers are complete.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLDevice extends ShadowGLSurfaceView {

    private static final Object FRAME = new Object();

    @RealObject
    private GLSurfaceView view;

    private GLSurfaceView.Renderer renderer;
    private final LinkedBlockingQueue<Object> work = new LinkedBlockingQueue<>();
    private final AtomicInteger pending = new AtomicInteger();
    private volatile boolean detached;
    private int width;
    private int height;
    private boolean created;

    /** The GL context: a proxy that accepts every call of GL10, GL11, their extensions and FBOs. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(ShadowGLDevice.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
            new GlCalls());

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        Thread thread = new Thread(this::loop, "GLThread-standin");
        thread.setDaemon(true);
        thread.start();
        submit(FRAME);
    }

    @Implementation
    protected void setEGLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {}

    @Implementation
    protected void setPreserveEGLContextOnPause(boolean preserve) {}

    @Implementation
    protected void setRenderMode(int mode) {}

    @Implementation
    protected void requestRender() {
        submit(FRAME);
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        submit(event);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        detached = true;
        work.add(FRAME);
    }

    private void loop() {
        try {
            while (!detached) {
                Object next = work.take();
                // Like a real surface, nothing is drawn before the view has a size.
                while (!detached && (view.getWidth() == 0 || view.getHeight() == 0)) {
                    Thread.sleep(10);
                }
                if (detached) {
                    return;
                }
                if (!created) {
                    created = true;
                    // The renderer gets null for the EGLConfig, where GLSurfaceView passes the
                    // config it chose.
                    renderer.onSurfaceCreated(GL, null);
                }
                if (width != view.getWidth() || height != view.getHeight()) {
                    width = view.getWidth();
                    height = view.getHeight();
                    renderer.onSurfaceChanged(GL, width, height);
                }
                if (next == FRAME) {
                    renderer.onDrawFrame(GL);
                } else {
                    ((Runnable) next).run();
                }
                pending.decrementAndGet();
            }
        } catch (InterruptedException e) {
            // the device goes away with the test
        }
    }

    private void submit(Object item) {
        pending.incrementAndGet();
        work.add(item);
    }

    /** Waits until every frame and event asked for so far has run. */
    public void awaitIdle() throws InterruptedException {
        for (int i = 0; i < 500 && pending.get() > 0; i++) {
            Thread.sleep(10);
        }
    }

    private static class GlCalls implements java.lang.reflect.InvocationHandler {
        private final AtomicInteger names = new AtomicInteger(1);

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("glGetString")) {
                return (Integer) args[0] == GL10.GL_EXTENSIONS
                        ? "GL_OES_framebuffer_object GL_OES_texture_npot GL_OES_point_sprite" : "stand-in";
            }
            if (name.equals("glCheckFramebufferStatusOES")) {
                return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
            }
            if (name.startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
                int[] out = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    out[(Integer) args[2] + i] = names.getAndIncrement();
                }
                return null;
            }
            if (name.equals("glGetIntegerv") && args[1] instanceof int[]) {
                ((int[]) args[1])[(Integer) args[2]] = 64;
                return null;
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) {
                return 0;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == float.class) {
                return 0f;
            }
            return null;
        }
    }
}
