/*
 * Runs requests on TaskExecute threads and delivers the results through a static Handler. Each
 * worker packs the ResultData and the ITaskListener into a Bundle; the handler hides the waiting
 * dialog, calls taskFinished, and shows a tip when the result is null. Callers can make Task
 * requests by port sign, raw URL requests parsed by JsonParse, or requests with a query built by
 * parseParam. File downloads also post progress to a second handler. Passing a context shows
 * WaitingDialog before the work starts, and the handler hides it whatever the outcome.
 */
package cn.ralrilix.ditan.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.utils.MyLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

/**
 * 管理Task到handler之间的关系，将结果打包成bundle传给Handler
 */
// 管理类
public class DM {
    private static final int GET_APK_DATA = 101;
    private static final int GET_JSON_DATA = 100;
    /**
     * Set false when a download connects, so the first progress message carries the total length
     * and later ones carry the bytes so far.
     */
    private static boolean isFirstInit;
    /**
     * Created without a Looper argument, so it handles messages, and calls the listeners, on the
     * thread that first loads DM.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                WaitingDialog.hide();
                Bundle bundle = msg.getData();
                ITaskListener iTaskListener = (ITaskListener) bundle.getSerializable("listener");
                ResultData resultData = (ResultData) bundle.getSerializable("result");
                // The listener is called even with a null result. A null listener throws, which
                // the catch below turns into a stack trace and another hide.
                iTaskListener.taskFinished(resultData);
                // Once the listener has run, a null result also shows the not-found tip.
                if (resultData==null){
                    WaitingDialog.tip();// 请求找不到提示
                }
            } catch (Exception e) {
                e.printStackTrace();
                WaitingDialog.hide();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private static Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            int size = bundle.getInt("size");
            // Example: a 50000-byte file posts (0, 50000) first, then (4096, 0), (8192, 0) and so
            // on as the bytes arrive.
            if (!isFirstInit) {
                WaitingDialog.downloadProgressBar(0, size);
                isFirstInit = true;
            } else {
                WaitingDialog.downloadProgressBar(size, 0);
            }
        }
    };

    /**
     * Shorthand overloads: both set encode to true, and this one passes no context, so it shows no
     * waiting dialog.
     */
    public static void process(String portSign, InputData inputData, ITaskListener it) {
        process(portSign, inputData, true, it, null);
    }

    public static void process(String portSign, InputData inputData, ITaskListener it, Context context) {
        process(portSign, inputData, true, it, context);
    }

