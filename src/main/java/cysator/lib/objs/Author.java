/*
 * Holds a story author's name and image as given, without checks, so the image may be null.
 */
package cysator.lib.objs;

public class Author {
    private String mName;
    private Image mImage;

    public Author(String name, Image image) {
        mName = name;
        mImage = image;
    }

    public String getName() {
        return mName;
    }

    public Image getImage() {
        return mImage;
    }
}
