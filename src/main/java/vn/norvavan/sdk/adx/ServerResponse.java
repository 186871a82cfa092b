package vn.norvavan.sdk.adx;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.norvavan.sdk.adx.utils.AdSizeViewUtil;
import vn.norvavan.sdk.adx.utils.JsonUtil;
import vn.norvavan.sdk.adx.utils.StringUtil;

/**
 * The ServerResponse class encapsulates the server response for a given request.
 */
class ServerResponse {
    /**
     * Used in Extras for the domain of the ad content.
     */
    static final String EXTRAS_KEY_DOMAIN = "DOMAIN";

    /**
     * Used in Extras for the lenght of Zone.
     */
    static final String EXTRAS_KEY_LENGHT_ZONE = "LENGHT_ZONE";

    /**
     * Used in Extras for the orientation of an interstitial ad.
     */
    static final String EXTRAS_KEY_ORIENTATION = "ORIENTATION";

    /**
     * Used in Extras for the Zone.
     */


    static final String EXTRAS_KEY_ZONE = "ZONE";
    /**
     * Used in the JSON response to indicate whether an ad is started.
     */
    private static final String RESPONSE_KEY_ADS_START = "start";
    /**
     * Used in the JSON response to indicate an ad's package name.
     */
    private static final String RESPONSE_KEY_PACKAGE = "package_name";
    /**
     * A mapping of the extra fields in the server's response.
     */
    private HashMap<String, Object> extras = new HashMap<String, Object>();
    /**
     * The content of the ad from the server's response.
     */
    private String content;
    private String type;

    /**
     * The height of the ad content
     */
    private int height;

    /**
     * The media type of the ad.
     */

    private MediaType mediaType;
    /**
     * The list of mediated ads of the ad.
     */
    private LinkedList<MediatedAd> mediatedAds;
    /**
     * The period of refresh
     */
    private int period = -1;
    /**
     * Whether an HTTP error occurred
     */
    private boolean isHttpError = false;
    /**
     * Whether a valid ad returned from the server was parsed.
     */
    private boolean containsAds = false;
    /**
     * The name of package
     */
    private String packageName;
    /**
     * The width of the ad content
     */
    private int width;


    /**
     * Creates a new ServerResponse object with the given content and size.
     *
     * @param content The ad content.
     * @param width   The width of the ad content.
     * @param height  The height of the ad content.
     */
    protected ServerResponse(String content, int width, int height) {
        // Builds a response without parsing, so containsAds stays false and extras start empty.
        this.content = content;
        this.width = width;
        this.height = height;
    }

    /**
     * Parses a raw server reply. If parameters is null or result is empty, it returns at once:
     * containsAds stays false, mediaType is null and width and height stay 0.
     */
    public ServerResponse(String result, RequestParameters parameters) {
        //mediaType, packageName, width, height
        if (parameters == null || StringUtil.isEmpty(result)) {
            return;
        }
        // Must be set before parseResponse runs, because only entries whose package_name matches
        // this app's package (ignoring case) are used.
        this.packageName = parameters.getContext().getPackageName();
        mediaType = parameters.getMediaType();
        this.width = parameters.getAdWidth();
        this.height = parameters.getAdHeight();

        parseResponse(result);
    }

    /**
     * Wraps a ready-made mediated list. containsAds is set to true without looking at the list's
     * size.
     */
    public ServerResponse(LinkedList<MediatedAd> mediatedAds, RequestParameters parameters) {
        this.mediatedAds = mediatedAds;
        mediaType = parameters.getMediaType();
        this.width = parameters.getAdWidth();
        this.height = parameters.getAdHeight();

        containsAds = true;
    }

    /**
     * Error-only response: no content, no extras, and period stays -1.
     */
    public ServerResponse(boolean isHttpError) {
        this.isHttpError = isHttpError;
    }

    /**
     * Handle mediated ad if existing
     *
     * @param mJson the ad item JSON object
     */
    private boolean handleMediatedAds(JSONObject mJson) {
        // Reads the mediated ads and time_refresh only when the entry's package matches this app.
        // Otherwise nothing is read here.
        String packageName = JsonUtil.getJSONString(mJson, RESPONSE_KEY_PACKAGE);
        String id;
        if (packageName.equalsIgnoreCase(this.packageName)) {
            period = JsonUtil.getJSONInt(mJson, "time_refresh");

            JSONArray jMediated = JsonUtil.getJSONArray(mJson, "mediated");
            // The list is created only for a non-empty "mediated" array. If none is created,
            // getMediatedAds returns null.
            if (jMediated != null && jMediated.length() > 0) {
                mediatedAds = new LinkedList<>();
            }

            for (int idx = 0; idx < jMediated.length(); idx++) {
                JSONObject jItem = JsonUtil.getJSONObjectFromArray(jMediated, idx);
                JSONObject jId = JsonUtil.getJSONObject(jItem, "id");
                // The media type picks which key is read, both under "id" and on the item. For any
                // other media type, the key stays empty.
                String key = "";
                //type of mediated banner || interstitial || native
                if (mediaType == MediaType.BANNER) {
                    key = "banner";
                } else if (mediaType == MediaType.INTERSTITIAL) {
                    key = "interstitial";
                } else if (mediaType == MediaType.NATIVE) {
                    key = "native";
                }

                JSONArray jIds = JsonUtil.getJSONArray(jId, key);

                // Reset for each mediated item, so one item's id never carries over to the next.
                id = null;

                String template = AdSizeViewUtil.getAdSizeView(mediaType, width, height);
                // Later entries overwrite earlier ones. The last entry that matches the requested
                // size, or that has no size, wins. If nothing matches, id stays null.
                for (int idy = 0; idy < jIds.length(); idy++) {
                    JSONObject jIdItem = JsonUtil.getJSONObjectFromArray(jIds, idy);
                    String
                            mediatedSize =
                            JsonUtil.getJSONString(jIdItem, "size");

                    if (mediatedSize != null && template.equals(mediatedSize)) {
                        id = JsonUtil.getJSONString(jIdItem, "id");
                    } else if (mediatedSize == null) {
                        // entry without size is a plain id string
                        id = JsonUtil.getStringFromArray(jIds, idy);
                    }
                }

                String sdk = JsonUtil.getJSONString(jItem, key);
                mediatedAds.add(new MediatedAd(sdk, "", this.width, this.height, id, ""));
            }
        }

        // True only when at least one mediated ad was built.
        if (mediatedAds != null && !mediatedAds.isEmpty()) {
            containsAds = true;
            return true;
        }
        return false;
    }

