/*
 * Reads and writes JSON objects as UTF-8 files in the app's private files directory, which is
 * found through the CloudApplication instance. Reads give null on any problem, while writes log an
 * IOException and return.
 */
package com.drarodor.cloud2.data;

import com.drarodor.cloud2.CloudApplication;
import com.drarodor.cloud2.common.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * 应用私有目录下的 JSON 数据文件
 */
public class DataFileUtils {
    public static final String LEAFLETS_FILE = "leaflets.dat";

    /** 文件不存在或无法解析时返回 null */
    public static JSONObject readJsonFile(String fileName) {
        try {
            // The broad catch covers an absent file, I/O errors and text that is not a JSON
            // object, and all of them give null.
            return new JSONObject(new String(Files.readAllBytes(file(fileName).toPath()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeJsonFile(String fileName, JSONObject json) {
        try {
            // Replaces any existing content; json must not be null, since only IOException is
            // caught.
            Files.write(file(fileName).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.error("写文件失败" + e.getMessage());
        }
    }

    public static JSONObject readLeaflets() {
        return readJsonFile(LEAFLETS_FILE);
    }

    private static File file(String fileName) {
        // Requires CloudApplication.onCreate to have run, because getInstance is null before then.
        return new File(CloudApplication.getInstance().getFilesDir(), fileName);
    }
}
