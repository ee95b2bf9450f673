package au.com.norlenex.minedemo.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A game drawn with OpenGL ES on a SurfaceView.
 * While its surface exists a frame thread sets up EGL, calls init once and then, every frame,
 * updatePhysics, drawFrame and a buffer swap.
 */
public abstract class AndroidGLGame extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * the surface's size in pixels
	 */
	protected int width;
	protected int height;

	/**
	 * texture coordinates of one quad, corner for corner with the quad drawSprite draws
	 */
	protected FloatBuffer texBuff = toBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	private FloatBuffer quad = toBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	private int framesPerSecond;
	private Thread frameThread;
	private volatile boolean running;

	public AndroidGLGame(Context context, int framesPerSecond) {
		super(context);
		this.framesPerSecond = framesPerSecond;
		getHolder().addCallback(this);
	}

	protected abstract void init(GL10 gl, EGL10 egl, EGLDisplay display, EGLSurface surface);

	protected abstract void updatePhysics();

	protected abstract void drawFrame(GL10 gl);

	public void surfaceCreated(final SurfaceHolder holder) {
		running = true;
		frameThread = new Thread() {
			public void run() {
				runFrames(holder);
			}
		};
		frameThread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		boolean retry = true;
		while (retry) {
			try {
				frameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	private void runFrames(SurfaceHolder holder) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[2]);
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, configs, 1, new int[1]);
		EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
		EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], holder, null);
		egl.eglMakeCurrent(display, surface, surface, context);
		GL10 gl = (GL10) context.getGL();

		init(gl, egl, display, surface);
		long frameTime = 1000 / framesPerSecond;
		while (running) {
			long start = System.currentTimeMillis();
			updatePhysics();
			drawFrame(gl);
			egl.eglSwapBuffers(display, surface);
			long rest = frameTime - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
				}
			}
		}

		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}

	/**
	 * loads a drawable into a GL texture
	 * 
	 * @param width, the width it is drawn at
	 * @param height, the height it is drawn at
	 */
	protected GLSprite createSprite(GL10 gl, Context context, int resId, int width, int height) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return new GLSprite(textures[0], width, height);
	}

	protected void drawSprite(GL10 gl, GLSprite sprite, float x, int xAnchor, float y, int yAnchor, float angle, float scaleX, float scaleY) {
		drawSprite(gl, sprite, x, xAnchor, y, yAnchor, angle, scaleX, scaleY, false);
	}

	/**
	 * draws a sprite on the canvas, turned by angle degrees about (x, y)
	 * 
	 * @param xAnchor, where x lies on the sprite: 0 left edge, 1 centre, 2 right edge
	 * @param yAnchor, where y lies on the sprite: 1 centre, 2 bottom edge, 3 top edge
	 * @param crop, true to cut the texture to scaleX of its width rather than squeeze it
	 */
	protected void drawSprite(GL10 gl, GLSprite sprite, float x, int xAnchor, float y, int yAnchor, float angle, float scaleX, float scaleY, boolean crop) {
		float w = sprite.getWidth() * scaleX;
		float h = sprite.getHeight() * scaleY;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTexture());
		if (crop) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glScalef(scaleX, 1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glRotatef(angle, 0, 0, 1);
		gl.glTranslatef(-w * xAnchor / 2, yAnchor == 2 ? 0 : yAnchor == 1 ? -h / 2 : -h, 0);
		gl.glScalef(w, h, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		if (crop) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