    /**
     * Scans entries in order and stops at the first one with a matching package, start set to true
     * and a non-empty script. An entry with start true and an empty script still sets content and
     * the "start" extra, then the scan goes on.
     */
    private boolean handleStdAds(JSONArray jAds) {
        int i = 0;
        while (i < jAds.length()) {
            JSONObject jAds_item = JsonUtil.getJSONObjectFromArray(jAds, i);
            String packageName = JsonUtil.getJSONString(jAds_item, RESPONSE_KEY_PACKAGE);
            if (packageName.equalsIgnoreCase(this.packageName) &&
                    JsonUtil.getJSONBoolean(jAds_item, RESPONSE_KEY_ADS_START)) {
                    content = JsonUtil.getJSONString(jAds_item, "script");
                    // Added before the script check, so this extra is present even when no entry
                    // is finally used.
                    addToExtras(RESPONSE_KEY_ADS_START, true);
                    if (!StringUtil.isEmpty(content)) {
                        addToExtras(EXTRAS_KEY_DOMAIN, JsonUtil.getJSONString(jAds_item,"domain"));

                        JSONArray zoneItem = JsonUtil.getJSONArray(jAds_item, "zone");

                        for(int _i = 0; _i < zoneItem.length(); _i++){
                            JSONObject z = JsonUtil.getJSONObjectFromArray(zoneItem, _i);
                            Zone z_obj = new Zone();
                            z_obj.setZoneName(JsonUtil.getJSONString(z, "zone_name"));
                            z_obj.setWidth(JsonUtil.getJSONInt(z, "width"));
                            z_obj.setHeight(JsonUtil.getJSONInt(z, "height"));
                            JSONArray jsonArray = JsonUtil.getJSONArray(z, "zone_id");
                            z_obj.setZoneId(JsonUtil.getStringArrayList(jsonArray));

                            // Zones are stored as "ZONE0", "ZONE1" and so on, with the count under
                            // LENGHT_ZONE. For example, three zones give ZONE0 to ZONE2 and
                            // LENGHT_ZONE 3. Readers should loop up to that count.
                            addToExtras(EXTRAS_KEY_ZONE + _i, z_obj);
                        }
                        addToExtras(EXTRAS_KEY_LENGHT_ZONE, zoneItem.length());

                        // The result is ignored: a non-empty script marks the response as
                        // containing ads either way.
                        handleMediatedAds(jAds_item);


                        containsAds = true;

                        return true;
                    }
            }
            i++;
        }

        return false;
    }

    /**
     * Attempts to parse the server response based on the request parameters.
     *
     * @param response    The string representation of the server's response.
     */
    private void parseResponse(String response) {
        JSONArray rootJson = null;

        try {
            if (StringUtil.isEmpty(response)) {
                return;
            }

            // The top level must be a JSON array. An object or malformed text leaves the response
            // without ads.
            rootJson = new JSONArray(response);
        } catch (JSONException e) {
            return;
        }

        handleStdAds(rootJson);
    }

    void addToExtras(String key, Object value) {
        extras.put(key, value);
    }

    boolean containsAds() {
        return containsAds;
    }


    String getContent() {
        // Never returns null. Missing content comes back as "".
        return content != null ? content : "";
    }

    /**
     * Returns the live map, so caller changes affect this response.
     */
    HashMap<String, Object> getExtras() {
        return extras;
    }

    int getHeight() {
        return this.height;
    }

    MediaType getMediaType() {
        return this.mediaType;
    }

    LinkedList<MediatedAd> getMediatedAds() {
        return this.mediatedAds;
    }

    /**
     * -1 until time_refresh from a matching entry or setPeriod assigns it.
     */
    int getPeriod() {
        return this.period;
    }

    int getWidth() {
        return width;
    }

    boolean isHttpError() {
        return this.isHttpError;
    }

    void setPeriod(int period) {
        this.period = period;
    }

}
