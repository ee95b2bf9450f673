/*
 * STAND-IN, test classpath only: replaces the phone's javax.microedition.khronos.egl.EGLContext,
 * whose getEGL() loads the native EGL driver that Robolectric lacks. getEGL() hands out StandInEGL.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = new StandInEGL();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
