/*
 * Loads network configuration in the background for one ad requester. It downloads a JSON array of
 * network entries and caches it in a private file. It then picks the entry whose network_id
 * matches the app's metadata and downloads from that entry's domain, caching that reply too. The
 * constructor checks the requester's parameters and connectivity, reporting a failure and
 * cancelling when either is missing. Callbacks queued through addWaitingCallback are called on the
 * main thread in onPostExecute with a status and body, then the queue is emptied.
 */
package vn.norvavan.sdk.adx;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import vn.norvavan.sdk.adx.utils.Clog;
import vn.norvavan.sdk.adx.utils.JsonUtil;
import vn.norvavan.sdk.adx.utils.Settings;
import vn.norvavan.sdk.adx.utils.StringUtil;

class AdRequest extends AsyncTask<Void, Integer, Object[]>{

    /**
     * Held weakly so the task does not keep the requester alive; each use checks get() for null
     * before calling it.
     */
    protected WeakReference<AdRequester> requester;
    private RequestParameters params;
    /**
     * Created lazily by addWaitingCallback; while it is null, a finished request reaches no
     * callback.
     */
    private List<ConfigCallbackWrapper> mWaitingQueue;

    private String TAG = AdRequest.class.getSimpleName();

    private  final int BUFFER = 256;

    /**
     * Private-storage cache for the downloaded network list; the second name caches the chosen
     * network's reply.
     */
    private  final String LOCAL_CONFIG_FILE = "ants.json";

    private  final String LOCAL_NETWORK_FILE = "network.json";

    /**
     * Status left in doInBackground's result when nothing sets HTTP_ERROR, which includes a
     * completed second download.
     */
    static final int SR_UNKNOWN = -10;

    static final int HTTP_ERROR = 0;

