/*
 * Saves and loads the download task list as one JSON file through a shared Gson instance that
 * writes nulls and only fields marked with Expose. save turns the whole collection into JSON text
 * and writes it out. load reads the file back into a list of DownloadTask. A file that fails to
 * parse is renamed aside, and an empty list is returned.
 */
package cn.dallevan.base.download;

import cn.dallevan.base.download.DownloadTask.State;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.gson.Gson;
import cn.dallevan.base.gson.GsonBuilder;
import cn.dallevan.base.gson.JsonDeserializationContext;
import cn.dallevan.base.gson.JsonDeserializer;
import cn.dallevan.base.gson.JsonElement;
import cn.dallevan.base.gson.JsonParseException;
import cn.dallevan.base.gson.JsonPrimitive;
import cn.dallevan.base.gson.JsonSerializationContext;
import cn.dallevan.base.gson.JsonSerializer;
import cn.dallevan.base.gson.reflect.TypeToken;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static cn.dallevan.base.download.DownloadTask.State.IDLE;

public class TaskFileStore {

    // Gson
    static private final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(FilePath.class, new PathSerializer())
            .registerTypeAdapter(State.class, new StateSerializer())
            .registerTypeAdapter(FilePath.class, new PathDeserializer())
            .registerTypeAdapter(State.class, new StateDeserializer())
            .create();

    // Backup malformed file
    private void backupMalformedFile(LocalFile taskFilePath) {
        // The backup name is the original path text plus an underscore and the current time in
        // milliseconds.
        String backupFilePath = taskFilePath.getPath().toString() + "_" + System.currentTimeMillis();
        // A separate LocalFile is renamed because rename replaces the path it holds, so the
        // caller's taskFilePath keeps the original path for later saves.
        LocalFile malformedPath = new LocalFile(taskFilePath.getPath());
        malformedPath.rename(backupFilePath);
    }

    public List<DownloadTask> load(LocalFile taskFilePath) {
        InputStream inputStream = taskFilePath.toInputStream();
        byte[] bytes = StreamUtil.readAndClose(inputStream);
        // Reading nothing and failing to parse both give the same immutable empty list, so callers
        // cannot tell a new file from a broken one.
        if(bytes == null || bytes.length == 0) {
            return Collections.emptyList();
        }

        try {
            // The bytes are decoded with the platform default charset, the same one save uses in
            // getBytes.
            String json = new String(bytes);
            // The anonymous TypeToken subclass keeps the List<DownloadTask> element type at
            // runtime.
            return GSON.fromJson(json, new TypeToken<List<DownloadTask>>() { }.getType());
        } catch(Exception e) {
            e.printStackTrace();
            backupMalformedFile(taskFilePath);
        }

        return Collections.emptyList();
    }

    public boolean save(LocalFile taskFilePath, Collection<DownloadTask> tasks) {
        String json = GSON.toJson(tasks);// 序列化下载任务
        OutputStream outputStream = taskFilePath.toOutputStream();
        // The result is whatever writeAndClose reports, and DownloadManager sets its dirty flag
        // again when it is false.
        return StreamUtil.writeAndClose(json.getBytes(), outputStream);// 存储到文件中
    }

    static private class PathSerializer implements JsonSerializer<FilePath> {

        @Override
        public JsonElement serialize(FilePath path, Type type, JsonSerializationContext jsonSerializationContext) {
            // A null path is written as an empty string, which PathDeserializer reads back as
            // null.
            return new JsonPrimitive(path != null ? path.toString() : "");
        }

    }

    static private class StateSerializer implements JsonSerializer<State> {

        @Override
        public JsonElement serialize(State state, Type type, JsonSerializationContext jsonSerializationContext) {
            // States are stored as their int code, and StateDeserializer maps them back with
            // State.fromInt.
            return new JsonPrimitive(state.getInt());
        }

    }

    static private class PathDeserializer implements JsonDeserializer<FilePath> {

        @Override
        public FilePath deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            String path = null;
            // The assignment inside the test reads the string once, and an empty string gives null
            // rather than an empty FilePath.
            if(jsonElement == null || StringUtil.isEmpty(path = jsonElement.getAsString())) {
                return null;
            }

            return new FilePath(path);
        }

    }

    static private class StateDeserializer implements JsonDeserializer<State> {

        @Override
        public State deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            if(jsonElement == null) {
                return IDLE;
            }

            return State.fromInt(jsonElement.getAsInt());
        }

    }

}
