/*
 * Holds download settings: a maxSize value that starts at 3 and must stay positive, an auto-resume
 * flag, a task file path and a destination folder path.
 */
package cn.dallevan.base.download;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.utils.Check;

public class DownloadConfig {

    /**
     * Starts at 3; setMaxSize keeps it at 1 or above.
     */
    private int maxSize = 3;
    private boolean autoResume;
    private LocalFile taskFilePath;
    private FilePath folderPath;
    
    public int getMaxSize() {
        return maxSize;
    }
    
    public void setMaxSize(int maxSize) {
        // Values below 1, such as 0 or negatives, are rejected after the debug check, and the
        // previous value is kept.
        if(maxSize < 1) {
            Check.d(false, "maxSize must > 0");
            return;
        }
        
        this.maxSize = maxSize;
    }
    
    public void setTaskFilePath(LocalFile taskFilePath) {
        this.taskFilePath = taskFilePath;
    }
    
    public LocalFile getTaskFilePath() {
        return taskFilePath;
    }
    
    public boolean isAutoResume() {
        return autoResume;
    }
    
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }
    
    public void setFolderPath(FilePath folderPath) {
        this.folderPath = folderPath;
    }
    
    public FilePath getFolderPath() {
        return folderPath;
    }
    
    @Override
    public String toString() {
        // Each entry ends with a newline, including the last one before the closing brace; null
        // paths print as "null".
        String ret = "{";
        ret += "MaxSize:" + maxSize + "\n";
        ret += "AutoResume:" + autoResume + "\n";
        ret += "TaskFilePath:" + taskFilePath + "\n";
        ret += "DestFolder:" + folderPath + "\n";
        ret += "}";

        return ret;
    }
    
}
