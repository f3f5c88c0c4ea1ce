package cn.dallevan.base.download;

import cn.dallevan.base.download.DownloadTask.State;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.taskpool.UiTaskPool;
import cn.dallevan.base.taskpool.WorkerTaskPool;
import cn.dallevan.base.thread.timer.TaskScheduler;
import cn.dallevan.base.utils.Check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static cn.dallevan.base.download.DownloadTask.State.DOWNLOADING;
import static cn.dallevan.base.download.DownloadTask.State.IDLE;

/**
 * 文件下载管理器
 */
public class DownloadManager {

    private static final String LOG_TAG = "download";
    
    private static final long CHECK_DELAY_MS = 5 * 1000;

    // Run as singleton.
    private static class InstanceHolder {
        static private DownloadManager instance = new DownloadManager();
    }
    /**
     * Lazy holder idiom: the instance is created on first call, and the JVM's class initialization
     * makes that thread-safe.
     */
    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private boolean initialized;
    private DownloadConfig config;
    /**
     * Used only for task ids. See createTask.
     */
    private Random random = new Random();
    /**
     * Counts tasks handed to DOWNLOADING. It is raised in startTask and lowered when a task
     * reaches FINISHED, FAILED or PAUSED, or RELEASE out of a download, both under the manager's
     * lock.
     */
    private int runningCount;

    /**
     * LinkedHashMap keeps insertion order, so startQueued and queueDownloading walk tasks oldest
     * first.
     */
    private Map<Integer, DownloadTask> tasks = new LinkedHashMap<Integer, DownloadTask>();// 所有下载任务

    /**
     * Dirty flag. The periodic check in init reads it; saveTasks clears it before the snapshot and
     * sets it again when the write fails.
     */
    private volatile boolean changed;

    private TaskScheduler scheduler = new TaskScheduler();

    // Callback wrapper
    private class CallbackWrapper implements DownloadCallback {

        /**
         * May be null. Tasks loaded from file get a wrapper with no user callback, so they still
         * update the counters.
         */
        private DownloadCallback callback;

        public CallbackWrapper(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(int progress) {
            if(callback != null) {
                callback.onProgress(progress);
            }
            // Progress marks the state dirty so the next periodic check persists it.
            changed = true;
        }

        @Override
        public void onStateChanged(DownloadTask task, State oldState) {
            changed = true;

            // Removed tasks still report their RELEASE transition. The user callback is skipped
            // for them, but the bookkeeping below still runs.
            if(callback != null && tasks.containsKey(task.getId())) {
                callback.onStateChanged(task, oldState);
            }

            State currentState = task.getState();
            switch (currentState) {
                // Each of these states ends a running slot, so one queued IDLE task may be started
                // in its place; a task removed while it was not downloading held no slot.
                case RELEASE:
                    if (oldState != DOWNLOADING) {
                        break;
                    }
                case FINISHED:
                case FAILED:
                case PAUSED:
                    synchronized (DownloadManager.this) {
                        runningCount--;
                    }
                    startQueued();
                    break;
                default:
                    break;
            }
        }

    }

