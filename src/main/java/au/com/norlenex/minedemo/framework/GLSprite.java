package au.com.norlenex.minedemo.framework;

/**
 * A GL texture and the size it is drawn at.
 */
public class GLSprite {

	private int texture;
	private int width;
	private int height;

	public GLSprite(int texture, int width, int height) {
		this.texture = texture;
		this.width = width;
		this.height = height;
	}

	public int getTexture() {
		return texture;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
