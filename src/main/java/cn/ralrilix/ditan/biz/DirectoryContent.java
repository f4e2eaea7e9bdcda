/*
 * Issues the app's HTTP calls and a few byte and image helpers. retrieveContent builds an endpoint
 * from PROTOCOL and a name, optionally wraps the payload with paramBase64, and passes it through
 * doPost to doPost_secure. doPost_secure either POSTs the body or, for item-info URLs, hands off
 * to doGetRequest. Responses come back as one string with line breaks dropped; failures come back
 * as null, and a 401 comes back as the NOTAUTH marker. downloadImage and the two compress
 * overloads share no state with the request path.
 */
package cn.ralrilix.ditan.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import cn.ralrilix.ditan.utils.MyLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.DeflaterOutputStream;

public class DirectoryContent {

    /**
     * Prefix for every retrieveContent URL; it ends with a slash, so names are appended with no
     * separator of their own.
     */
    public static final String PROTOCOL = "http://api.example/";

    /**
     * Milliseconds, applied as both connect and read timeout in the POST path only; requestData
     * and doGetRequest keep the connection defaults.
     */
    private static final int timeout = 20000;

    private static final String METHOD = "POST";

    private static final String REQUEST_CONTENT = "Content-type";
    private static final String REQUEST_CONTENT_VAL = "application/octet-stream";
    private static final String NOTAUTHED = "NOTAUTH";
    private static final String CNONCE_1 = "CNONCE_1_PLACEHOLDER";
    private static final String CNONCE_2 = "CNONCE_2_PLACEHOLDER";