    // Task file saver.
    private void saveTasks() {
        // Callers only invoke this when changed is set.
        Check.d(changed);

        UiTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                LocalFile taskFilePath = config.getTaskFilePath();

                // The snapshot is taken under the manager's lock, which the map's writers hold, so
                // serialization runs without holding it; changes from then on set the flag again.
                Collection<DownloadTask> tasksCopy = null;
                synchronized (DownloadManager.this) {
                    changed = false;
                    tasksCopy = new ArrayList<DownloadTask>(tasks.values());
                }

                TaskFileStore store = new TaskFileStore();
                // On a failed write the flag is set again, so the next check retries.
                if (!store.save(taskFilePath, tasksCopy)) {
                    changed = true;
                }
            }
        });
    }

    /**
     * Repeat calls are ignored. The first valid config wins.
     */
    public synchronized void init(DownloadConfig config) throws IllegalArgumentException {
        if(isInitialized()) {
            return;
        }

        if(config == null || config.getTaskFilePath() == null || config.getFolderPath() == null) {
            throw new IllegalArgumentException("DownloadManager.init参数无效");
        }

        TaskFileStore store = new TaskFileStore();
        // An empty or missing file yields an empty list. A malformed one is renamed aside and also
        // yields an empty list.
        List<DownloadTask> loadedTasks = store.load(config.getTaskFilePath());// 加载下载任务
        initTasks(loadedTasks);

        for(DownloadTask task : loadedTasks) {// 初始化下载任务
            // Every loaded task counts its slot, whether it is resumed now or started later.
            task.addCallback(new CallbackWrapper(null));
            tasks.put(task.getId(), task);
        }

        // config must be set before queueDownloading, because isFull reads config.getMaxSize().
        this.config = config;

        if(this.config.isAutoResume()) {
            // Runs while initialized is still false. queueDownloading returns early once it is
            // true.
            queueDownloading();// 恢复下载任务
        }

        scheduler.schedule(CHECK_DELAY_MS, new Runnable() {// 定时保存下载任务
            @Override
            public void run() {
                if (changed) {
                    saveTasks();
                }
            }
        });

        // Set last, so start, pause and remove keep refusing until loading and resuming are done.
        initialized = true;
    }

    // Initialize a set of task.
    private void initTasks(List<DownloadTask> tasks) {
        if(tasks == null) {
            Check.d(false, "TaskFileParser.parse不应该返回null");
            return;
        }

        for(DownloadTask task : tasks) {
            task.reconcileState();
        }
    }

    public synchronized Collection<DownloadTask> getTasks() {
        return tasks.values();
    }

    /**
     * 启动下载任务
     */
    public synchronized DownloadTask start(String url, FilePath destFilePath, DownloadCallback callback) {
        if(!isInitialized()) {
            Check.d(false, "You must call init method first.");
            LogHelper.d(LOG_TAG, "Haven't init when calling start.");
            return null;
        }

        // URLs match case-insensitively. A second start for the same URL reuses that task and only
        // adds the caller's callback.
        DownloadTask task = findTaskByUrl(url);
        if(task != null) {
            if(callback != null) {
                task.addCallback(callback);
            }
        } else {
            task = createTask(url);
            // New tasks get the wrapper, which keeps runningCount and changed in step with task
            // state.
            task.addCallback(new CallbackWrapper(callback));

            if(destFilePath != null) {
                task.setDestFilePath(destFilePath);
            } else {
                task.setDestPath(config.getFolderPath());
            }

            tasks.put(task.getId(), task);
            changed = true;
        }

        startTask(task);

        return task;
    }

    /**
     * 暂停下载任务
     */
    public synchronized void pause(int taskId) {
        // Unknown ids are ignored. In debug builds Check.d also flags them.
        if (!hasTask(taskId)) {
            return;
        }

        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            try {
                task.transitionTo(State.PAUSED);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 删除下载任务
     */
    public synchronized void remove(int taskId) {
        if (!hasTask(taskId)) {
            return;
        }

        // The task leaves the map before RELEASE, so the wrapper skips the user callback for it.
        DownloadTask task = tasks.remove(taskId);
        if (task != null) {
            changed = true;

            try {
                task.transitionTo(State.RELEASE);
            } catch (Exception e) {

            }
        }
    }

    private synchronized boolean isInitialized() {
        return initialized;
    }

    private synchronized boolean hasTask(int taskId) {
        if (!isInitialized()) {
            Check.d(false, "You must call init method first.");
            return false;
        }

        if (!tasks.containsKey(taskId)) {
            Check.d(false, "Invalid task id:" + taskId + ", call start method first.");
            return false;
        }

        return true;
    }

    /**
     * 根据url查找下载任务
     */
    public synchronized DownloadTask findTaskByUrl(String url) {
        // The first match in insertion order wins. A null url throws nothing, because it is only
        // the argument to equalsIgnoreCase.
        for(DownloadTask task : tasks.values()) {
            if(task.getUrl().equalsIgnoreCase(url)) {
                return task;
            }
        }

        return null;
    }

    /**
     * 创建下载任务
     */
    private synchronized DownloadTask createTask(String url) {
        int id;
        // Ids are random non-negative ints below Integer.MAX_VALUE. The loop redraws until the id
        // is unused in the map.
        do {
            id = random.nextInt(Integer.MAX_VALUE);
        } while(tasks.containsKey(id));

        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setUrl(url);

        return task;
    }

    private synchronized boolean isFull() {
        // Counts the slots startTask has handed out and not yet got back.
        return runningCount >= config.getMaxSize();
    }

    /**
     * 启动下载任务
     */
    private synchronized void queueDownloading() {
        if(isInitialized()) {
            return;
        }

        // After the first refused start, every remaining task restored as DOWNLOADING is moved
        // back to IDLE, so startQueued can pick it up later.
        boolean canStart = true;

        for(DownloadTask task : tasks.values()) {
            if(task.getState() != DOWNLOADING) {
                continue;
            }

            if(canStart) {
                canStart = startTask(task);
            } else {
                try {
                    task.transitionTo(IDLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动空闲任务
     */
    private synchronized void startQueued() {
        // Starts IDLE tasks in map order until startTask refuses because the pool is full.
        if(isFull()) {
            return;
        }

        for(DownloadTask task : tasks.values()) {
            if(task.getState() != IDLE) {
                continue;
            }

            if(!startTask(task)) {
                break;
            }
        }
    }

    /**
     * 启动下载任务
     */
    private synchronized boolean startTask(final DownloadTask task) {
        // Returns false without scheduling anything when no slot is free. Callers use this to stop
        // their loops.
        if(isFull()) {
            return false;
        }

        // The slot is taken here under the lock, so several starts in a row see each other; the
        // state change happens later on a worker thread, and a refused one gives the slot back.
        ++runningCount;
        WorkerTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.transitionTo(DOWNLOADING);
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (DownloadManager.this) {
                        runningCount--;
                    }
                }
            }
        });

        return true;
    }
}
