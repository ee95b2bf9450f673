/*
 * STAND-IN, test classpath only: a plain replacement for the phone's EGL driver and GPU, which
 * Robolectric lacks. It hands out a display, config, context and window surface, and the context's
 * GL10 hands out texture names and draws nothing.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

class StandInEGL implements EGL10 {

	public EGLDisplay eglGetDisplay(Object native_display) {
		return new EGLDisplay() {
		};
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		major_minor[0] = 1;
		major_minor[1] = 0;
		return true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		configs[0] = new EGLConfig() {
		};
		num_config[0] = 1;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return new GLContext();
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new EGLSurface() {
		};
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	/**
	 * a context whose GL10 hands out texture names and draws nothing
	 */
	private static class GLContext extends EGLContext implements InvocationHandler {

		private int lastTexture;

		public GL getGL() {
			return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
		}

		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("glGenTextures")) {
				int n = (Integer) args[0];
				int[] textures = (int[]) args[1];
				int offset = (Integer) args[2];
				for (int i = 0; i < n; i++) {
					textures[offset + i] = ++lastTexture;
				}
			}
			return null;
		}
	}
}
