/*
 * Downloads GIF media (mp4 files, GIFs and thumbnails) into folders on external storage, and
 * reuses copies already in the cache or favorites folders where it can. Every job runs on one
 * shared thread pool whose work queue is a priority queue, so each job is wrapped in a
 * DownloadTask that carries its priority and, for startDownload, its item and latch. startDownload
 * rejects duplicates using the item's loading flag and a synchronized list of active items. Its
 * worker reads the whole file into memory, writes it, sets the item's progress and hidden flags,
 * and then either counts down the caller's latch or queues a retry. Helpers build folder paths and
 * file names, and cleanOrphans deletes files that no list still refers to.
 */
package com.zalvarex.ohmygif.storage;

import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.RankedGifList;
import com.zalvarex.ohmygif.TrendingList;
import com.zalvarex.stats.StatsManager;
import com.zalvarex.common.media.MediaScanner;
import com.zalvarex.common.net.FileDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class MediaCache {

    /**
     * Work queue shared with the executor and ordered by PriorityComparator. A
     * PriorityBlockingQueue is unbounded, so 210 is only its starting capacity, and the executor
     * never adds threads beyond its core size.
     */
    static PriorityBlockingQueue<Runnable> downloadQueue;
    private static ThreadPoolExecutor executor;
    /**
     * Items whose priority-0 job is queued or running. It is read and changed only through the
     * three synchronized helpers below, which lock on the class.
     */
    private static ArrayList<GifItem> activeDownloads = new ArrayList<GifItem>();

    /**
     * indexOf compares with GifItem.equals, so an item that is equal to one already listed is not
     * added twice.
     */
    private static synchronized void addActive(GifItem item) {
        if (activeDownloads.indexOf(item) == -1)
            activeDownloads.add(item);
    }

    private static synchronized void removeActive(GifItem item) {
        activeDownloads.remove(item);
    }

    private static synchronized boolean isActive(GifItem item) {
        return activeDownloads.indexOf(item) != -1;
    }

    static {
        downloadQueue = new PriorityBlockingQueue<Runnable>(210, new PriorityComparator());
        // Starts with 3 core threads. Because the queue never refuses a job, the maximum of 210
        // and the 15-second keep-alive for extra threads have no effect, and setPoolSize is what
        // changes concurrency.
        executor = new ThreadPoolExecutor(3, 210, 15, TimeUnit.SECONDS, downloadQueue,
                new DownloadThreadFactory());
        downloadCounter = 0;
    }

    static int downloadCounter = 0;
    /**
     * Results of the last updateStorageState call. isStorageWritable refreshes them on every call.
     */
    private static boolean externalReadable = false;
    private static boolean externalWritable = false;

    /**
     * Creates the cache, favorites and default folders and places a .nomedia marker in the cache
     * folder. The marker keeps the Android media scanner away from cached files. If creating the
     * marker fails, the error is printed and ignored. getDefaultDir currently equals getCacheDir,
     * so the block at the end is skipped.
     */
    public static void ensureDirs() {
        boolean nomediaRequired = false;
        //Ensure directories exist
        new File(getCacheDir()).mkdirs();
        File nomedia = new File(getCacheDir(), ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
                nomediaRequired = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        new File(getFavoritesDir()).mkdirs();
        nomedia = new File(getCacheDir(), ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
                nomediaRequired = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!getDefaultDir().equals(getCacheDir())) {
            new File(getDefaultDir()).mkdirs();
            nomedia = new File(getCacheDir(), ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                    nomediaRequired = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The path ends in a slash, and startDownload appends file names to it directly (newDir +
     * name), so the slash is required.
     */
    public static String getCacheDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + App.getAppContext().getApplicationInfo().packageName + "/cache/";
    }

    public static String getFavoritesDir() {
        // Favorites sits inside the cache folder, so cleanOrphans sees it in the cache listing and
        // skips it as a directory.
        return getCacheDir() + "Favorites/";
    }

    public static String getDefaultDir() {
        return getCacheDir();
    }

    /**
     * Produces minimum-priority threads named "Download Worker 1", "Download Worker 2" and so on,
     * in order of creation.
     */
    private static class DownloadThreadFactory implements ThreadFactory {
        private int threadCounter;
        public DownloadThreadFactory() {
            threadCounter = 0;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setName("Download Worker " + (++threadCounter));
            return thread;
        }
    }

    public static String getOhMyGifDir() {
        // Public folder at the external storage root. startDownload compares its directory
        // argument against this to decide whether a file goes to the user's download path.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/OhMyGif/";
    }

    /**
     * Only removes jobs that are still waiting in the queue. Jobs already running finish normally.
     */
    public static void cancelAll() {
        //Remove items from download queue
        ArrayList<Runnable> jobFiles = new ArrayList<Runnable>();
        executor.getQueue().drainTo(jobFiles);
        for (Runnable job : jobFiles) {
            // The cast holds because every execute call in this class wraps its job in a
            // DownloadTask.
            DownloadTask task = (DownloadTask) job;
            removeActive(task.getItem());
            // Counting down the latch of a dropped job means a caller waiting on it is not left
            // blocked.
            if (task.getLatch() != null)
                task.getLatch().countDown();
        }
        OfflineGifList.getInstance().setRefreshing(false);
    }

    public static void setPoolSize(int poolSize) {
        executor.setCorePoolSize(poolSize);
    }

    public static boolean isMp4Url(String url) {
        // Matching is case-sensitive. For example, ".../a.mp4" gives true, while ".../a.MP4" and
        // ".../a.gif" give false.
        return url != null && hasMp4Extension(url) && url.split("/").length >= 1;
    }

    /**
     * Saves the thumbnail as "<name without extension>_mini" in the given directory, so
     * ".../abc.jpg" becomes "abc_mini". A non-empty existing file skips the job, and download
     * errors are swallowed.
     */
    public static void prefetchToDir(final GifItem item, String directory) {
        final File target = new File(directory, miniNameOf(item.getThumbnailName(), true));
        if (target.exists() && target.length() > 0) return;
        Runnable downloadAction = new Runnable() {
            public void run() {
                try {
                    FileDownloader.downloadFile(item.getThumbnailName(), target, true);
                } catch (IOException ignored) {
                }
            }
        };
        executor.execute(new DownloadTask(downloadAction, 2));
    }

    public static void downloadToGifDir(final GifItem item) {
        // The GIF keeps its extension and goes to the user's download path. Files of 100 bytes or
        // more count as already downloaded.
        final File target = new File(AppSettings.getInstance().getDownloadPath(), fileNameOf(item.getGifName(), false));

        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        if (target.exists() && target.length() >= 100) return;

        Runnable downloadAction = new Runnable() {
            public void run() {
                try {
                    Log.d("CacheFiles", "Downloading");
                    FileDownloader.downloadFile(item.getGifName(), target, true);
                    // Counts the download in stat 900 only when downloadFile returned without
                    // throwing.
                    StatsManager.getInstance().updateStat(900, 1, true, true, false);
                    Log.d("CacheFiles", "Downloaded");
                } catch (IOException ignored) {
                    //Nothing, do not spam
                }
            }
        };
        executor.execute(new DownloadTask(downloadAction, 2));
    }

    /**
     * Makes sure the item's mp4 exists in the download path, keeping its extension. Any existing
     * file, even an empty one, stops here.
     */
    public static void ensureLocal(final GifItem item) {
        final File target = new File(AppSettings.getInstance().getDownloadPath(), fileNameOf(item.getFileName(), false));
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        if (target.exists()) return;
        String cachedPath = findCachedFile(item.getFileName());
        // A cached copy is copied synchronously on the caller's thread. Only a cache miss queues a
        // network download.
        if (cachedPath != null) {
            copyFile(cachedPath, target.getPath());
        } else {
            Runnable downloadAction = new Runnable() {
                public void run() {
                    try {
                        FileDownloader.downloadFile(item.getFileName(), target, true);
                        StatsManager.getInstance().updateStat(900, 1, true, true, false);
                    } catch (IOException ignored) {
                    }
                }
            };
            executor.execute(new DownloadTask(downloadAction, 2));
        }
    }

    /**
     * Queues a download of item's mp4 into a folder chosen from directory. attempt is the number
     * of retries left. latch, if given, is counted down once when this request and its retries are
     * finished, including early rejections.
     */
    public static void startDownload(final GifItem item, final String directory, final CountDownLatch latch, final int priority, final int attempt) {
        //Avoid duplicates
        if (item.getLoading()) {
            if (latch != null)
                latch.countDown();
            return;
        }
        // A priority-0 job for this item is already queued or running.
        if (isActive(item)) {
            if (latch != null)
                latch.countDown();
            return;
        }
        //mp4s only
        if (!isMp4Url(item.getFileName()) || !isStorageWritable()) {
            if (latch != null)
                latch.countDown();
            return;
        }


        Runnable downloadAction = new Runnable() {

            public void run() {
                int downloadOrder = downloadCounter;
                downloadCounter++;
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

                // Checking and setting loading under the item's lock means that when two workers
                // pick up the same item, only one downloads. The other releases its latch and
                // broadcasts.
                synchronized (item) {
                    if (item.getLoading()) {
                        if (latch != null)
                            latch.countDown();
                        App.getAppContext().sendBroadcast(new Intent("com.zalvarex.ohmygif.downloadfinished"));
                        return;
                    }
                    // reported is cleared here, so a later setReported(true) during this download
                    // can cancel it (see the progress loop).
                    item.setReported(false);
                    item.setLoading(true);
                }
                // The OhMyGif folder maps to the user's download path, the favorites folder is
                // used as given, and any other directory maps to the cache folder.
                String newDir = directory;
                if (newDir.equals(getOhMyGifDir())) {
                    newDir = AppSettings.getInstance().getDownloadPath();
                } else if (newDir.equals(getFavoritesDir())) {
                    // Favorites are stored in the requested directory itself
                } else {
                    newDir = getCacheDir();
                }

                //Download mp4
                String name = fileNameOf(item.getFileName(), directory.startsWith(getOhMyGifDir()) ? false : true);
                double startTime = System.currentTimeMillis();
                boolean retry = false;
                try {
                    new File(newDir).mkdirs();
                    File target = new File(newDir + name);
                    // A non-empty file already there counts as done. The finally block still
                    // releases the latch.
                    if (target.exists() && target.length() != 0) {
                        item.setHidden(true);
                    } else {
                        // A zero-length leftover from an earlier failed write is removed before
                        // refilling.
                        if (target.exists()) target.delete();
                        String cachedPath = findCachedFile(item.getFileName());
                        if (cachedPath == null) {
                            //Actual downloading
                            URL url = new URL(item.getFileName());
                            item.setProgress(0);

                            URLConnection ucon = url.openConnection();

                            //Define InputStreams to read from the URLConnection.
                            InputStream is = ucon.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is, 8192);

                            //Read bytes to the Buffer until there is nothing more to read(-1).
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            int current = 0;
                            int con = ucon.getContentLength();
                            Log.d("CacheFiles", "is=" + is.available() + " bis=" + bis.available() + " con=" + con);
                            while ((current = bis.read()) != -1) {
                                baf.append((byte) current);
                                int total = baf.length();
                                // Progress is reported only after the first 10 KiB and only when
                                // the server sent a length. For example, 20480 of 204800 bytes
                                // gives 10. The long multiplication keeps total*100 from
                                // overflowing int on large files.
                                if ((total > 10 * 1024) && con > 0) {
                                    int prog = (int) (total * 100L / con);
                                    // A reported item still under 50% aborts. The exception is
                                    // caught below, which clears hidden, and nothing is written.
                                    if (item.getReported() && prog < 50) {
                                        throw new Exception("Download cancelled");
                                    }
                                    item.setProgress((int) (total * 100L / con));
                                }

                            }
                            //Write the bytes read to the target file.
                            FileOutputStream fos = new FileOutputStream(target);

                            fos.write(baf.toByteArray());

                            bis.close();
                            fos.close();
                            is.close();

                            File fx = new File(newDir + name);
                            // The check repeats on disk because the write may have produced an
                            // empty file, for example when the response was empty.
                            if (fx.exists() && fx.length() != 0) {
                                item.setHidden(true);
                                item.setProgress(100);

                                // Only files saved for the user are handed to the media scanner
                                // and counted in stat 900.
                                if (directory.startsWith(getOhMyGifDir())) {
                                    new MediaScanner(App.getAppContext(), target);
                                    StatsManager.getInstance().updateStat(900, 1, true, true, false);
                                }
                                // Returning inside try still runs finally, which clears loading,
                                // removes the active mark and releases the latch.
                                return;
                            } else {
                                item.setHidden(false);
                                if (fx.exists()) fx.delete();
                                item.setProgress(0);
                                // An empty result with attempts left sets retry, and finally
                                // requeues instead of releasing the latch. On the last attempt the
                                // item is marked selected.
                                if (attempt > 0) {
                                    retry = true;
                                    return;
                                } else {
                                    item.setSelected(true);
                                    return;
                                }
                            }
                        } else {
                            // copyFile swallows its own errors, so the item is marked hidden even
                            // if the copy failed.
                            copyFile(cachedPath, newDir + name);
                            item.setHidden(true);

                        }
                    }

                } catch (Exception ignored) {
                    // Network, I/O and cancellation failures all end here, leaving the item not
                    // hidden.
                    item.setHidden(false);
                } finally {
                    // loading and the active mark must be cleared before the retry below.
                    // Otherwise startDownload's duplicate checks would reject the retry and never
                    // release the latch.
                    item.setLoading(false);
                    removeActive(item);

                    if (retry) {
                        startDownload(item, directory, latch, priority, attempt - 1);
                    } else if (latch != null) {
                        latch.countDown();
                        App.getAppContext().sendBroadcast(new Intent("com.zalvarex.ohmygif.downloadfinished"));
                    }
                }

            }

        };
        if (priority == 0) {
            // The item is marked before execute, so a second identical call made before the worker
            // starts is already rejected.
            addActive(item);
        }
        executor.execute(new DownloadTask(downloadAction, priority, item, latch));
    }

    /**
     * Copies in 1 KiB chunks. It does nothing when storage is not writable and prints any I/O
     * error.
     */
    private static void copyFile(String source, String dest) {
        if (!isStorageWritable()) return;
        File sourceFile = new File(source);
        File destinationFile = new File(dest);
        try {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destinationFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static boolean hasMp4Extension(String url) {
        return url != null && url.endsWith(".mp4");

    }

    /**
     * Returns the last path segment. With removeExt, everything from the last dot is cut, unless
     * the name starts with its only dot. For example, "h/a/b.c.mp4" gives "b.c", ".nomedia" stays
     * as it is, and null gives "".
     */
    public static String fileNameOf(String val, boolean removeExt) {
        if (val != null) {
            String[] parts = val.split("/");
            if (parts.length > 0) {
                String fn = parts[parts.length - 1];
                if (removeExt && fn.indexOf(".") > 0)
                    fn = fn.substring(0, fn.lastIndexOf("."));
                return fn;
            }
        }
        return "";
    }

    /**
     * Same as fileNameOf with "_mini" appended, so "x/abc.jpg" gives "abc_mini". A null value
     * gives "" with no suffix.
     */
    public static String miniNameOf(String val, boolean removeExt) {
        if (val != null) {

            String[] parts = val.split("/");
            if (parts.length > 0) {
                String fn = parts[parts.length - 1];
                if (removeExt && fn.indexOf(".") > 0)
                    fn = fn.substring(0, fn.lastIndexOf("."));
                return fn + "_mini";
            }
        }
        return "";
    }

    /**
     * Looks up the extensionless name in the cache, favorites and default folders, in that order,
     * and returns the first existing absolute path or null.
     */
    public static String findCachedFile(String url) {
        String fileName = fileNameOf(url, true);
        File tmpPath = new File(getCacheDir(), fileName);
        if (tmpPath.exists()) {
            return tmpPath.getAbsolutePath();
        }
        tmpPath = new File(getFavoritesDir(), fileName);
        if (tmpPath.exists()) {
            return tmpPath.getAbsolutePath();
        }
        tmpPath = new File(getDefaultDir(), fileName);
        if (tmpPath.exists()) {
            return tmpPath.getAbsolutePath();
        }
        return null;
    }

    /**
     * Deletes cache files whose names match no trending, offline or ranked item's extensionless
     * mp4 name, then does the same for favorites. Directories and .nomedia are always kept. Each
     * file is compared against every item.
     */
    public static void cleanOrphans() {
        if (!isStorageWritable()) return;
        Vector<GifItem> fullCache = new Vector<GifItem>();

        fullCache.addAll(TrendingList.getInstance().getItems());
        fullCache.addAll(OfflineGifList.getInstance().getItems());

        fullCache.addAll(RankedGifList.getInstance().getAllItems());

        int allResults = fullCache.size();
        //Build set of files
        String[] files = new File(getCacheDir()).list();
        // If the combined lists are empty, nothing is deleted, rather than everything.
        if ((files != null) && (allResults != 0)) {
            for (int i = 0; i < files.length; i++) {
                //Search for file in cache list
                Iterator<GifItem> it = fullCache.iterator();
                boolean filePresent = false;
                while (it.hasNext()) {
                    GifItem currentItem = it.next();
                    if (fileNameOf(currentItem.getFileName(), true).equals(files[i])) {
                        filePresent = true;
                        break;
                    }
                }
                if (!filePresent) {
                    File f = new File(getCacheDir(), files[i]);
                    if (!f.isDirectory()) {
                        if (!f.getName().endsWith(".nomedia"))
                            f.delete();
                    }
                }

            }
        }

        // Favorites keep both the mp4 file and the "_mini" thumbnail of every stored favorite.
        // With no favorites, the method returns without deleting anything.
        fullCache = new Vector<GifItem>(LocalDatabase.getInstance().getFavorites());

        allResults = fullCache.size();


        files = new File(getFavoritesDir()).list();
        if ((files == null) || (allResults == 0)) return;
        for (int i = 0; i < files.length; i++) {
            //Search for file in cache list
            Iterator<GifItem> it = fullCache.iterator();
            boolean filePresent = false;
            while (it.hasNext()) {
                GifItem currentItem = it.next();
                if (fileNameOf(currentItem.getFileName(), true).equals(files[i])
                        || miniNameOf(currentItem.getThumbnailName(), true).equals(files[i])) {
                    filePresent = true;
                    break;
                }
            }
            if (!filePresent) {
                File f = new File(getFavoritesDir(), files[i]);
                if (!f.isDirectory()) {
                    if (!f.getName().endsWith(".nomedia"))
                        f.delete();
                }
            }

        }

    }

    /**
     * MEDIA_MOUNTED means read and write, MEDIA_MOUNTED_READ_ONLY means read only, and every other
     * state means neither.
     */
    static private void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            externalWritable = false;
            externalReadable = false;
        }
    }

    static public boolean isStorageWritable() {
        updateStorageState();
        return externalWritable;
    }

    public static String getCachedPath(GifItem item) {
        File fileObj = new File(getFavoritesDir(), miniNameOf(item.getFileName(), true));
        if (fileObj.exists()) {
            return fileObj.getAbsolutePath();
        } else {
            return null;
        }
    }

}
