/*
 * Loads images for views and for blocking callers through two caches: an LRU memory cache of
 * decoded bitmaps sized by byte count, and files named by the MD5 of the link in the folder given
 * to init. A Request records the link its ImageView wants in a weak map. The single worker thread
 * downloads and decodes, and the main handler sets the bitmap only if that view still wants the
 * same link, so a reused view does not show an older image.
 */
package vn.norvavan.support.loader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.norvavan.support.util.Util;

/**
 * Loads images from the network into ImageViews, keeping them in a memory cache and in files of
 * the cache folder given to init. Bitmaps are set on the main thread.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final ImageLoader sInstance = new ImageLoader();

    /**
     * Capacity is 8 MiB counted by bitmap bytes; an ARGB_8888 bitmap of 1000 x 1000 pixels counts
     * 4,000,000 bytes, about half of it.
     */
    private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Maps each view to the link it currently wants; weak keys let a dropped view leave the map,
     * and every access locks on the map.
     */
    private final Map<ImageView, String> mTargets = new WeakHashMap<>();
    /**
     * One worker thread, so view loads run one at a time in request order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private File mCacheDir;

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Throws when the folder neither exists nor can be made, leaving the earlier folder in place.
     */
    public void init(File cacheDir) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("Cannot create image cache " + cacheDir);
        }
        mCacheDir = cacheDir;
    }

    public void startLoadingImage(ImageView imageView, String link) {
        startFor(imageView).setLink(link).ok();
    }

    public Request startFor(ImageView imageView) {
        return new Request(imageView);
    }

    /**
     * Once the view is removed, any queued load for it skips both the download and the display.
     */
    public void cancel(ImageView imageView) {
        synchronized (mTargets) {
            mTargets.remove(imageView);
        }
    }

    /**
     * Downloads the image into the disk cache without showing it. Blocking.
     */
    public void loadOnly(String link) {
        if (link != null) {
            getFile(link);
        }
    }

    /**
     * The image at link, through the disk cache. Blocking.
     */
    public Bitmap loadBitmap(String link) {
        // Decodes at full size and bypasses the memory cache.
        File file = link == null ? null : getFile(link);
        return file == null ? null : decode(file, 0, 0);
    }

    public void clearMemCache() {
        mMemCache.evictAll();
    }

    /**
     * Deletes cached files older than maxAge milliseconds; 0 deletes them all.
     */
    public void checkOldCache(long maxAge) {
        // Does nothing before init or when the folder cannot be listed.
        File[] files = mCacheDir == null ? null : mCacheDir.listFiles();
        if (files != null) {
            long now = System.currentTimeMillis();
            for (File file : files) {
                // Age runs from each file's last change: with maxAge 86400000, a file written 25
                // hours ago is deleted and one written 23 hours ago is kept.
                if (now - file.lastModified() >= maxAge && !file.delete()) {
                    Log.w(TAG, "checkOldCache() cannot delete " + file);
                }
            }
        }
    }

    /**
     * A cached file is reused only when it has content; a missing or empty file is downloaded
     * again.
     */
    private File getFile(String link) {
        File file = mCacheDir == null ? null : new File(mCacheDir, Util.encodeMD5(link));
        if (file != null && file.length() > 0) {
            return file;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Without init the image goes into a temp file removed at VM exit, and later calls
            // download it again.
            if (file == null) {
                file = File.createTempFile("img", null);
                file.deleteOnExit();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file;
        } catch (IOException e) {
            Log.w(TAG, "getFile() failed for " + link + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * With both sizes positive, it first reads only the bounds, then doubles the sample size while
     * another halving still meets both sizes. A 4000x3000 image asked at 1000x700 gets
     * inSampleSize 4, about 1000x750; a zero size decodes at full size.
     */
    private Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Compares with equals, so a view with no entry is never wanted.
     */
    private boolean isWanted(ImageView imageView, String link) {
        synchronized (mTargets) {
            return link.equals(mTargets.get(imageView));
        }
    }

    /**
     * One load into one ImageView. A newer request for the same view replaces it.
     */
    public class Request {
        private final ImageView mImageView;
        private String mLink;
        /**
         * mAnimType starts at -1, so without setAnimType the image appears without a fade.
         */
        private int mWidth, mHeight, mAnimType = -1;

        Request(ImageView imageView) {
            mImageView = imageView;
        }

        public Request setLink(String link) {
            mLink = link;
            return this;
        }

        public Request specificSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * 0 fades the image in; other values show it at once.
         */
        public Request setAnimType(int animType) {
            mAnimType = animType;
            return this;
        }

        public void ok() {
            if (mImageView == null) {
                return;
            }
            // An empty link clears the view and drops its pending load.
            if (mLink == null || mLink.length() == 0) {
                cancel(mImageView);
                mImageView.setImageDrawable(null);
                return;
            }
            // The key includes the requested size, so one link decoded at two sizes is cached
            // twice, for example as link#100x100 and link#0x0.
            final String key = mLink + "#" + mWidth + "x" + mHeight;
            synchronized (mTargets) {
                // Registered before the cache check, so this request makes any older queued load
                // for the view stale.
                mTargets.put(mImageView, mLink);
            }
            // A memory hit is set directly on the calling thread, without the fade.
            Bitmap cached = mMemCache.get(key);
            if (cached != null) {
                mImageView.setImageBitmap(cached);
                return;
            }
            mImageView.setImageDrawable(null);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked before downloading, so a view that has moved on costs no network
                    // work.
                    File file = isWanted(mImageView, mLink) ? getFile(mLink) : null;
                    final Bitmap bitmap = file == null ? null : decode(file, mWidth, mHeight);
                    if (bitmap == null) {
                        return;
                    }
                    // Cached even if the view has moved on, so a later request with the same key
                    // hits memory.
                    mMemCache.put(key, bitmap);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, since the view may have been given
                            // another link while decoding ran.
                            if (isWanted(mImageView, mLink)) {
                                mImageView.setImageBitmap(bitmap);
                                if (mAnimType == 0) {
                                    AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                                    fade.setDuration(300);
                                    mImageView.startAnimation(fade);
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
