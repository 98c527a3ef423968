package com.google.android.zagat.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorretor.android.cache.DrawableCache;
import com.lorretor.android.concurrent.WorkQueue;
import com.lorretor.android.util.FileUtils;
import com.lorretor.android.util.NetworkUtils;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.analytics.TimeEvent;
import com.google.android.zagat.analytics.TimeMarker;
import com.google.android.zagat.analytics.ZagatAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * This class loads and displays an image from a URL, caching it on disk
 * and in memory, and hides the loading progress bar once the image is shown.
 * @category Widgets
 */
public class ZagatURLImageView extends ImageView implements TimeMarker {

    public interface URLImageListener {
        public void onImageLoaded(ZagatURLImageView imageview);
        public void onImageFailed(ZagatURLImageView imageview);
    }

    /**
     * FOREGROUND and NORMAL_IMAGE share the value 0. Any type other than FOREGROUND or BACKGROUND
     * skips every set call below.
     */
    public static final int FOREGROUND = 0;
    public static final int BACKGROUND = 1;
    public static final int NORMAL_IMAGE = 0;
    public static final int COVERFLOW_IMAGE = 1;

    String url;
    GetImageOperation imageopt;
    boolean loading = false;
    final Handler mHandler = new Handler();
    Drawable drawable = null;
    int placeholder = 0;
    Bitmap bitmapPlaceholder;
    ProgressBar progress;
    URLImageListener mListener;
    final LinkedList<URLImageListener> mListeners = new LinkedList<URLImageListener>();
    TimeEvent mTimerEvent;
    ArrayList<String> photoList;

    /**
     * Shared by all instances, not counted per view.
     */
    private static int failedRequests = 0;
    private final static int MAX_RETRIES = 2;

    public ZagatURLImageView(Context context) {
        super(context);
    }

    public ZagatURLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spreads the delay by ±randomizationFactor around the interval. With factor 0.5, interval
     * 2000 and random in [0,1), delta is 1000, min 1000, max 3000, and the value is (int)(1000 +
     * random * 2001), which stays between 1000 and 3000.
     */
    static int getRandomValueFromInterval(double randomizationFactor, double random, int currentIntervalMillis) {
        double delta = randomizationFactor * currentIntervalMillis;
        double minInterval = currentIntervalMillis - delta;
        double maxInterval = currentIntervalMillis + delta;
        return (int) (minInterval + (random * ((maxInterval - minInterval) + 1)));
    }

    /**
     * Sets the placeholder image.
     * @param imageId the id of the image resource
     */
    public void setPlaceHolder(int imageId) {
        placeholder = imageId;
    }

    /**
     * Sets the placeholder image.
     * @param bitmap the bitmap to use as the placeholder image
     */
    public void setPlaceHolder(Bitmap bitmap) {
        bitmapPlaceholder = bitmap;
    }

    /**
     * The first call creates the event; later calls restart the existing one.
     */
    private void markTime() {
        if (mTimerEvent == null)
            mTimerEvent = new TimeEvent();
        else
            mTimerEvent.markStartTime();
    }

    /**
     * Sets the URL of the image and loads it.
     * @param u the image's URL
     */
    public void setURL(String u) {
        setURL(u, 1);
    }

    /**
     * Sets the URL of the image and loads it.
     * @param u the image's URL
     * @param sampleSize the sample size used when decoding
     */
    public void setURL(String u, int sampleSize) {
        setURL(u, FOREGROUND, NORMAL_IMAGE, sampleSize);
    }