    /**
     * Pairs a callback with the requester it reports for, so one callback can wait on behalf of
     * several requesters.
     */
    public class ConfigCallbackWrapper{
        OnSyncConfigCallback callback;
        AdRequester adRequester;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ConfigCallbackWrapper) {
                ConfigCallbackWrapper callbackWrapper = (ConfigCallbackWrapper) o;
                // Two wrappers whose callbacks and requesters are all null are equal. Otherwise
                // the other callback must be non-null and equal to this one, and both must hold
                // the same requester instance: callback c with requester r matches c with r, but
                // not c with a different requester.
                if (callbackWrapper.callback != null || callback != null || adRequester != null) {
                    if (callbackWrapper.callback == null || !callbackWrapper.callback.equals(callback) || callbackWrapper.adRequester != adRequester) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    public interface OnSyncConfigCallback {
        void onSyncResult(AdRequester adRequester, int serverResponse, String data);
    }

    /**
     * The requester must be non-null, since its parameters are read at once; on failure
     * cancel(true) makes AsyncTask run onCancelled rather than onPostExecute.
     */
    public AdRequest(AdRequester requester) {
        this.requester = new WeakReference<AdRequester>(requester);
        params = requester.getRequestParams();
        if (params != null) {
            if (!SharedNetworkManager.getInstance(params.getContext()).isConnected(params.getContext())) {
                fail(ResultCode.NETWORK_ERROR);
                cancel(true);
            }
        } else {
            fail(ResultCode.INTERNAL_ERROR);
            cancel(true);
        }

    }


    /**
     * Plain GET with 15 s connect and 20 s read timeouts and caching off, so each call reaches the
     * server.
     */
    private HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * Downloads a JSON array from the url and caches it in the given file;
     * falls back to the cached file when the server does not answer with 200.
     */
    private String getData(Context context, String configFile, String url) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        Clog.d(Clog.httpReqLogTag, url);
        // Slot 0 holds the text and slot 1 the status; the status only chooses between the live
        // body and the cached file.
        Object[] result = new Object[]{null, SR_UNKNOWN};
        // Checked before the request so every fallback path knows whether a cache exists.
        File file = context.getFileStreamPath(configFile);
        boolean hasFile = file != null && file.exists();
        try {
            conn = createConnection(new URL(url));
            conn.connect();
            if (!httpShouldContinue(conn.getResponseCode())) {
                result[1] = HTTP_ERROR;
            }
            if (((Integer) result[1]) != HTTP_ERROR) {
                inputStream = conn.getInputStream();
                result[0] = getStringData(inputStream);
                // The JSONArray constructor throws on text that is not an array, so only valid
                // arrays are written; other text jumps to the catch and the cached content is
                // returned instead.
                if (new JSONArray((String)result[0]) != null) {
                    // MODE_PRIVATE replaces the whole cache file with the new body.
                    outputStream = context.openFileOutput(configFile, Context.MODE_PRIVATE);
                    outputStream.write(((String) result[0]).getBytes("utf-8"));
                    outputStream.flush();
                }
                return (String) result[0];
            }

            if (hasFile){
                inputStream = context.openFileInput(configFile);
                result[0] = getStringData(inputStream);
                return (String) result[0];
            }

        } catch(Exception e) {
            // no answer at all: the cached file, as for an error answer
            try {
                // Any failure ends here, whether connecting, parsing or writing: the result
                // becomes the cached text, or null when no cache file exists.
                result[0] = hasFile ? getStringData(context.openFileInput(configFile)) : null;
            } catch (IOException ignored) {
            }
        } finally {
            // Streams are closed and the connection released on every path, including the early
            // returns.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();

                } catch (IOException e) {

                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return (String) result[0];

    }

    /**
     * Convert an InputStream to a String
     */
    private String getStringData(InputStream input) {
        // Lines are joined without separators, so "a\nb" becomes "ab", which leaves JSON intact.
        // Any read error returns null rather than partial text. Both the reader and the given
        // stream end up closed.
        BufferedReader in = null;
        String data = null;
        try {
            in = new BufferedReader(new InputStreamReader(input, "utf-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            in.close();
            input.close();
            data = builder.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return data;
    }

    /**
     * Only 200 counts as a live answer; every other status, 204 included, falls back to the cache.
     */
    private boolean httpShouldContinue(int httpStatus) {
        boolean result;
        switch (httpStatus) {
            case HttpURLConnection.HTTP_OK:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Reads a private file with the platform default charset; a missing file logs the exception
     * and yields null.
     */
    private String readJsonFromSandbox(Context context, String jsonFileName) {
        String jsonString = null;
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream is = context.openFileInput(jsonFileName);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            jsonString = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return jsonString;
    }

    /**
     * A wrapper equal to one already queued is not added again. The queue is emptied after
     * delivery, so only callbacks added before the task finishes are called.
     */
    void addWaitingCallback(OnSyncConfigCallback callback, AdRequester requester){
        if(mWaitingQueue == null){
            mWaitingQueue = new ArrayList<ConfigCallbackWrapper>();
        }

        ConfigCallbackWrapper callbackWrapper = new ConfigCallbackWrapper();
        callbackWrapper.callback = callback;
        callbackWrapper.adRequester = requester;

        if(!mWaitingQueue.contains(callbackWrapper)){
            mWaitingQueue.add(callbackWrapper);
        }
    }

    @Override
    protected Object[] doInBackground(Void... params){
        // Slot 0 is the status and slot 1 the body, the reverse of getData's local array;
        // onPostExecute reads this order.
        Object[] result = new Object[]{SR_UNKNOWN, null};

        AdRequester adRequester = this.requester.get();
        if(adRequester != null) {
            RequestParameters requestParams = adRequester.getRequestParams();
            if (requestParams != null) {
                try {
                    String localContent = getData(requestParams.getContext(), LOCAL_CONFIG_FILE, "http://config.example/ants.json");
                    if (!StringUtil.isEmpty(localContent)) {

                        JSONArray array = new JSONArray(localContent);
                        // The first list entry whose network_id equals this app's metadata value
                        // is taken; later matches are ignored.
                        String networkId = Settings.getMetadata(requestParams.getContext(), "network_id");
                        String networkDomain = null;
                        for (int i = 0; i < array.length(); i++) {
                            if (networkId.equals(JsonUtil.getJSONString(array.getJSONObject(i), "network_id"))) {
                                networkDomain = JsonUtil.getJSONString(array.getJSONObject(i), "domain");
                                break;
                            }
                        }

                        // No matching entry returns null, which onPostExecute turns into an
                        // INVALID_JSON failure.
                        if (StringUtil.isEmpty(networkDomain)) {
                            Clog.e(Clog.httpReqLogTag, Clog.getString(R.string.no_identification));
                            return null;
                        }
                        // The entry's domain is used as the full URL of the second download; its
                        // reply, live or cached in network.json, becomes the body while the status
                        // stays SR_UNKNOWN.
                        result[1] = getData(requestParams.getContext(), LOCAL_NETWORK_FILE, networkDomain);

                    } else {
                        // An empty or missing network list gives HTTP_ERROR with a null body.
                        result[0] = HTTP_ERROR;
                    }
                } catch (JSONException e) {
                    // A malformed list leaves the result as SR_UNKNOWN with a null body, which
                    // callbacks still receive.
                    Clog.e(Clog.httpRespLogTag, Clog.getString(R.string.response_json_error));
                }
            }
        }

        Clog.d(Clog.jsLogTag, result[1] + " ");
        return result;

    }

    /**
     * Tells the requester only if it is still alive; the last logged response is cleared either
     * way.
     */
    protected void fail(ResultCode code) {
        AdRequester adRequester = requester.get();
        if (adRequester != null) {
            adRequester.failed(code);
        }
        Clog.clearLastResponse();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Object[] objects) {
        super.onCancelled(objects);
        Clog.w(Clog.httpRespLogTag, Clog.getString(R.string.cancel_request));
    }

    @Override
    protected void onPostExecute(Object[] o) {

        // Null comes only from the no-matching-network path in doInBackground.
        if(o == null){
            Clog.v(Clog.httpRespLogTag, Clog.getString(R.string.no_response));
            fail(ResultCode.INVALID_JSON);
        } else if(mWaitingQueue != null && mWaitingQueue.size() > 0) {
            int code = SR_UNKNOWN;
            String body = null;
            // An array of any other length keeps SR_UNKNOWN and a null body.
            if(o != null && o.length == 2) {
                code = (Integer) o[0];
                body = (String) o[1];
            }
            // Callbacks run in the order they were added, each handed its own requester.
            for(int i = 0; i < mWaitingQueue.size(); i++){
                ConfigCallbackWrapper callbackWrapper = mWaitingQueue.get(i);
                if(callbackWrapper != null && callbackWrapper.callback != null){
                    callbackWrapper.callback.onSyncResult(callbackWrapper.adRequester, code, body);
                }
                Clog.d(Clog.httpRespLogTag, Clog.getString(R.string.response_body, body));
            }
            // Emptied so each queued callback is notified only once.
            mWaitingQueue.clear();
        }

    }


}
