package vn.norvavan.insight.tools;

/**
 * One content item attached to a tracked event: what was shown or clicked, and where in the list.
 */
public class Item {
    private final String mId;
    private final String mName;
    private final int mPosition;
    private final double mScore;

    public Item(String id, String name, int position, double score) {
        mId = id;
        mName = name;
        mPosition = position;
        mScore = score;
    }

    public org.json.JSONObject toJson() throws org.json.JSONException {
        return new org.json.JSONObject().put("id", mId).put("name", mName).put("position", mPosition).put("score", mScore);
    }
}
