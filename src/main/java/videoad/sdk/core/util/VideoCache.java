/*
 * Process-wide singleton map from video URL to local file path. Entries come only from this
 * package's put, and preload drops any entry whose file is gone.
 */
package videoad.sdk.core.util;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已下载视频的本地路径（按视频地址）。Downloader 下载完成时记录；preload 在加载前核对，
 * 去掉文件已不在的记录。
 */
public class VideoCache {
    private static final VideoCache instance = new VideoCache();
    private final Map<String, String> paths = new ConcurrentHashMap<String, String>();

    private VideoCache() {
    }

    public static VideoCache getInstance() {
        return instance;
    }

    /**
     * Package-private, so only code in this package, such as Downloader, adds entries. A repeated
     * URL replaces the earlier path.
     */
    void put(String url, String path) {
        paths.put(url, path);
    }

    public void preload() {
        // Removing through the values iterator drops the whole map entry. The ConcurrentHashMap
        // iterator does not fail if puts happen during the sweep.
        Iterator<String> it = paths.values().iterator();
        while (it.hasNext()) {
            if (!new File(it.next()).isFile()) {
                it.remove();
            }
        }
    }
}