    public static void process(final String portSign, final InputData inputData, final boolean encode,
                               final ITaskListener it, final Context context) {
        // The Task is built on the calling thread; its run happens on the worker.
        final Task task = new Task(portSign, inputData);
        try {
            if (context != null) {
                WaitingDialog.show(context);
            }
            TaskExecute.execute(new Runnable() {
                @Override
                public void run() {
                    ResultData resultData = task.run(context, encode);
                    // A non-null result is tagged with the port sign as its task ID before it is
                    // sent.
                    if (resultData != null) {
                        resultData.setTaskid(portSign);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", resultData);
                    bundle.putSerializable("listener", it);
                    bundle.putInt("taskid", GET_JSON_DATA);
                    android.os.Message msg = new android.os.Message();
                    msg.what = 0;
                    msg.setData(bundle);
                    // The message goes to the handler's thread, where the listener is called.
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the URL text with DirectoryContent and parses it with JsonParse on a worker, then
     * reports through the same handler.
     */
    public static void process(final String url, final ITaskListener listener, Context context) {
        try {
            if (context != null) {
                WaitingDialog.show(context);
            }
            TaskExecute.execute(new Runnable() {
                @Override
                public void run() {
                    String contentString = DirectoryContent.requestData(url);
                    ResultData resultData = JsonParse.getJsonPareseData(contentString);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", resultData);
                    bundle.putSerializable("listener", listener);
                    bundle.putInt("taskid", GET_JSON_DATA);
                    android.os.Message msg = new android.os.Message();
                    msg.what = 0;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Streams the URL into fos on a worker, posting progress to downloadHandler, and closes fos at
     * the end. The listener gets an empty ResultData on success or null on failure.
     */
    public static void getHttpFile(final String url, final OutputStream fos,
                                   final ITaskListener listener, final Context context) {
        if (context != null) {
            WaitingDialog.show(context);
        }
        TaskExecute.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                BufferedInputStream bis = null;
                // Becomes true only when the copy loop ends without an exception, and false again
                // if closing fails.
                boolean completed = false;
                try {
                    URL myURL = new URL(url);
                    URLConnection conn = myURL.openConnection();
                    conn.connect();
                    // Reset before the first progress message, which carries the content length;
                    // when the server gives no length, URLConnection reports -1 here.
                    isFirstInit = false;
                    downloadBar(conn.getContentLength());
                    is = conn.getInputStream();
                    bis = new BufferedInputStream(is);
                    try {
                        int size = 0;
                        byte[] buf = new byte[4096];
                        int num;
                        // read returning 0 or -1 ends the loop. An error while reading or writing
                        // leaves the download unfinished, and the listener gets null.
                        while ((num = is.read(buf)) > 0) {
                            fos.write(buf, 0, num);
                            size += num;
                            downloadBar(size);
                        }
                        completed = true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closing runs whether or not the copy succeeded.
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    completed = false;
                    e.printStackTrace();
                }

                // A finished download gives an empty result; a failed one gives null, and the
                // not-found tip follows it.
                ResultData resultData = completed ? new ResultData() : null;
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", resultData);
                bundle.putInt("taskid", GET_APK_DATA);
                bundle.putSerializable("listener", listener);
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only the number is sent; downloadHandler decides from isFirstInit whether it is a total or a
     * count, and updates the bar on its own thread.
     */
    private static void downloadBar(int size) {

        android.os.Message msg = new android.os.Message();
        msg.what = 1;
        msg.getData().putInt("size", size);
        downloadHandler.sendMessage(msg);
    }

    /**
     * 拼接参数后直接请求url并解析结果
     *
     * @param inputData 请求参数
     * @param url       请求地址
     * @param it        结果回调
     */
    public static void process(final InputData inputData, final String url,
                               final ITaskListener it) {
        // No waiting dialog is shown here, though the handler still calls WaitingDialog.hide when
        // the result arrives.
        TaskExecute.execute(new Runnable() {
            @Override
            public void run() {
                // The parameters are joined into a query string, and the request runs through
                // taskRun on the worker.
                ResultData resultData = DM.taskRun(url,
                        DM.parseParam(inputData));
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", resultData);
                bundle.putSerializable("listener", it);
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 瞬时taskRun
     *
     * @param portSign  请求地址
     * @param extraData 拼接好的参数
     * @return ResultData
     */
    protected static ResultData taskRun(String portSign, String extraData) {
        // If inputData is null, parseParam returns null and the URL has no query.
        String url = extraData == null ? portSign : portSign + "?" + extraData;
        // The URL is fetched with DirectoryContent.doGetRequest, and the reply is parsed with
        // JsonParse.getJsonKeySearchData.
        return JsonParse.getJsonKeySearchData(DirectoryContent
                .doGetRequest(url));
    }




    // 运行时解析
    public static String parseParam(InputData inputData) {
        // Null input gives null. Input with no usable pairs gives an empty string, which taskRun
        // still joins after a question mark.
        if (inputData == null) {
            return null;
        }
        // The first pass only logs every pair, including the ones the second pass skips.
        Iterator<String> it = inputData.keys();
        while (it.hasNext()) {
            String key = it.next();
            MyLog.print("#######REQUEST: ", key + "=" + inputData.get(key));
        }
        String postString = null;
        if (inputData != null) {
            StringBuilder postBuilder = new StringBuilder();
            Iterator<String> keys = inputData.keys();
            String key;
            Object valueObject;
            String value;
            // Pairs with an empty key, a null value or a value whose text is empty are left out.
            // Values go in as their toString() text, with no encoding done here.
            while (keys.hasNext()) {
                key = keys.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                valueObject = inputData.get(key);
                if (valueObject == null) {
                    continue;
                }
                value = valueObject.toString();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // An ampersand is added whenever another key follows in the iterator; for a=1, b=2
                // the result is a=1&b=2.
                if (keys.hasNext()) {
                    postBuilder.append(key + "=" + value + "&");
                } else {
                    postBuilder.append(key + "=" + value);
                }
            }
            postString = postBuilder.toString();
            MyLog.print("postString=", postString);
        }
        return postString;
    }


}
