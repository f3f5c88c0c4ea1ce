/*
 * Downloads one URL over HTTP into a temporary file next to the destination and renames it on
 * completion, driving a state machine of IDLE, DOWNLOADING, PAUSED, FINISHED, FAILED and RELEASE.
 * transitionTo dispatches on the current state to a per-state method. That method either runs the
 * blocking download in startHttpDownload, sets the state field, or releases the task and deletes
 * its files. The download loop checks the volatile state before every read, so another thread that
 * sets PAUSED, IDLE or RELEASE stops it. The exposed fields are serialized, so reconcileState can
 * check saved progress against the files on disk and a resumed start can send an HTTP Range
 * request.
 */
package cn.dallevan.base.download;

import android.webkit.URLUtil;

import cn.dallevan.base.download.exception.DownloadException;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.okhttp3.OkHttpClient;
import cn.dallevan.base.okhttp3.Request;
import cn.dallevan.base.okhttp3.Response;
import cn.dallevan.base.okhttp3.ResponseBody;
import cn.dallevan.base.okio.BufferedSink;
import cn.dallevan.base.okio.BufferedSource;
import cn.dallevan.base.okio.Okio;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.MathUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask {
    
    private static final String LOG_TAG = "download";
    
    /**
     * Upper bound on the bytes requested per read from the response source; each chunk is emitted
     * to the file right away.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Partial data lives at destFilePath plus this suffix, and only a completed download is
     * renamed to destFilePath.
     */
    private static final String TEMP_SUFFIX = ".tmp";  // 临时文件后缀
    
    /**
     * The values are distinct bits, but a task holds one state at a time; fromInt and toString map
     * them back by value.
     */
    public enum State {
        IDLE(0),
        DOWNLOADING(1),
        PAUSED(1 << 1),
        FINISHED(1 << 2),
        FAILED(1 << 3),
        RELEASE(1 << 4);

        private final int mValue;

        private State(int val) {
            this.mValue = val;
        }

        public int getInt() {
            return mValue;
        }

        /**
         * Unknown values fall back to IDLE after the debug check.
         */
        public static State fromInt(int val) {
            switch (val) {
                case 0: return IDLE;
                case 1: return DOWNLOADING;
                case 1 << 1: return PAUSED;
                case 1 << 2: return FINISHED;
                case 1 << 3: return FAILED;
                case 1 << 4: return RELEASE;
                default:
                    Check.d(false, "Invalid State:" + val);
                    return IDLE;
            }
        }

        @Override
        public String toString() {
            switch (mValue) {
                case 0:  return "IDLE";
                case 1:  return "DOWNLOADING";
                case 1 << 1: return "PAUSED";
                case 1 << 2: return "FINISHED";
                case 1 << 3: return "FAILED";
                case 1 << 4: return "RELEASE";
                default: return "";
            }
        }
    }
    
    // -----------------------[需要持久化的变量, 慎重修改名称以确保兼容]-----------------------
    @Expose @SerializedName("id")
    private int taskId;
    @Expose @SerializedName("url")
    private String url;
    @Expose @SerializedName("content_length")
    private long contentLength;  // 文件长度
    @Expose @SerializedName("current_size")
    private long currentSize;  // 当前下载大小
    /**
     * Volatile, so a state set from another thread is seen by the read loop in startHttpDownload.
     */
    @Expose @SerializedName("state")
    private volatile State state = State.IDLE;  // 下载器状态机
    /**
     * Folder that resolveFileName combines with the guessed file name.
     */
    @Expose @SerializedName("dest_path")
    private FilePath destPath;
    /**
     * Stays null until resolveFileName runs on the first successful response, unless it was set
     * beforehand.
     */
    @Expose @SerializedName("dest_file_path")
    private FilePath destFilePath;  // 下载文件路径
    // -----------------------[需要持久化的变量, 慎重修改名称以确保兼容]-----------------------
    
    private Request request;  // 网络请求对象
    /**
     * A copy-on-write list lets notifications iterate while another thread adds or removes
     * callbacks; release clears it after its final notification.
     */
    private CopyOnWriteArrayList<DownloadCallback> callbacks = new CopyOnWriteArrayList<DownloadCallback>();
    
    void setId(int id) {
        this.taskId = id;
    }
    
    public int getId() {
        return taskId;
    }
    
    void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public State getState() {
        return state;
    }

    public FilePath getDestFilePath() {
        return destFilePath;
    }

    /**
     * Duplicates are ignored, so each callback is notified once per event.
     */
    void addCallback(DownloadCallback callback) {
        if(!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
    
    public void removeCallback(DownloadCallback callback) {
        callbacks.remove(callback);
    }
    
    void setDestPath(FilePath destPath) {
        this.destPath = destPath;
    }
    
    void setDestFilePath(FilePath destFilePath) {
        this.destFilePath = destFilePath;
    }
    
    /**
     * 校验已完成的文件, 确保文件定存在且大小符合预期, 校验失败表明已发生错误, 将重新开始下载.
     */
    private boolean verifyFinishedFile() {
        
        // Only an exact length match counts as complete; a file of any other size is deleted.
        // Example: with contentLength 1000, a 999-byte file returns false and is removed.
        File file = new File(destFilePath.toString());
        if(file.exists()) {
            if(file.length() == contentLength) {
                // Also sets currentSize to the full length, so progress reads as complete.
                currentSize = contentLength = file.length();
                return true;
            }

            file.delete();  // 文件不完整,直接删除
        }
        
        return false;
    }
    
    /**
     * 校验临时文件
     */
    private boolean validateTempFile() {
        // Accepts the temp file when its length equals currentSize. When MathUtil.isBoundIn
        // accepts the length against currentSize and contentLength, currentSize is moved to the
        // file length, so the next request resumes from the bytes actually on disk.
        File file = new File(destFilePath.toString() + TEMP_SUFFIX);
        if(file.exists()) {
            long fileLength = file.length();
            
            if(fileLength == currentSize) {  // 文件大小等于预期大小
                return true;
            }
            else if(MathUtil.isBoundIn(currentSize, fileLength, contentLength)) {  // 文件存在且大小介于当前大小与总大小区间
                currentSize = fileLength;
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 重新校验状态机
     */
    void reconcileState() {
        // With a known destFilePath, IDLE and RELEASE are left as they are, and other states are
        // kept only if the files on disk support them; without a destFilePath every state is reset
        // to IDLE.
        if(destFilePath != null) {
            switch(state) {
                case FINISHED:
                    if(verifyFinishedFile()) {  // 文件完整，校验通过
                        return;
                    }
                    break;
                // A saved DOWNLOADING state is handled like PAUSED or FAILED, since only the temp
                // file shows how far the download got.
                case DOWNLOADING:
                case PAUSED:
                case FAILED:
                    if(validateTempFile()) {  // 临时文件合法
                        return;
                    }
                    break;
                default:
                    return;  // 其他状态可以忽略
            }
        }
        
        // 不合法或没下载过, 需要重新下载
        contentLength = 0;
        // Both counters are zeroed, which also stops startHttpDownload from sending a Range
        // header.
        currentSize = 0;
        state = State.IDLE;
    }
    
    /**
     * Runs on the caller's thread, and a transition to DOWNLOADING blocks until the download ends.
     * RELEASE as the current state matches no case, so any request made from it is ignored without
     * an exception.
     */
    void transitionTo(State newState) throws DownloadException {
        switch(state) {
            case FINISHED:
                transitionFromFinished(newState);
                break;
            case DOWNLOADING:
                transitionFromDownloading(newState);
                break;
            case PAUSED:
                transitionFromPaused(newState);
                break;
            case FAILED:
                transitionFromFailed(newState);
                break;
            case IDLE:
                transitionFromIdle(newState);
                break;
        }
    }
    
    /**
     * Finished状态时可接受以下跳转<br>
     * 1.change from finished to downloading<br>
     *  1.1 whether file exist.<br>
     *  1.1.1 file is exist but which size is not match.<br>
     * 2.change from finished to releasing.<br>
     * 
     * @param newState
     * @throws DownloadException
     */
    private void transitionFromFinished(State newState) throws DownloadException {
        switch(newState) {
            case DOWNLOADING:  // from FINISHED to DOWNLOADING
                // A verified file only notifies again, with FINISHED as the old state and no
                // network request.
                if(verifyFinishedFile()) {  // 文件验证通过,直接通知状态改变
                    notifyStateChanged(state);
                }
                else {  // 文件验证失败,先跳到IDLE状态
                    // Set to IDLE first so that startHttpDownload reports IDLE as the old state.
                    state = State.IDLE;
                    transitionFromIdle(State.DOWNLOADING);
                }
                break;
            case RELEASE:
                LogHelper.d(LOG_TAG, "ID:"+taskId+",FINISHED -> RELEASE:" + url);
                release(State.FINISHED);
                break;
            default:
                throw new DownloadException("Cannot switch state from FINISHED to " + newState.toString());
        }
    }
    
    /**
     * Idle状态时可接受以下跳转<br>
     * 1.change from idle to releasing.<br>
     * 2.change from idle to downloading.<br>
     * 
     * @param newState
     * @throws DownloadException
     */
    private void transitionFromIdle(State newState) throws DownloadException {
        switch(newState) {
            case DOWNLOADING:  // from IDLE to DOWNLOADING
                LogHelper.d(LOG_TAG, "ID:"+taskId+",IDLE -> DOWNLOADING:" + url);
                startHttpDownload();
                break;
            case RELEASE:
                release(State.IDLE);
                break;
            default:
                throw new DownloadException("ID:"+taskId+",Cannot switch state from IDLE to " + newState.toString());
        }
    }
    
    /**
     * Paused状态时可接受以下跳转<br>
     * 1.change from paused to releasing.<br>
     * 2.change from paused to downloading.<br>
     * 
     * @param newState
     * @throws DownloadException
     */
    private void transitionFromPaused(State newState) throws DownloadException {
        switch(newState) {
            case DOWNLOADING:
                LogHelper.d(LOG_TAG, "ID:"+taskId+",PAUSED -> DOWNLOADING:" + url);
                startHttpDownload();
                break;
            case RELEASE:
                release(State.PAUSED);
                break;
            default:
                throw new DownloadException("ID:"+taskId+",Cannot switch state from PAUSED to " + newState.toString());
        }
    }
    
    /**
     * Downloading状态时可接受以下跳转<br>
     * 1.change from downloading to releasing.<br>
     * 2.change from downloading to paused.<br>
     * 3.change from downloading to idle.<br>
     * 4.change from downloading to downloading.<br>
     * 
     * @param newState
     * @throws DownloadException
     */
    private void transitionFromDownloading(State newState) throws DownloadException {
        switch(newState) {
            case DOWNLOADING:
                // request is non-null only while startHttpDownload runs, so this starts a download
                // for a task already in DOWNLOADING with no request in flight.
                if(request == null) {  // 避免重复启动下载
                    LogHelper.d(LOG_TAG, "ID:"+taskId+",Fire http download:" + url);
                    startHttpDownload();
                }
                else {
                    throw new DownloadException("ID:"+taskId+",Do not fire http download more than once.");
                }
                break;
            case PAUSED:
                // Only the field changes; the running loop sees it before its next read and stops,
                // and startHttpDownload then notifies with DOWNLOADING as the old state.
                state = State.PAUSED;
                LogHelper.d(LOG_TAG, "ID:"+taskId+",DOWNLOADING -> PAUSED:" + url);
                break;
            case IDLE:
                LogHelper.d(LOG_TAG, "ID:"+taskId+",DOWNLOADING -> IDLE:" + url);
                state = State.IDLE;
                break;
            case RELEASE:
                // Only the field is set here; the running download sees RELEASE, leaves its loop
                // and calls release itself.
                state = State.RELEASE;
                break;
            default:
                throw new DownloadException("ID:"+taskId+",Cannot switch state from PAUSED to " + newState.toString());
        }
    }
    
    /**
     * Failed状态时可接受以下跳转<br>
     * 1.change from failed to releasing.<br>
     * 2.change from failed to downloading.<br>
     * 
     * @param newState
     * @throws DownloadException
     */
    private void transitionFromFailed(State newState) throws DownloadException {
        switch(newState) {
            case RELEASE:
                release(state);
                break;
            case DOWNLOADING:
                if(request == null) {
                    LogHelper.d(LOG_TAG, "ID:"+taskId+",Fire http download:" + url);
                    startHttpDownload();
                }
                else {
                    throw new DownloadException("ID:"+taskId+",Do not fire http download more than once.");
                }
                break;
            default:
                throw new DownloadException("ID:"+taskId+",Cannot switch state from FAILED to " + newState.toString());
        }
    }
    
    /**
     * Marks the task RELEASE, deletes the finished file and its temp file, notifies callbacks with
     * the given old state, and then drops every callback so no later event reaches them.
     */
    private void release(State oldState) {
        LogHelper.d(LOG_TAG, "ID:"+taskId+","+state.toString()+" -> RELEASE:" + url);
        
        state = State.RELEASE;
        
        if (destFilePath != null) {
            FileUtil.deleteIfExist(destFilePath);
            FileUtil.deleteIfExist(destFilePath.toString() + TEMP_SUFFIX);  // 删除临时文件.
        }
        notifyStateChanged(oldState);  // 通知状态变更.
        
        callbacks.clear();
    }
    
    /**
     * Keeps a destFilePath that is already set; otherwise it guesses a name from the URL and
     * response headers and falls back to the task id when the guess is empty. Example: task 7 with
     * an empty guess saves to destPath/7.
     */
    private void resolveFileName(String contentDisposition, String contentType) {
        if(destFilePath != null) {
            return;
        }
        
        String fileName = URLUtil.guessFileName(url, contentDisposition, contentType);  // 获取文件名
        if (StringUtil.isEmpty(fileName)) {  // 获取文件名失败时使用任务id
            fileName = "" + taskId;
        }
        
        destFilePath = new FilePath(destPath).appendPath(fileName);
    }
    
    /**
     * 启动网络请求, 若下载的进度大于已经下载的进度, 则继续之前的进度.
     */
    private void startHttpDownload() {
        
        BufferedSource source = null;
        ResponseBody body = null;
        BufferedSink sink = null;
        
        try {
            // Debug check that no request is in flight; the DOWNLOADING and FAILED transitions
            // test the same condition before calling here.
            Check.d(request == null);
            
            // 进入downloading状态会开启网络请求，因此先进行状态变化者通知
            State oldState = state;
            // DOWNLOADING is set and announced before the blocking call, so callbacks hear of it
            // even if the request then fails.
            state = State.DOWNLOADING;
            notifyStateChanged(oldState);
            
            OkHttpClient client = new OkHttpClient();
            client.followRedirects();
            
            Request.Builder builder = new Request.Builder().url(url);
            // Resuming needs both a known total and partial progress. Example: currentSize 400
            // sends "RANGE: bytes=400-", which asks for byte 400 to the end.
            if(contentLength > 0 && currentSize > 0) {  // 设置http请求header,支持断点续传
                builder.addHeader("RANGE", "bytes="+currentSize+"-");
            }
            
            request = builder.build();
            
            Response response = client.newCall(request).execute();
            body = response.body();
            // Checked before any file is touched, so an error body never reaches the temp file;
            // the exception falls to the catch below and the task becomes FAILED.
            if(!response.isSuccessful()) {  // 错误页不保存为文件
                throw new DownloadException("ID:"+taskId+",HTTP " + response.code() + ":" + url);
            }
            
            resolveFileName(response.header("Content-Disposition"), response.header("Content-Type"));
            
            // A false result from FileUtil.ensureFolder ends the download as FAILED through the
            // exception.
            if(!FileUtil.ensureFolder(destFilePath.getParentPath())) {
                throw new FileNotFoundException(destFilePath.getParentPath() + " doesn't exist.");
            }
            
            long currentProgress = 0;
            // Only the first response sets the total; a partial 206 body covers just the remaining
            // bytes, so a known contentLength is kept.
            if(contentLength == 0) {
                contentLength = body.contentLength();
            }
            // OkHttp reports -1 for an unknown length; a progress of -1 tells callbacks that no
            // percentage can be computed.
            if(contentLength < 1) {
                notifyProgress(-1);  // 渠道未能获取文件长度
            }
            
            File destFile = new File(destFilePath.toString() + TEMP_SUFFIX);  // 写入临时文件
            // Starts over when there is no progress, or when the server answered with anything
            // other than 206 Partial Content. currentSize drops to 0 and the old temp file is
            // deleted, so the appending sink writes from the start. Example: currentSize 400 with
            // a 200 reply restarts at 0.
            if(currentSize > 0 && response.code() != 206 || currentSize == 0 ) {  // 服务器不支持断点续传
                currentSize = 0;
                destFile.delete();
            }
            
            // The appending sink continues after the bytes already in the temp file, which match
            // currentSize after the checks above.
            sink = Okio.buffer(Okio.appendingSink(destFile));
            
            long read = 0;
            source = body.source();
            
            // The state is checked before each read, so a change from another thread stops the
            // loop before the next chunk; a read of -1 means the body has ended.
            while(state == State.DOWNLOADING && (read = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                // emit writes the buffered bytes to the file on every chunk, so the temp file
                // length keeps pace with currentSize for a later resume.
                sink.emit();
                
                currentSize += read;
                
                // With an unknown length (-1) there is no percentage; the loop only keeps counting
                // bytes.
                if(contentLength < 0) {  // 渠道未能获取文件长度
                    continue;
                }
                
                // A percentage is reported only when its integer value rises. Example: 2048 of
                // 8192 bytes gives 25, and further reads that still give 25 send nothing.
                long progress = 100*currentSize/contentLength;
                if(progress > currentProgress) {
                    currentProgress = progress;
                    notifyProgress((int) currentProgress);
                }
            }
            
            // Reached only when the body ended while the task was still DOWNLOADING; a stop from
            // another thread skips this step and leaves the temp file in place.
            if(state == State.DOWNLOADING) {
                state = State.FINISHED;
                LogHelper.d(LOG_TAG, "ID:"+taskId+",DOWNLOADING -> FINISHED:" + this.url);
                
                // Any old file at the destination is removed first so that the temp file can take
                // its place.
                FileUtil.deleteIfExist(destFilePath);
                destFile.renameTo(new File(destFilePath.toString()));
                LogHelper.d(LOG_TAG, "ID:"+taskId+",Rename file name to " + destFilePath);
                
                if(contentLength > 0) {  // whether content-length is available
                    Check.d(currentSize == contentLength);
                }
                
                // The received byte count becomes the recorded length, which also covers a length
                // that was unknown.
                contentLength = currentSize;
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
            
            // A release requested during the download keeps RELEASE, so the cleanup below still
            // runs.
            if(state != State.RELEASE) {
                state = State.FAILED;
                LogHelper.w(LOG_TAG, "ID:"+taskId+",DOWNLOADING -> FAILED:" + this.url);
            }
        }
        finally {
            StreamUtil.close(body);
            
            StreamUtil.close(sink);
            
            // Cleared in every outcome, so a later DOWNLOADING or FAILED transition can start a
            // new request.
            request = null;
        }
        
        // The closing notification always gives DOWNLOADING as the old state, whether the task
        // ended FINISHED, FAILED, PAUSED or IDLE.
        if(state != State.RELEASE) {
            notifyStateChanged(State.DOWNLOADING);
        }
        else {
            release(State.DOWNLOADING);
        }
        
    }
    
    private void notifyStateChanged(State oldState) {
        Iterator iter = callbacks.iterator();
        while (iter.hasNext()) {
            DownloadCallback callback = (DownloadCallback) iter.next();
            callback.onStateChanged(this, oldState);
        }
    }
    
    private void notifyProgress(int progress) {
        Iterator iter = callbacks.iterator();
        while (iter.hasNext()) {
            DownloadCallback callback = (DownloadCallback) iter.next();
            callback.onProgress(progress);
        }
    }
    
}
