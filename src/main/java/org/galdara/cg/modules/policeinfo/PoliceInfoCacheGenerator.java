/*
 * Maps a cache key to a file path under the account's policeinfo folder on the SD card, named
 * after one segment of the key with its image extension removed.
 */
package org.galdara.cg.modules.policeinfo;

import java.io.File;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.xutils.util.core.LruDiskCache;

public class PoliceInfoCacheGenerator implements LruDiskCache.DiskCacheFileNameGenerator{
    
    File dir = null;
    
    @Override
    public String generate(String key) {
        String[] splitResult = key.split("/");
        // For keys starting with http the second-to-last segment is used, otherwise the last one:
        // "a/b/c.jpg" gives "c.jpg", stored as "c". An http key needs at least one '/'.
        int index = splitResult.length - 2;
        if (!key.startsWith("http")) {
        	index = splitResult.length - 1;
        }
        String fileName = splitResult[index];
        
        if (dir == null) {
            dir = new File(Contents.SDPATH + Constants.Account + "/policeinfo/");
        }
        // The folder is created on demand before the path is returned.
        if (!dir.exists()) 
            dir.mkdirs();
        
        if (fileName.endsWith(".jpg"))
            fileName = fileName.replace(".jpg", "");
        else if (fileName.endsWith(".png"))
            fileName = fileName.replace(".png", "");
        else if (fileName.endsWith(".bmp"))
            fileName = fileName.replace(".bmp", "");
        
        return Contents.SDPATH + Constants.Account + "/policeinfo/" + fileName;
    }

}
