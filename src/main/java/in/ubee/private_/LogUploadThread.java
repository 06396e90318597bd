/*
 * Runs off the caller's thread and takes files one at a time in list order. A file that fails to
 * upload stays on disk, and the loop moves on to the next one. The S3 uploader is built once from
 * the manager's config in the constructor, so later config changes are not seen by this thread.
 * manager.resume runs in finally, so it happens even if a cast or an upload throws.
 */
package in.ubee.private_;

import android.util.Log;
import android.util.Pair;

import in.ubee.api.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Sends the closed crowd-sourcing log files to S3, retail by retail, under the key
 * <app id>/<profile id>/<retail id>/<log>/<file name> (the segments and the wifi log number their
 * files alike), deleting each file once it is stored. When done it lets the manager finish a stop
 * that waited for it.
 */
public class LogUploadThread extends Thread {
    private static final String TAG = LogHelper.tagFor(LogUploadThread.class);

    private final CrowdSourcingManager manager;
    private final String profileId;
    private final String appId;
    private final List fileLists;
    private final S3Uploader uploader;

    /**
     * @param fileLists Pairs of a retail id and the list of its files.
     */
    public LogUploadThread(CrowdSourcingManager manager, String profileId, String appId, List fileLists) {
        super("CrowdSourcing Upload");
        this.manager = manager;
        this.profileId = profileId;
        this.appId = appId;
        this.fileLists = fileLists;
        this.uploader = new S3Uploader(manager.getConfig().getS3Config());
    }

    @Override
    public void run() {
        try {
            for (Object item : fileLists) {
                Pair pair = (Pair) item;
                String retailId = (String) pair.first;
                for (Object f : (List) pair.second) {
                    File file = (File) f;
                    // The log segment is the name of the file's grandparent directory. For
                    // example, file /x/wifi/3/a.log for retail r gives the key
                    // appId/profileId/r/wifi/a.log.
                    String key = appId + "/" + profileId + "/" + retailId + "/" + file.getParentFile().getParentFile().getName()
                            + "/" + file.getName();
                    if (upload(file, key)) {
                        // The file is deleted only after uploadFile returns true, and the result
                        // of delete is not checked.
                        file.delete();
                    } else if (Config.geofenceDebug) {
                        Log.w(TAG, "Could not upload " + file.getName());
                    }
                }
            }
        } finally {
            manager.resume();
        }
    }

    /**
     * Any IOException, including failing to open the file, counts as a failed upload. The stream
     * is closed before the result is returned.
     */
    private boolean upload(File file, String key) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return uploader.uploadFile(in, file.length(), key);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
