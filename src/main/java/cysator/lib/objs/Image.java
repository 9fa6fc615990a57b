/*
 * Holds a picture's URL, width, height and hint string exactly as passed; the constructor takes
 * width before height, the reverse of STORY_PROJECTION's column order.
 */
package cysator.lib.objs;

public class Image {
    private String mUrl;
    private int mWidth;
    private int mHeight;
    private String mHints;

    public Image(String url, int width, int height, String hints) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
        mHints = hints;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getHints() {
        return mHints;
    }
}
