/*
 * Manages the app's on-disk cache under a hidden .whynot folder in the external cache directory,
 * or the internal one. init turns the directory fragments into absolute paths and creates the tmp,
 * images and conf folders. The image cache, avatar temp file and stream helpers then all resolve
 * against those paths. Cached images are named after the last segment of their URL, so
 * saveCachedFile and getBitmapFromSd meet at the same file. Before init runs, every path points
 * under /.whynot at the filesystem root. Most failures are printed and swallowed, leaving a null
 * result or an untouched file.
 */
package cn.ralrilix.ditan.biz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Random;

public class LocalFileStore {
    /**
     * Starts as a path fragment. init prefixes it with the cache root, and the derived folders
     * below were built from this fragment at class load.
     */
    private static String DIR_ROOT = "/.whynot/";

    private static String DIR_TMP = DIR_ROOT + "tmp/";

    private static String DIR_IMG = DIR_ROOT + "images/";

    private static String DIR_CONF = DIR_ROOT + "conf/";

    /**
     * The same folder as DIR_TMP plus "pic", written as its own literal. It must be kept in step
     * with DIR_ROOT and DIR_TMP by hand.
     */
    private static String AVATER_IMG = "/.whynot/tmp/pic";

    /**
     * Absolute path of the last file opened by getTmpFileOutput. It is null until that method
     * runs.
     */
    private static String tmpPath;

    /**
     * Supplies the coin flip used by deleteFile.
     */
    private static Random random = new Random();

    private LocalFileStore() {
    }

