/*
 * STAND-IN, test classpath only: replaces the phone's javax.microedition.khronos.egl.EGL10, whose
 * constants load the native EGL driver that Robolectric lacks. Only what AndroidGLGame uses;
 * StandInEGL implements it.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public interface EGL10 extends EGL {

	Object EGL_DEFAULT_DISPLAY = null;

	EGLContext EGL_NO_CONTEXT = new EGLContext() {
		public GL getGL() {
			return null;
		}
	};

	EGLSurface EGL_NO_SURFACE = new EGLSurface() {
	};

	EGLDisplay eglGetDisplay(Object native_display);

	boolean eglInitialize(EGLDisplay display, int[] major_minor);

	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);

	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);

	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);

	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

	boolean eglDestroyContext(EGLDisplay display, EGLContext context);

	boolean eglTerminate(EGLDisplay display);
}