    /**
     * Sets the URL of the image and loads it.
     * @param u the image's URL
     * @param type either ZagatURLImageView.FOREGROUND or ZagatURLImageView.BACKGROUND
     * @param imageType ZagatURLImageView.NORMAL_IMAGE or ZagatURLImageView.COVERFLOW_IMAGE
     * @param sampleSize the sample size used when decoding
     */
    public void setURL(String u, int type, int imageType, int sampleSize) {
        if (u == null)
        {
            url = null;
            setToDefault(type);
        } else {
            // The multi-argument URI constructor quotes characters that are illegal in a URL, such
            // as a space becoming %20. It quotes every % too, so it is used only on a string that
            // is not already a legal URI: the escapes of an encoded query value are not quoted
            // twice. If parsing fails for any reason, the string is used as given. The result is
            // also the cache key.
            try {
                URL parsed = new URL(u);
                URI uri;
                try {
                    uri = new URI(u);
                } catch (URISyntaxException illegal) {
                    uri = new URI(parsed.getProtocol(), parsed.getUserInfo(),
                        parsed.getHost(), parsed.getPort(), parsed
                                .getPath(), parsed.getQuery(), parsed.getRef());
                }
                u = uri.toURL().toString();
            } catch (Throwable e) {

            }

            // A cache hit is only used for NORMAL_IMAGE. Cover flow images always go through a
            // fresh load.
            if ((DrawableCache.getSharedInstance().getDrawable(u + sampleSize) != null) && imageType != COVERFLOW_IMAGE) {
                url = u;
                drawable = DrawableCache.getSharedInstance().getDrawable(u + sampleSize);
                switch (type) {
                case ZagatURLImageView.FOREGROUND:
                    setImageDrawable(drawable);
                    break;
                case ZagatURLImageView.BACKGROUND:
                    setBackgroundDrawable(drawable);
                    break;
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // On a cache hit, listeners are called on the caller's thread. After a download,
                // they are called through mHandler.
                onImageLoaded();
            } else {
                // The same URL (ignoring case) without a cache hit does nothing, so a load already
                // in flight continues instead of restarting.
                if (url != null) {
                    if (!url.equalsIgnoreCase(u)) {
                        if (imageopt != null) {
                            WorkQueue.getInstance().remove(imageopt);
                            imageopt = null;
                        }
                        doURL(u, type, imageType, sampleSize);
                    }
                } else {
                    doURL(u, type, imageType, sampleSize);
                }
            }
        }
    }

    /**
     * Sets the URLs of the images and loads them.
     * @param inPhotos the list of image URLs
     */
    public void setURLs(ArrayList<String> inPhotos) {
        setURLs(inPhotos, 1);

    }

    /**
     * Sets the URLs of the images and loads them.
     * @param inPhotos the list of image URLs
     * @param sampleSize the sample size used when decoding
     */
    public void setURLs(ArrayList<String> inPhotos, int sampleSize) {
        setURLs(inPhotos, FOREGROUND, NORMAL_IMAGE, sampleSize);
    }

    /**
     * @return the image's URL
     */
    public String getURL() {
        return url;
    }

    /**
     * Sets the URLs of the images and loads them.
     * @param inPhotos the list of image URLs
     * @param type either ZagatURLImageView.FOREGROUND or ZagatURLImageView.BACKGROUND
     * @param imageType ZagatURLImageView.NORMAL_IMAGE or ZagatURLImageView.COVERFLOW_IMAGE
     * @param sampleSize the sample size used when decoding
     */
    public void setURLs(ArrayList<String> inPhotos, int type, int imageType, int sampleSize) {
        if (inPhotos == null)
        {
            url = null;
            setToDefault(type);
        } else {
            for (int i = 0; i < inPhotos.size(); i++)
            {
                try {
                    String p = inPhotos.get(i);
                    URL parsed = new URL(p);
                    // As in setURL, a legal URI is kept as given and only an illegal one quoted.
                    URI uri;
                    try {
                        uri = new URI(p);
                    } catch (URISyntaxException illegal) {
                        uri = new URI(parsed.getProtocol(), parsed.getUserInfo(),
                            parsed.getHost(), parsed.getPort(), parsed
                                    .getPath(), parsed.getQuery(), parsed.getRef());
                    }
                    // The caller's list is rewritten in place with the normalized URLs.
                    inPhotos.set(i, uri.toURL().toString());
                } catch (Throwable e) {

                }
            }

            boolean loaded = false;
            if (imageType != COVERFLOW_IMAGE) {
                for (int i = 0; i < inPhotos.size(); i++)
                {
                    if (DrawableCache.getSharedInstance().getDrawable(inPhotos.get(i) + sampleSize) != null)
                    {
                        url = inPhotos.get(i);
                        drawable = DrawableCache.getSharedInstance().getDrawable(inPhotos.get(i) + sampleSize);
                        switch (type) {
                        case ZagatURLImageView.FOREGROUND:
                            setImageDrawable(drawable);
                            break;
                        case ZagatURLImageView.BACKGROUND:
                            setBackgroundDrawable(drawable);
                            break;
                        }
                        if (progress != null)
                        {
                            progress.setVisibility(View.GONE);
                        }
                        loaded = true;
                        onImageLoaded();
                        break;
                    }
                }
            }

            if (!loaded)
            {
                if ((inPhotos.contains(url)))
                {
                    if (imageopt != null) {
                        WorkQueue.getInstance().remove(imageopt);
                        imageopt = null;
                    }
                }
                doURLs(inPhotos, type, imageType, sampleSize);
            }
        }
    }

    private void doURLs(ArrayList<String> inPhotos, int type, int imageType, int sampleSize) {
        if (imageopt != null) {
            WorkQueue.getInstance().remove(imageopt);
            imageopt = null;
        }
        failedRequests = 0;
        // The list is kept by reference, so later changes to the caller's list affect the photoList
        // check in GetImageOperation.run.
        photoList = inPhotos;
        setToDefault(type);
        imageopt = new GetImageOperation(photoList, type, imageType, sampleSize);
        WorkQueue.getInstance().execute(imageopt);
        // loading is cleared by SetImageOperation. stopLoading only removes the operation while
        // this flag is set.
        loading = true;
    }

    private void doURL(String u, int type, int imageType, int sampleSize) {
        markTime();
        if (imageopt != null) {
            WorkQueue.getInstance().remove(imageopt);
            imageopt = null;
        }
        // Resetting the shared counter here gives any new request, on any view, a full set of
        // retries.
        failedRequests = 0;
        url = u;
        setToDefault(type);
        imageopt = new GetImageOperation(url, type, imageType, sampleSize);
        WorkQueue.getInstance().execute(imageopt);
        loading = true;
    }

    /**
     * Clears the image and shows the placeholder (used when resetting the image)
     * @param type either ZagatURLImageView.FOREGROUND or ZagatURLImageView.BACKGROUND
     */
    public void setToDefault(int type) {
        switch (type) {
        case ZagatURLImageView.FOREGROUND:
            setImageDrawable(null);
            break;
        case ZagatURLImageView.BACKGROUND:
            setBackgroundDrawable(null);
            break;
        }
        if (drawable != null) {
            drawable = null;
        }

        switch (type) {
        case ZagatURLImageView.FOREGROUND:
            setImageDrawable(null);
            break;
        case ZagatURLImageView.BACKGROUND:
            setBackgroundDrawable(null);
            break;
        }

        // The resource placeholder is applied before the bitmap placeholder, so when both are set
        // the bitmap is what shows. An OutOfMemoryError while loading a placeholder is caught,
        // leaving the view empty.
        if (placeholder != 0) {
            try {
                switch (type) {
                case ZagatURLImageView.FOREGROUND:
                    setImageResource(placeholder);
                    break;
                case ZagatURLImageView.BACKGROUND:
                    setBackgroundResource(placeholder);
                }
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }

        if (bitmapPlaceholder != null) {
            try {
                switch (type) {
                case ZagatURLImageView.FOREGROUND:
                    setImageBitmap(bitmapPlaceholder);
                    break;
                case ZagatURLImageView.BACKGROUND:
                    setBackground(new BitmapDrawable(getResources(), bitmapPlaceholder));
                }
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }

        // The progress bar stays visible until SetImageOperation or a cache hit hides it. A
        // failure leaves it visible.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

    }

    public TimeEvent getTimeEvent() {
        if (mTimerEvent == null)
        {
            mTimerEvent = new TimeEvent();
        }
        return mTimerEvent;
    }

    /**
     * This methods is called when the image is loaded.
     * Subclasses should override this method to handle the loaded image.
     */
    public void onImageLoaded() {
        if (mListener != null)
            mListener.onImageLoaded(this);

        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onImageLoaded(this);
        }
    }

    public void onImageFailed() {
        if (mListener != null)
            mListener.onImageFailed(this);

        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onImageFailed(this);
        }
    }

    public void setURLImageListener(URLImageListener inListener) {
        mListener = inListener;
    }

    public void addURLImageListener(URLImageListener inListener) {
        mListeners.add(inListener);
    }

    public void clearURLImageListeners() {
        mListeners.clear();
    }

    public String createFilePathFromCrc64(long value, int samplesize)
    {
        // For example, value 123 and size 128 give "<cacheDir>/123_128.cache".
        return getContext().getCacheDir().toString()+ "/" + value + "_" + samplesize + ".cache";
    }

    public void setProgressBar(ProgressBar bar) {
        progress = bar;
    }

    public ProgressBar getProgressBar() {
        return progress;
    }

    public void stopLoading() {
        // Completing the event here sends no timing, and SetImageOperation later finds no event to
        // report.
        if (mTimerEvent != null) {
            mTimerEvent.complete();
        }
        if (loading && imageopt != null) {
            WorkQueue.getInstance().remove(imageopt);
            imageopt = null;
        }
    }

    /**
     * Sets the view's size while keeping the image's aspect ratio if the need exists
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        ViewGroup.LayoutParams p = getLayoutParams();

        if ((p.height == ViewGroup.LayoutParams.WRAP_CONTENT) && p.width != ViewGroup.LayoutParams.WRAP_CONTENT && p.width > 0) {
            if ((d != null) && (d.getIntrinsicWidth() > 0)) {
                int width = p.width;
                // The height follows the drawable's aspect ratio. Width 300 with an 800x600
                // drawable gives 600 * 300 / 800 = 225; integer division truncates. The
                // intrinsic-size check guards against dividing by zero or by -1.
                int height = (d.getIntrinsicHeight() * width / d.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            } else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if ((p.height != ViewGroup.LayoutParams.WRAP_CONTENT) && p.height > 0 && p.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if ((d != null) && (d.getIntrinsicHeight() > 0)) {
                int height = p.height;
                // Same as above with the axes swapped: height 150 with an 800x600 drawable gives
                // width 800 * 150 / 600 = 200.
                int width = (d.getIntrinsicWidth() * height / d.getIntrinsicHeight());
                setMeasuredDimension(width, height);
            } else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //Remove drawable for gc
        drawable = null;
        bitmapPlaceholder = null;
        setImageDrawable(null);
    }

    private class SetImageOperation implements Runnable {

        public int type;

        public SetImageOperation(int inType) {
            type = inType;
        }

        public void run() {
            // This runs on the handler's thread, the thread that constructed the view, because
            // SetImageOperation is only ever posted through mHandler.
            loading = false;

            if (drawable != null) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }

                switch (type) {
                case ZagatURLImageView.FOREGROUND:
                    setImageDrawable(drawable);
                    break;
                case ZagatURLImageView.BACKGROUND:
                    setBackgroundDrawable(drawable);
                    break;
                }
            }
            if (imageopt != null) {
                imageopt = null;
            }
            if (mTimerEvent != null)
            {
                long time = mTimerEvent.getTimeElapsed();
                mTimerEvent.complete();
                ZagatAnalytics.sendTiming("Image display", time, "photo requested", "photo displayed");
                // Clearing the event makes the next markTime create a fresh one, so each display
                // is timed and reported once.
                mTimerEvent = null;
            }

            onImageLoaded();
        }

    }

    private class SetImageFailedOperation implements Runnable {

        public SetImageFailedOperation() {
        }

        public void run() {
            onImageFailed();
        }

    }

    private class GetImageOperation implements Runnable {

        String url;
        int type;
        public int imageType;
        Drawable internalDrawable;
        ArrayList<String> photos;
        int sampleSize;

        public GetImageOperation(String u, int inType, int inImageType, int inSampleSize) {
            url = u;
            type = inType;
            imageType = inImageType;
            photos = null;
            sampleSize = inSampleSize;
        }
        public GetImageOperation(ArrayList<String> inPhotos, int inType, int inImageType, int inSampleSize) {
            photos = inPhotos;
            type = inType;
            imageType = inImageType;
            url = null;
            sampleSize = inSampleSize;
        }

        /**
         * setFollowRedirects is static and changes redirect handling for every HttpURLConnection
         * created afterwards in the process. getLastModified returns 0 when the header is absent,
         * so the check in checkForNewVersion then never triggers a re-download.
         */
        public long lastModified(String urlString) throws IOException {
            HttpURLConnection.setFollowRedirects(false);
            // note : you may also need
            //        HttpURLConnection.setInstanceFollowRedirects(false)
            HttpURLConnection con =
                    (HttpURLConnection) new URL(urlString).openConnection();
            return con.getLastModified();
        }

        public boolean checkIfDownloaded() {
            if (url == null)
            {
                for (int i = 0; i < photos.size(); i++) {
                    String url = photos.get(i);
                    // The disk cache file name always uses 128 as its size part, whatever the
                    // sample size. One file on disk serves every sample size, and sampleSize is
                    // applied only when decoding.
                    if (FileUtils.isFileCached(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128))) {
                        return true;
                    }
                }

            } else {
                if (FileUtils.isFileCached(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128))) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        public boolean checkForNewVersion() {
            if (url == null)
            {
                for (int i = 0; i < photos.size(); i++) {
                    String url = photos.get(i);
                    if (FileUtils.isFileCached(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128))) {
                        File extCache = new File(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128));
                        if (extCache.exists())
                        {
                            Date date = new Date(extCache.lastModified());
                            try {
                                long time = lastModified(url);
                                if (time > date.getTime())
                                {
                                    deleteFile(url);
                                    return true;
                                }
                            } catch (Throwable e) {

                            }
                        }
                    }
                }
            } else {
                //image was downloaded
                if (FileUtils.isFileCached(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128))) {
                    File extCache = new File(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128));
                    if (extCache.exists())
                    {
                        Date date = new Date(extCache.lastModified());
                        try {
                            long time = lastModified(url);
                            if (time > date.getTime())
                            {
                                //since no longer current, delete
                                deleteFile(url);
                                return true;
                            }
                        } catch (Throwable e) {

                        }
                    }
                }
            }
            return false;
        }

        public void copyFile(File sourceFile, File destFile) throws IOException {
            if(!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                destination.transferFrom(source, 0, source.size());
            }
            finally {
                if(source != null) {
                    source.close();
                }
                if(destination != null) {
                    destination.close();
                }
            }
        }

        public void downloadImage(String url) {
            // A temp file (CRC64 of url + "tmp") marks a download in progress. If it exists,
            // another operation is fetching the same URL, and this one polls every 100 ms until
            // the file is gone, or until it has not been written to for a minute: a download cut
            // short by the end of the process leaves its temp file behind.
            String tempPath = createFilePathFromCrc64(StringUtils.Crc64Long(url+"tmp"), 128);
            File tempFile = new File(tempPath);
            if (tempFile.exists())
            {
                //wait until downloaded
                while(tempFile.exists() && System.currentTimeMillis() - tempFile.lastModified() < 60000)
                {
                    //wait
                    try {
                        Thread.sleep(100);
                    } catch (Throwable e)
                    {

                    }
                }
                //check if we can open the file yet
                String cachedPath = createFilePathFromCrc64(StringUtils.Crc64Long(url), 128);
                File cachedFile = new File(cachedPath);
                // The temp file can disappear because the other download failed and deleteFile
                // removed it. In that case the final file is absent and this operation downloads
                // the image itself.
                if (cachedFile.exists())
                {
                    //we can, done
                    openFile(url);
                    return;
                } else {
                    //cant read, lets restart download
                    tempFile = new File(tempPath);
                }
            }
            try {
                URL u;
                URLConnection conn;
                String urlToLoad = url;
                InputStream inputStream;
                // Redirects are followed by hand: each Location header becomes the next URL to
                // connect to. The loop repeats as long as responses carry a Location header.
                do {
                    // connect to the URL
                    u = new URL(urlToLoad);
                    conn = u.openConnection();
                    conn.setRequestProperty("Content-Language", "en-US");
                    conn.setRequestProperty("User-Agent", "Android/" + getContext()
                            .getPackageName());
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.connect();

                    // follow redirects manually
                    urlToLoad = conn.getHeaderField("location");
                } while (conn.getHeaderField("location") != null);
                // pull the input stream from the connection object
                inputStream = conn.getInputStream();

                // set up the input stream and output stream, setup a 1024 byte array
                final BufferedInputStream inputBufferedStream = new BufferedInputStream(inputStream);
                final FileOutputStream out = new FileOutputStream(tempPath);
                final BufferedOutputStream outStream = new BufferedOutputStream(out);
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputBufferedStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
                // close everything now that the file has been read
                outStream.close();
                inputBufferedStream.close();
                // The final cache path is written only after the whole body has reached the temp
                // file. Deleting the temp file afterwards releases any operation waiting in the loop above.
                copyFile(tempFile, new File(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128)));
                tempFile.delete();
                try {
                    File f = new File(tempPath);
                    f.delete();
                } catch (Throwable e) {

                }
                openFile(url);
            } catch (Throwable e) {
                // Any failure removes both the final and the temp file. Waiters are released, and
                // the next attempt starts without a partial file.
                deleteFile(url);
            }
        }
        public void openFile(String url) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Sample size 2 halves each dimension and keeps a quarter of the pixels. All three
            // densities are the screen dpi, so decoding applies no density scaling.
            opts.inPurgeable = true;
            opts.inSampleSize = sampleSize;
            opts.inDensity = getResources().getDisplayMetrics().densityDpi;
            opts.inScreenDensity = getResources().getDisplayMetrics().densityDpi;
            opts.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeFile(createFilePathFromCrc64(StringUtils
                    .Crc64Long(url), 128), opts);
            internalDrawable = bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
            if (internalDrawable == null) {
                //invalid jpeg, delete it and try to download it again
                deleteFile(url);
            }
        }

        public void deleteFile(String url) {
            try {
                //delete both the non tmp and the tmp file
                File f = new File(createFilePathFromCrc64(StringUtils.Crc64Long(url), 128));
                f.delete();
                File f2 = new File(createFilePathFromCrc64(StringUtils.Crc64Long(url+"tmp"), 128));
                f2.delete();
            } catch (Throwable e) {

            }
        }

        public void getImage() {
            if (url == null)
            {
                for (int i = 0; i < photos.size(); i++) {
                    String url = photos.get(i);
                    try {
                        openFile(url);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // As in doDownloads, the first photo that decodes wins and gives this.url.
                    if (internalDrawable != null) {
                        this.url = url;
                        break;
                    }
                }
            } else {
                try {
                    openFile(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        public void doDownloads() {
            if (url == null)
            {
                for (int i = 0; i < photos.size(); i++) {
                    String url = photos.get(i);
                    downloadImage(url);
                    // In list mode, the first photo that decodes wins. Recording it in this.url
                    // gives the cache key and the photoList check the URL that was actually
                    // loaded.
                    if (internalDrawable != null) {
                        this.url = url;
                        break;
                    }
                }
            } else {
                downloadImage(url);
            }
        }

        public void run() {
            // check records whether the image came from disk. Only disk-served images are checked
            // against the server for a newer version.
            boolean check = checkIfDownloaded();
            if (check) {
                getImage();
            } else {
                doDownloads();
            }
            // The cache key is the URL followed by the sample size digits. For example, sample
            // size 2 appends "2", which matches the lookups in setURL and setURLs. Only the
            // current operation hands its image to the view.
            if (imageopt == this)
                drawable = internalDrawable;
            DrawableCache.getSharedInstance().addDrawable(url + sampleSize, internalDrawable);
            try {
                if (photos == null)
                {
                    if (url.equalsIgnoreCase(ZagatURLImageView.this.url)) {
                        checkAndSet();
                        // A result served from disk is displayed first. Only then is the server
                        // asked whether a newer version exists, and if so the stale file is
                        // deleted and downloaded again.
                        if (check) {
                            if (checkForNewVersion()) {
                                doDownloads();
                                setNewVersion(url.equalsIgnoreCase(ZagatURLImageView.this.url));
                            }
                        }
                    }
                }
                else {
                    // photoList is the list from the latest setURLs call. A result whose url is
                    // not in it belongs to an older list and is not shown.
                    if (photoList.contains(url)) {
                        checkAndSet();
                        if (check) {
                            if (checkForNewVersion()) {
                                doDownloads();
                                setNewVersion(photoList.contains(url));
                            }
                        }
                    }
                }
            } catch (Throwable e)
            {
                imageFailed();
            }
        }

        /**
         * Caches the newer image downloaded over a stale disk file, and shows it while the view
         * still wants this URL and no newer request has started.
         */
        public void setNewVersion(boolean wanted) {
            DrawableCache.getSharedInstance().addDrawable(url + sampleSize, internalDrawable);
            if (internalDrawable != null && wanted && imageopt == null) {
                drawable = internalDrawable;
                mHandler.post(new SetImageOperation(type));
            }
        }

        public void checkAndSet() {
            if (drawable != null) {
                if (imageopt != null) {
                    // Only the operation that is still current may post its image. A superseded
                    // operation reports failure instead, so a late result never overwrites a newer
                    // request.
                    if (imageopt == this) {
                        mHandler.post(new SetImageOperation(type));
                        imageopt = null;
                    } else {
                        imageFailed();
                    }
                } else {
                    imageFailed();
                }
            } else {
                imageFailed();
            }
        }

        public void imageFailed() {
            if (!doBackoff()) {
                // A superseded operation posts nothing, so listeners only hear about the request
                // that is current.
                if (imageopt == this) {
                    mHandler.post(new SetImageFailedOperation());
                    imageopt = null;
                }
            }
        }

        public boolean doBackoff() {
            if (NetworkUtils.haveNetworkConnection(getContext()))
            {
                if (drawable == null) {
                    if (imageopt == this) {
                        failedRequests++;
                        // failedRequests is static, so failures from every instance add to the
                        // same count. First failure: 1000 * 2^1 = 2000 ms base, so the jittered
                        // delay falls between 1000 and 3000 ms. With MAX_RETRIES at 2, only that
                        // first failure is retried. A second failure returns false and reports the
                        // error.
                        int currentIntervalMillis = (int)(1000 * Math.pow(2, failedRequests));
                        int delay = getRandomValueFromInterval(0.5, Math.random(), currentIntervalMillis);
                        if (failedRequests < MAX_RETRIES && imageopt == this) {
                            mHandler.postDelayed(new Runnable() {

                                public void run() {
                                    // The retry only runs if this operation is still the current
                                    // one when the delay fires. A newer setURL, or stopLoading,
                                    // replaces or clears imageopt, and the retry is then dropped.
                                    // The retry always targets the view's single url field, not a
                                    // photo list.
                                    if (imageopt == GetImageOperation.this) {
                                        imageopt = new GetImageOperation(ZagatURLImageView.this.url, type, imageType, sampleSize);
                                        WorkQueue.getInstance().execute(imageopt);
                                    }
                                }
                            }, delay);
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    }

}
