/*
 * One story as read from the stream app's provider: its identity, text, type, author, image, time,
 * and the source and target that fireDetailIntent uses to open it. It is built once through the
 * constructor and only read after that.
 */
package cysator.lib.objs;

public class StoryItem {
    /**
     * UNKNOWN is also what getTypeFromString falls back to, so it covers any type text the enum
     * does not name.
     */
    public enum Type {
        ARTICLE,
        IMAGE,
        VIDEO,
        UNKNOWN,
    }

    private String mId;
    private String mStreamId;
    private String mAppPackage;
    private String mTitle;
    private String mBody;
    private Type mType;
    private Author mAuthor;
    private Image mImage;
    /**
     * Epoch milliseconds, as the example prints it; CoverItemsTest expects stories newest first by
     * this value.
     */
    private long mTimeStamp;
    private int mMore;
    private String mSource;
    private String mTarget;

    public StoryItem(String id, String streamId, String appPackage, String title, String body, Type type,
            Author author, Image image, long timeStamp, int more, String source, String target) {
        mId = id;
        mStreamId = streamId;
        mAppPackage = appPackage;
        mTitle = title;
        mBody = body;
        mType = type;
        mAuthor = author;
        mImage = image;
        mTimeStamp = timeStamp;
        mMore = more;
        mSource = source;
        mTarget = target;
    }

    /**
     * Names match case-insensitively; null or any other name gives UNKNOWN.
     */
    public static Type getTypeFromString(String type) {
        // equalsIgnoreCase compares character by character without a locale and gives false for
        // null, so null falls through to UNKNOWN; "video" gives VIDEO and "bogus" gives UNKNOWN.
        for (Type value : Type.values()) {
            if (value.name().equalsIgnoreCase(type))
                return value;
        }
        return Type.UNKNOWN;
    }

    public String getId() {
        return mId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public Type getType() {
        return mType;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    public Image getImage() {
        return mImage;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getMore() {
        return mMore;
    }

    public String getSource() {
        return mSource;
    }

    public String getTarget() {
        return mTarget;
    }
}