    /**
     * Runs doPost_secure once: the loop ends after one non-null result or on null, so the return
     * is that body, NOTAUTH, or null.
     */
    private static String doPost(String url, String param) {
        int loop = 0;
        String result = null;
        String tmp;
        try {
            while (loop < 1) {
                tmp = doPost_secure(url, param);
                if (tmp == null) {
                    break;
                }
                loop++;
                result = tmp;
            }

            MyLog.print("parsedContent=", "" + result);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * Plain GET that joins the body lines without separators; any exception yields null, including
     * the IOException getInputStream throws for an error status.
     */
    public static String requestData(String connUrl) {
        MyLog.print("connUrl=", connUrl);

        HttpURLConnection urlConn = null;
        InputStreamReader isr = null;
        String result = null;

        try {
            URL url = new URL(connUrl);
            urlConn = (HttpURLConnection) url.openConnection();

            isr = new InputStreamReader(urlConn.getInputStream());

            BufferedReader buffer = new BufferedReader(isr);
            StringBuffer temp = new StringBuffer();
            String line;

            while ((line = buffer.readLine()) != null) {
                temp.append(line);
            }

            buffer.close();
            result = temp.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        MyLog.print("result=", result);
        return result;
    }

    /**
     * 发送HttpPost请求
     *
     * @param _url 服务地址
     * @param params 字符串数据参数 示例：content=test&message=test123
     * @return 成功:返回json字符串<br/>
     * 未认证：返回NOTAUTH<br/>
     * 失 败：返回null
     */
    private static String doPost_secure(String _url, String params) {
        if (null == _url) {
            return null;
        }

        String response = null;

        // Item-info endpoints are read with GET, with params appended as the query string; every
        // other URL is POSTed.
        if (_url.contains("getItemInfo/index")) {
            return doGetRequest(_url + "?" + params);
        } else {
            StringBuffer buffer = new StringBuffer();
            HttpURLConnection connection = null;
            try {

                MyLog.print("url====", _url + "?" + params);

                URL url = new URL(_url);
                connection = (HttpURLConnection) url.openConnection();// 新建连接实例
                connection.setRequestMethod(METHOD);// 设置请求方式，默认为GET
                connection.setDoOutput(true);// 是否打开输出流 true|false
                connection.setDoInput(true);// 是否打开输入流true|false
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setConnectTimeout(timeout);// 设置连接超时时间
                connection.setReadTimeout(timeout);// 设置读取数据超时时间

                // The body is written before getResponseCode because asking for the code sends the
                // request, after which the output stream can no longer be written.
                connection.getOutputStream().write(params.getBytes("UTF-8"));

                int responseCode = connection.getResponseCode();
                // 处理未认证代码
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    return NOTAUTHED;
                }
                // Any non-2xx status maps to null: 204 / 100 gives 2 and is read, while 302 gives
                // 3 and 500 gives 5.
                if (responseCode / 100 != 2) {
                    return null;
                }
                InputStream is = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "utf-8"); // 设置编码，否则中文乱码
                LineNumberReader lr = new LineNumberReader(isr);
                String inputLine;
                while ((inputLine = lr.readLine()) != null) {// 逐行读取输入流中的字符
                    buffer.append(inputLine);
                }

                lr.close();
                isr.close();
                is.close();
                connection.disconnect();

                // An exception anywhere above skips this assignment and leaves response null.
                response = buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return response;
        }
    }

    /**
     * With encode, "user" maps to PROTOCOL + "user/index.php" and "user/login" maps to PROTOCOL +
     * "user/login.php". Without encode, "user" maps to PROTOCOL + "user.php" and docContent is
     * sent unchanged.
     */
    public static String retrieveContent(String jsonName, String docContent,
                                         boolean encode) {
        if (encode) {
            if (jsonName.contains("/"))
                return doPost(PROTOCOL + jsonName + ".php", paramBase64(docContent));
            else
                return doPost(PROTOCOL + jsonName + "/index.php", paramBase64(docContent));
        } else
            return doPost(PROTOCOL + jsonName + ".php", docContent);
    }

    /**
     * Builds the form body k=<value>: the UTF-8 bytes are Base64-encoded, two fixed letters are
     * inserted at set offsets, and the result is URI-escaped.
     */
    public static String paramBase64(String docContent) {
        byte[] out = null;
        try {
            out = docContent.getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = null;
        // Base64.DEFAULT wraps output into lines and ends it with a newline, and those newlines
        // stay in the value.
        if (out != null)
            s = Base64.encodeToString(out, Base64.DEFAULT);
        // The next statement needs s to have at least 25 characters. It puts "y" after the 13th
        // character and "m" after the 25th, so ABCDEFGHIJKLMNOPQRSTUVWXYZ becomes
        // ABCDEFGHIJKLMyNOPQRSTUVWXYmZ.
        MyLog.print("s======", s);

        // 在固定位置插入混淆字符
        s = s.substring(0, 13) + "y" + s.substring(13, 25) + "m"
                + s.substring(25, s.length());
        MyLog.print("s11111======", s);
        // Uri.encode escapes "+", "/", "=" and the newlines so the whole value travels as the
        // single field k.
        return "k=" + Uri.encode(s);
    }

    public static Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {

            URLConnection conn = new URL(url).openConnection();

            conn.connect();

            is = conn.getInputStream();

            // BitmapFactory returns null for bytes it cannot decode, so null can come back even
            // when the download itself succeeded.
            bitmap = BitmapFactory.decodeStream(is);

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * Deflate压缩字符串
     *
     * @param str
     * @return
     * @throws IOException
     */
    public static byte[] compress(String str) throws IOException {
        // Null or empty input gives null rather than an empty compressed stream.
        if (str == null || str.length() == 0) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        DeflaterOutputStream deflater = new DeflaterOutputStream(out);

        // getBytes() uses the platform default charset, not the UTF-8 used by the request methods.
        deflater.write(str.getBytes());

        // finish writes the remaining deflate data and the zlib trailer into out before its bytes
        // are taken; the default Deflater produces zlib-wrapped rather than raw deflate.
        deflater.finish();
        deflater.close();

        return out.toByteArray();
    }

    /**
     * 压缩bytes
     *
     * @param bytes
     * @return
     * @throws IOException
     */
    public static byte[] compress(final byte[] bytes) throws IOException {
        // Same as the String overload minus the charset step: null or empty bytes give null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        DeflaterOutputStream deflater = new DeflaterOutputStream(out);

        deflater.write(bytes);
        deflater.finish();
        deflater.close();

        return out.toByteArray();
    }

    /**
     * 获取服务器数据
     *
     * @param connUrl
     * @return
     */
    public static String doGetRequest(String connUrl) {
        // Same GET-and-join behaviour as requestData; doPost_secure routes item-info URLs here, so
        // a null from here becomes retrieveContent's null.
        MyLog.print("connUrl=", connUrl);

        HttpURLConnection urlConn = null;
        InputStreamReader isr = null;
        String result = null;

        try {
            URL url = new URL(connUrl);
            urlConn = (HttpURLConnection) url.openConnection();

            isr = new InputStreamReader(urlConn.getInputStream());

            BufferedReader buffer = new BufferedReader(isr);
            StringBuffer temp = new StringBuffer();
            String line;

            while ((line = buffer.readLine()) != null) {
                temp.append(line);
            }

            buffer.close();
            result = temp.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        MyLog.print("result=", result);
        return result;
    }

}