    /**
     * Each call prepends the root again, so it must run exactly once. For example, a root of
     * /x/cache turns DIR_IMG into /x/cache/.whynot/images/. A null context gives an empty root and
     * leaves the paths at the filesystem root.
     */
    public static void init(Context context) {
        try {
            String root = getRootPath(context);
            DIR_ROOT = root + DIR_ROOT;
            DIR_TMP = root + DIR_TMP;
            DIR_IMG = root + DIR_IMG;
            DIR_CONF = root + DIR_CONF;
            initCacheDir(DIR_TMP);
            initCacheDir(DIR_IMG);
            initCacheDir(DIR_CONF);
            AVATER_IMG = root + AVATER_IMG;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRootPath(Context context) {
        if (context == null) {
            return "";
        }
        String cachePath;
        // The external cache is used when storage is mounted or built in, and the internal cache
        // otherwise. requireNonNull turns a missing external cache dir into an exception. init
        // catches that exception, leaving every path unprefixed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = Objects.requireNonNull(context.getExternalCacheDir()).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * 获取上传头像的路径
     */
    public static String getAvaterPath() {
        return AVATER_IMG;
    }

    public static Uri getAvaterTemp() {
        File temp = new File(AVATER_IMG);
        try {
            // The empty file is created if absent so that the returned Uri points at an existing
            // file. Null is returned only when creation failed.
            if (!temp.exists()) {
                temp.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (temp.exists()) {
            return Uri.fromFile(temp);
        } else {
            return null;
        }
    }

    public static void deletAvaterTemp() {
        File file = new File(AVATER_IMG);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除 所有的文件
     */
    public static void deletCache(final Activity context) {
        // Shows the waiting dialog, clears only the images folder on a background thread, then
        // hides the dialog and shows the toast back on the UI thread.
        WaitingDialog.show(context);
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        deleteAllFile(new File(DIR_IMG));
                        context.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        WaitingDialog.hide();
                                        Toast.makeText(context, "缓存已清理", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .start();
    }

    public static void deleteAllFile(File f) {
        // Deletes files recursively but keeps every directory, so the folder tree is still in
        // place for later cache writes. A missing path does nothing.
        if (f.exists()) { // 判断是否存在
            if (f.isFile()) { // 判断是否是文件
                f.delete(); // 删除文件
            } else if (f.isDirectory()) { // 否则如果它是一个目录
                File[] files = f.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteAllFile(files[i]); // 把每个文件用这个方法进行迭代
                }
                // 保留文件夹结构
            }
        }
    }

    /**
     * 删除文件包括文件夹在内
     *
     * @param dirFile 文件夹
     */
    public static void deleteFile(File dirFile) {
        if (!dirFile.exists()) {
            return;
        }
        if (random == null) {
            return;
        }
        // Each file is removed only when nextInt(2) returns 1, so one pass deletes each file with
        // probability one half. A directory's own delete succeeds only if all of its contents
        // happened to go, since File.delete refuses non-empty directories.
        if (dirFile.isFile()) {//判断是否为文件
            //删除概率
            int isdelete = random.nextInt(2);
            if (isdelete == 1) {
                dirFile.delete();
            }
        } else if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            dirFile.delete();
        }
    }

    /**
     * 初始化缓存目录
     */
    private static void initCacheDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // mkdirs also creates missing parents, such as the .whynot root itself.
            f.mkdirs();
        }
    }

    public static String getImagePath() {
        return DIR_IMG;
    }

    public static Bitmap getBitmapFromSd(String url) {
        Bitmap bitmap = null;
        try {
            // The file is found by the URL's last segment. For example, "a/b/c.jpg" maps to
            // DIR_IMG + "c.jpg". decodeFile returns null when the file is missing or cannot be
            // decoded.
            String picPath = DIR_IMG + getPicName(url);
            bitmap = BitmapFactory.decodeFile(picPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * get file name from file path
     *
     * @param path : file path
     * @return : name that the path indicated
     */
    protected static String getPicName(String path) {
        // Returns everything after the last slash. A path with no slash is returned whole, because
        // lastIndexOf gives -1 and substring(0) keeps the whole string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static void saveCachedFile(String url, byte[] bytes) {
        try {
            // Overwrites any cached file with the same name.
            OutputStream fileOut = new FileOutputStream(DIR_IMG + getPicName(url));
            fileOut.write(bytes);
            fileOut.flush();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTmpPath() {
        return tmpPath;
    }

    public static OutputStream getTmpFileOutput(String fileName) {
        OutputStream out = null;
        try {
            // The file is created directly in DIR_ROOT, not in the tmp folder. Its path is
            // recorded so that getTmpPath can report it afterwards.
            File file = new File(new File(LocalFileStore.DIR_ROOT), fileName);
            tmpPath = file.getAbsolutePath();
            out = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    public InputStream getMSSTmpFileInput(String fileName) {
        InputStream in = null;
        try {
            // Reads from DIR_ROOT, the same folder that getTmpFileOutput and
            // getMSSResourceFileOutput write to.
            File file = new File(new File(DIR_ROOT), fileName);
            in = new FileInputStream(file);
        } catch (Exception e) {
            // 打开失败时返回 null
        }

        return in;
    }

    public OutputStream getMSSResourceFileOutput(String fileName) {
        OutputStream out = null;
        try {
            File file = new File(new File(DIR_ROOT), fileName);
            out = new FileOutputStream(file);
        } catch (Exception e) {
            // 打开失败时返回 null
        }

        return out;
    }

    public File getMSSResourceFile(String fileName) {
        File file = null;
        try {
            // Only builds the File object. It does not check that the file exists.
            file = new File(new File(DIR_ROOT), fileName);
        } catch (Exception e) {
            // 失败时返回 null
        }

        return file;
    }

    /**
     * 保存Json文件
     *
     * @param json json
     */
    public static void saveJsonToFile(String json, String fileName) {
        try {
            // fileName is used as a full path and is not resolved against DIR_ROOT or DIR_CONF.
            // FileWriter truncates, so afterwards the file holds only the new json.
            File f = new File(fileName);
            if (!f.exists()) {
                f.createNewFile();
            }
            BufferedWriter bos = new BufferedWriter(new FileWriter(f));
            bos.write(json);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SD卡中读取Json字符串
     */
    public static String readJsonFromFile(String fileName) {
        String line = "";
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                return line;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(f));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Only the first line is read, so the JSON must have been written without line breaks.
            // A missing file gives an empty string. An empty file gives null, since readLine
            // returns null at end of stream.
            line = bufferedReader.readLine();//读取文件中的第一行
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return line;
    }

}
