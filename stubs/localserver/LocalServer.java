/*
 * Each request is read by hand off a raw socket, and its query and body parameters are merged into
 * one map. answer then dispatches under the instance lock, so the in-memory maps are only ever
 * touched by one connection at a time. api, page, suggest, picture and apk build the replies, and
 * map and json turn them into ordered JSON bytes without a library. start launches the server on a
 * daemon thread only while the localserver.port property is unset, then records the port there, so
 * later calls just set the proxy properties again.
 */
package localserver;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * 本地服务器: 代替 app 的后台 (http://api.example/), 帮助页 (www.app.example), 淘宝联想词
 * (suggest.taobao.com) 以及数据给出的图片和更新包地址. 数据在同目录的 catalogue.txt, 用户的记录只存在内存里.
 * app 不改地址, 经 JVM 的代理设置 (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口) 到达这里,
 * 请求带着原来的主机和路径, 按主机和路径作答.
 */
public class LocalServer {

    private static final String API = "http://api.example/";
    private static final String WEB = "http://www.app.example/";
    private static final int PAGE_SIZE = 10;

    // catalogue.txt 的各段
    private final Map<String, List<String[]>> data = new HashMap<>();

    // 用户记录: openid -> 用户id, 用户id -> 领过的券/反馈/资料/发布, 上传的图片, 点击计数
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> coupons = new HashMap<>();
    private final Map<String, List<String>> feedback = new HashMap<>();
    private final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> posts = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket socket = serve(Integer.parseInt(args[0]));
        System.out.println("本地服务器已启动: 127.0.0.1:" + socket.getLocalPort());
        accept(socket, new LocalServer());
    }

    /**
     * 测试和启动器用: 每个 JVM 只启动一次 (回环地址的空闲端口), 并设好 http 代理指向它. 返回端口.
     */
    public static synchronized int start() throws IOException {
        String port = System.getProperty("localserver.port");
        if (port == null) {
            final ServerSocket socket = serve(0);
            final LocalServer server = new LocalServer();
            Thread thread = new Thread(() -> accept(socket, server), "LocalServer");
            thread.setDaemon(true);
            thread.start();
            port = String.valueOf(socket.getLocalPort());
            System.setProperty("localserver.port", port);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return Integer.parseInt(port);
    }

    private static ServerSocket serve(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    // 每个连接一个线程, 答完即关闭连接
    private static void accept(ServerSocket socket, LocalServer server) {
        while (true) {
            try {
                final Socket s = socket.accept();
                Thread thread = new Thread(() -> server.handle(s));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private LocalServer() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                LocalServer.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8));
        List<String[]> section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                section = new ArrayList<>();
                data.put(line.substring(1, line.length() - 1), section);
            } else {
                section.add(line.split("\\|", -1));
            }
        }
        reader.close();
    }

    /**
     * 请求按字节读: app 的联想词请求把中文和空格原样放在地址里 (com.sun.net.httpserver 会拒绝这样的请求行).
     * 经代理来的请求行带完整地址, 主机取自 Host 头.
     */
    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = line(in);
            // A request line without two separate spaces, such as the empty line read from a
            // connection closed at once, gets no answer at all rather than a 400.
            if (line.indexOf(' ') == line.lastIndexOf(' ')) {
                return;
            }
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')).replaceFirst("^http://[^/]*", "");
            String host = "";
            int length = 0;
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                if (h.toLowerCase().startsWith("host:")) {
                    host = h.substring(5).trim().replaceAll(":\\d+$", "");
                } else if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            int i = target.indexOf('?');
            Map<String, String> q = split(i < 0 ? null : target.substring(i + 1));
            // Only Content-Length bodies are read; without that header length stays 0 and a body
            // is ignored. Body parameters are put last, so they overwrite query parameters of the
            // same name.
            q.putAll(split(body(in.readNBytes(length))));
            answer(s.getOutputStream(), host, i < 0 ? target : target.substring(0, i), q);
        } catch (IOException e) {
            // 连接断了, 无需作答
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private synchronized void answer(OutputStream out, String host, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/img/")) {
            // Any path under /img/ answers 200 with a generated picture, whatever the file name,
            // so no image can be missing here.
            send(out, 200, "image/png", picture(path));
        } else if (path.startsWith("/upload/") && uploads.containsKey(path)) {
            send(out, 200, "image/jpeg", uploads.get(path));
        } else if (path.startsWith("/apk/")) {
            send(out, 200, "application/vnd.android.package-archive", apk(path));
        } else if (host.equals("suggest.taobao.com")) {
            send(out, 200, "application/json; charset=utf-8", json(suggest(text(q.get("q")))));
        } else if (host.equals("www.app.example")) {
            String page = page(path, q);
            send(out, page.contains("<title>404") ? 404 : 200, "text/html; charset=utf-8",
                    page.getBytes(StandardCharsets.UTF_8));
        } else {
            // Only paths ending in .php reach api, and a name api does not know yields a
            // plain-text 404 rather than JSON.
            Object result = path.endsWith(".php") ? api(path.substring(1, path.length() - 4), q) : null;
            if (result == null) {
                send(out, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
            } else {
                send(out, 200, "application/json; charset=utf-8", json(result));
            }
        }
    }

    /**
     * 请求体: "k=" 开头的按 DirectoryContent.paramBase64 的做法还原 (百分号解码, 去掉第 13 和 25 位后插入的两个字母,
     * base64 解码); 其余是原样的参数串, 不做表单解码 ("+" 保留).
     */
    private static String body(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (!s.startsWith("k=")) {
            return s;
        }
        String v = URLDecoder.decode(s.substring(2).replace("+", "%2B"), StandardCharsets.UTF_8);
        v = v.substring(0, 13) + v.substring(14, 26) + v.substring(27);
        return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
    }

    private static Map<String, String> split(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null) {
            for (String part : s.split("&")) {
                int i = part.indexOf('=');
                if (i > 0) {
                    map.put(part.substring(0, i), part.substring(i + 1));
                }
            }
        }
        return map;
    }

    // app 用 Uri.encode 编码过的值 (搜索词, 反馈, 券的名称等) 取回原文
    private static String text(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Object api(String name, Map<String, String> q) {
        String user = q.getOrDefault("userid", "");
        switch (name) {
            case "home/index": {
                String type = q.getOrDefault("type", data.get("categories").get(0)[0]);
                List<Map<String, Object>> banners = new ArrayList<>();
                for (String[] b : data.get("banners")) {
                    banners.add(map("id", b[0], "title", b[1], "pic", API + "img/banner_" + b[0] + ".png", "url", topic(b[2])));
                }
                List<Map<String, Object>> yuan = new ArrayList<>();
                for (String[] y : data.get("yuan")) {
                    yuan.add(map("title", y[0], "pic", API + "img/yuan_" + (yuan.size() + 1) + ".png", "url", topic(y[0])));
                }
                List<Map<String, Object>> tabs = new ArrayList<>();
                for (String[] c : data.get("categories")) {
                    tabs.add(map("id", c[0], "name", c[1]));
                }
                List<String[]> list = new ArrayList<>();
                for (String[] item : data.get("items")) {
                    if (item[2].equals(type)) {
                        list.add(item);
                    }
                }
                return map("r", map("bannerlist", banners, "yuan", yuan, "diy", new ArrayList<>(), "typelist", tabs,
                        "list", coupons(page(list, q.get("p")))));
            }
            case "dadian/index": {
                String id = q.getOrDefault("clickid", "");
                clicks.merge(id, 1, Integer::sum);
                return map("r", map("s", "200", "clickid", id, "count", String.valueOf(clicks.get(id))));
            }
            case "top100/index":
            case "paoliang/index": {
                // top100 按销量排行取前 100; 跑量按券额从大到小
                List<String[]> list = new ArrayList<>(data.get("items"));
                // Column 5 holds the sales count and column 4 the coupon amount; both are compared
                // as BigDecimal, so 10 ranks above 9 where a string sort would not.
                int col = name.startsWith("top100") ? 5 : 4;
                list.sort(Comparator.comparing((String[] item) -> new BigDecimal(item[col])).reversed());
                list = list.subList(0, Math.min(100, list.size()));
                List<Map<String, Object>> result = new ArrayList<>();
                for (String[] item : page(list, q.get("p"))) {
                    result.add(map("GoodsID", item[0], "Title", item[1], "Pic", API + "img/goods_" + item[0],
                            "IsTmall", item[6].equals("2") ? "1" : "0", "Org_Price", item[3], "Price", qprice(item),
                            "Sales_num", item[5], "Quan_price", item[4] + ".00", "Quan_condition", item[4]));
                }
                return map("result", result);
            }
            case "user/unionlogin": {
                String id = login(q.get("openid"), q.getOrDefault("username", ""));
                return map("r", map("userid", id, "name", names.get(id),
                        "sharetitle", "领券再买, 省钱优品", "shareinfo", names.get(id) + "邀请你一起领优惠券, 先领券再下单更省钱",
                        "shareurl", apkUrl(), "sharepic", API + "img/share_" + id + ".png"));
            }
            case "user/register": {
                if (q.getOrDefault("openid", "").trim().isEmpty()) {
                    return map("response", map("error", map("errordesc", "登录失败, 请重试")));
                }
                String id = login(q.get("openid"), text(q.get("nick")));
                return map("newlotterynum", "0", "response", map("user", map("userid", id, "username", names.get(id),
                        "avatar", q.getOrDefault("avatar", ""), "sex", q.getOrDefault("sex", ""), "integral", "0"), // 本服务器不发积分
                        "diy", new ArrayList<>(), "myrebate_content", new ArrayList<>(), "score2_content", new ArrayList<>(),
                        "cash_content", new ArrayList<>(), "score_content", new ArrayList<>(), "message_list", new ArrayList<>()));
            }
            case "searchface/index": {
                List<Map<String, Object>> categories = new ArrayList<>();
                for (String[] f : data.get("face")) {
                    List<Map<String, Object>> entries = new ArrayList<>();
                    for (String word : f[1].split(",")) {
                        entries.add(map("name", word, "url", API + "img/face_" + f[0] + "_" + (entries.size() + 1) + ".png"));
                    }
                    categories.add(map("type", category(f[0]), "list", entries));
                }
                return map("response", map("s", "200", "categories", categories));
            }
            case "search/index": {
                List<String> words = new ArrayList<>();
                for (String[] w : data.get("hotwords")) {
                    words.add(w[0]);
                }
                return map("r", map("hotname", String.join(";", words)));
            }
            case "soresult/index": {
                // 排序: 0 默认, 3 销量, 4 券额, 2 价格从低到高, 1 价格从高到低
                List<String[]> list = search(text(q.get("key")));
                String type = q.getOrDefault("type", "0");
                if (type.equals("3")) {
                    list.sort(Comparator.comparing((String[] item) -> new BigDecimal(item[5])).reversed());
                } else if (type.equals("4")) {
                    list.sort(Comparator.comparing((String[] item) -> new BigDecimal(item[4])).reversed());
                } else if (type.equals("2")) {
                    list.sort(Comparator.comparing((String[] item) -> new BigDecimal(qprice(item))));
                } else if (type.equals("1")) {
                    list.sort(Comparator.comparing((String[] item) -> new BigDecimal(qprice(item))).reversed());
                }
                return map("r", map("list", coupons(page(list, q.get("page")))));
            }
            case "mycoupon/add": {
                List<Map<String, Object>> mine = coupons.computeIfAbsent(user, k -> new ArrayList<>());
                String itemid = q.getOrDefault("itemid", "");
                mine.removeIf(c -> c.get("itemid").equals(itemid));
                mine.add(0, map("itemid", itemid, "name", text(q.get("name")), "pic", text(q.get("pic")),
                        "plamtype", q.getOrDefault("plamtype", ""), "fakeprice", q.getOrDefault("fakeprice", ""),
                        "qprice", q.getOrDefault("qprice", ""), "salesnum", q.getOrDefault("salesnum", ""),
                        "quanreduce", text(q.get("quanreduce")), "url", text(q.get("url"))));
                return map("r", map("s", "200", "count", String.valueOf(mine.size())));
            }
            case "mycoupon/index":
                return map("r", map("list", page(coupons.getOrDefault(user, new ArrayList<>()), q.get("p"))));
            case "message/index": {
                String key = text(q.get("key"));
                if (key.isEmpty()) {
                    return map("r", map("s", "400", "info", "请输入反馈内容"));
                }
                feedback.computeIfAbsent(user, k -> new ArrayList<>()).add(key);
                return map("r", map("s", "200", "info", "感谢您的反馈"));
            }
            case "index/vercheck": {
                String[] v = data.get("version").get(0);
                boolean newer = Integer.parseInt(q.getOrDefault("vid", "0")) < Integer.parseInt(v[0]);
                return map("response", map("s", 200, "url", newer ? apkUrl() : "", "log", newer ? v[2] : "",
                        "force", newer ? Integer.parseInt(v[3]) : 0));
            }
            case "day/index":
            case "zhe/index":
            case "nine/index": {
                // 每日上新按新到旧, 品牌折扣只有天猫商品, 9块9 只有券后价不过 9.9 的
                String screen = name.substring(0, name.indexOf('/'));
                List<Map<String, Object>> titles = new ArrayList<>();
                for (String[] t : data.get("titles")) {
                    if (t[0].equals(screen)) {
                        titles.add(map("id", t[1], "name", t[2]));
                    }
                }
                String type = q.getOrDefault("type", (String) titles.get(0).get("id"));
                List<String[]> list = new ArrayList<>();
                for (String[] item : data.get("items")) {
                    if ((type.equals("0") || item[2].equals(type))
                            && (!screen.equals("zhe") || item[6].equals("2"))
                            && (!screen.equals("nine") || new BigDecimal(qprice(item)).compareTo(new BigDecimal("9.9")) <= 0)) {
                        // day inserts each match at the front, so the last matching catalogue
                        // lines come first; zhe and nine keep catalogue order.
                        list.add(screen.equals("day") ? 0 : list.size(), item);
                    }
                }
                return map("r", map("titlelist", titles, "list", coupons(page(list, q.get("p")))));
            }
            case "cart/getcart": {
                List<String> ids = Arrays.asList(q.getOrDefault("itemid", "").split(","));
                List<String[]> list = new ArrayList<>();
                for (String[] item : data.get("items")) {
                    if (ids.contains(item[0])) {
                        list.add(item);
                    }
                }
                return map("r", map("list", coupons(list)));
            }
            case "ziliao/upload":
            case "news/upload": {
                byte[] pic;
                try {
                    pic = Base64.getMimeDecoder().decode(q.getOrDefault("pic", ""));
                } catch (IllegalArgumentException e) {
                    pic = new byte[0];
                }
                if (pic.length == 0) {
                    return map("r", map("s", "400", "info", "图片上传失败"));
                }
                String path = "/upload/" + (user.isEmpty() ? "guest" : user) + "_" + (uploads.size() + 1) + ".jpg";
                uploads.put(path, pic);
                return map("r", map("s", "200", "picsrc", API + path.substring(1)));
            }
            case "ziliao/add": {
                Map<String, Object> profile = new LinkedHashMap<>();
                for (String key : new String[]{"name", "birthday", "country", "city", "shenggao", "zhiye", "content",
                        "phone", "qq", "weixin", "photo"}) {
                    profile.put(key, q.getOrDefault(key, ""));
                }
                profiles.put(user, profile);
                return map("r", map("s", "200", "ziliao", profile));
            }
            case "news/add": {
                List<Map<String, Object>> mine = posts.computeIfAbsent(user, k -> new ArrayList<>());
                Map<String, Object> post = map("id", String.valueOf(mine.size() + 1), "pic", q.getOrDefault("pic", ""),
                        "istop", q.getOrDefault("istop", "0"), "info", q.getOrDefault("info", ""));
                mine.add(0, post);
                return map("r", map("s", "200", "news", post, "count", String.valueOf(mine.size())));
            }
            default:
                return null;
        }
    }

    // 同一 openid 总是得到同一用户id
    private String login(String openid, String name) {
        // Ids count up from 10001 in order of first login: the first new openid gets 10001, the
        // second 10002. A missing openid maps to the empty key, so all such logins share one id.
        String id = users.computeIfAbsent(openid == null ? "" : openid, k -> String.valueOf(10001 + users.size()));
        if (!name.isEmpty() || !names.containsKey(id)) {
            names.put(id, name.isEmpty() ? "用户" + id : name);
        }
        return id;
    }

    private String category(String id) {
        for (String[] c : data.get("categories")) {
            if (c[0].equals(id)) {
                return c[1];
            }
        }
        return "";
    }

    // 名称包含搜索词里每个词的商品 (词以空格分开)
    private List<String[]> search(String key) {
        List<String[]> list = new ArrayList<>();
        String[] words = key.trim().toLowerCase().split("\\s+");
        for (String[] item : data.get("items")) {
            boolean all = !key.trim().isEmpty();
            for (String word : words) {
                all &= item[1].toLowerCase().contains(word);
            }
            if (all) {
                list.add(item);
            }
        }
        return list;
    }

    // 联想词: {"result": [["名称", "销量"], ...]}
    private Map<String, Object> suggest(String key) {
        List<Object> result = new ArrayList<>();
        for (String[] item : search(key)) {
            if (result.size() < PAGE_SIZE) {
                result.add(Arrays.asList(item[1], item[5]));
            }
        }
        return map("result", result);
    }

    // 第 p 页 (从 1 起), 每页 10 条
    private static <T> List<T> page(List<T> list, String p) {
        // Pages hold 10 items: p=3 gives items 20 to 29, p=0 or a negative p is read as page 1,
        // and a page past the end is an empty list.
        int n = p == null || p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
        int from = Math.min(list.size(), (n - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static String qprice(String[] item) {
        return new BigDecimal(item[3]).subtract(new BigDecimal(item[4])).toPlainString();
    }

    private static List<Map<String, Object>> coupons(List<String[]> items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] item : items) {
            list.add(map("itemid", item[0], "name", item[1], "pic", API + "img/item_" + item[0] + ".png",
                    "plamtype", item[6], "fakeprice", item[3], "qprice", qprice(item), "salesnum", item[5],
                    "quanreduce", item[4], "url", WEB + "topic.html?id=" + item[0]));
        }
        return list;
    }

    private static String topic(String key) {
        return WEB + "topic.html?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8);
    }

    private String apkUrl() {
        return API + "apk/whynot_" + data.get("version").get(0)[1] + ".apk";
    }

    // www.app.example: 帮助页取自数据, 专题页列出搜索词 (或商品id) 对应的商品
    private String page(String path, Map<String, String> q) {
        String title = null;
        StringBuilder body = new StringBuilder();
        for (String[] p : data.get("pages")) {
            if (p[0].equals(path)) {
                title = p[1];
                body.append("<p>").append(p[2]).append("</p>");
            }
        }
        if (path.equals("/topic.html")) {
            String key = text(q.get("key"));
            title = key.isEmpty() ? "商品详情" : key;
            for (String[] item : data.get("items")) {
                if (item[0].equals(q.get("id")) || (!key.isEmpty() && search(key).contains(item))) {
                    body.append("<p>").append(item[1]).append(" 券后价￥").append(qprice(item)).append("</p>");
                }
            }
        }
        if (title == null) {
            title = "404";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    // 占位图: 每个路径一种纯色
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so one path always gets the same
        // color but different paths can share one.
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // 更新包: 一个只含清单说明的 zip
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // The entry is a text note named like a manifest, not a compiled one, so the download
        // cannot be installed as a real package.
        ZipEntry entry = new ZipEntry("AndroidManifest.xml");
        entry.setTime(0); // 同一地址每次给出同样的字节, 像服务器上的一个文件
        zip.putNextEntry(entry);
        zip.write(("本地服务器的更新包占位: " + path).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static void send(OutputStream out, int code, String type, byte[] bytes) throws IOException {
        // Each reply closes the connection and uses only two status lines: 200 OK, and Not Found
        // for any other code.
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static byte[] json(Object o) {
        StringBuilder sb = new StringBuilder();
        json(sb, o);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void json(StringBuilder sb, Object o) {
        boolean first = true;
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(first ? "" : ",");
                first = false;
                json(sb, e.getKey());
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object v : (List<?>) o) {
                sb.append(first ? "" : ",");
                first = false;
                json(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
