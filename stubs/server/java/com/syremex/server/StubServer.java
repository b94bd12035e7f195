/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on localhost
 * (the JDK's com.sun.net.httpserver) that answers the app's calls from the state in data.txt
 * beside it. SMS codes are printed on its output instead of being sent; page signs are not
 * checked. Run alone with `mvn -q compile exec:java@server` (port 8080, or -Dexec.args=PORT).
 */
package com.syremex.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {

    static class Person {
        String id, name, sfz, addr;
        List<String> mobiles;
        List<Item> items = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        int read;
    }

    static class Item {
        String pkPhhd, title;
        int type, count, candel;
        List<Photo> photos = new ArrayList<>();
    }

    static class Photo {
        String id;
        byte[] data;
        Item item;
    }

    private final File dir;
    private final HttpServer http;
    private final Map<String, Person> people = new LinkedHashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final Map<String, Photo> photos = new HashMap<>();
    private final List<Map<String, Object>> contents = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private String hotline;
    private String[] version;
    private int photoSeq;

    public StubServer(File dir, int port) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "data.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                load(line.split("\t"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    /** host:port, the value of the app's fcb.server setting. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last code sent to this mobile: what the SMS would have carried. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public void stop() {
        http.stop(0);
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "hotline":
                hotline = f[1];
                break;
            case "version":
                version = f;
                break;
            case "person":
                Person p = new Person();
                p.id = f[1];
                p.name = f[2];
                p.sfz = f[3];
                p.addr = f[4];
                p.mobiles = Arrays.asList(f[5].split(","));
                people.put(p.id, p);
                break;
            case "item":
                Item item = new Item();
                item.pkPhhd = f[2];
                item.type = Integer.parseInt(f[3]);
                item.title = f[4];
                item.count = Integer.parseInt(f[5]);
                item.candel = Integer.parseInt(f[6]);
                people.get(f[1]).items.add(item);
                items.put(item.pkPhhd, item);
                break;
            case "photo":
                try {
                    addPhoto(items.get(f[1]), Files.readAllBytes(new File(dir, "files/" + f[2]).toPath()));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            case "message":
                people.get(f[1]).messages.add(f[2]);
                break;
            case "content":
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("type", Integer.parseInt(f[1]));
                c.put("title", f[2]);
                c.put("url", f[3]);
                contents.add(c);
                break;
            default:
                throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> q = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), q, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), q);
        }
        if (path.startsWith("/home/api/")) {
            String json = new Gson().toJson(api(path.substring(10), q, files, base));
            send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/home/photo/index") || path.equals("/home/help/message")) {
            // Page signs are never read here: only the id parameter picks the person, and msg
            // picks a message on the help page, so any sign the app appends is ignored.
            Person p = people.get(q.get("id"));
            String html = p == null ? page("", "<p>未找到补助对象</p>")
                    : path.equals("/home/photo/index") ? photoPage(p, base) : helpPage(p, q.get("msg"));
            send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/uploads/") && photos.containsKey(path.substring(9).replace(".jpg", ""))) {
            send(ex, 200, "image/jpeg", photos.get(path.substring(9).replace(".jpg", "")).data);
        } else if (path.startsWith("/files/") && new File(dir, path.substring(1)).isFile()) {
            File file = new File(dir, path.substring(1));
            send(ex, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> api(String command, Map<String, String> q, Map<String, byte[]> files, String base) {
        Person person = find(q.get("sfz"), q.get("xm"));
        switch (command) {
            case "sendMessage": {
                // No SMS goes out: the six-digit code is only printed and kept per mobile in
                // codes, where login compares against it and lastCode reads it back.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(q.get("mobile"), code);
                System.out.println("SMS to " + q.get("mobile") + ": 验证码 " + code);
                return answer(1, "验证码已发送", null);
            }
            case "login":
                return q.get("code") != null && q.get("code").equals(codes.get(q.get("mobile")))
                        ? answer(1, "登录成功", null) : answer(0, "验证码错误", null);
            case "getPersonList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Person p : people.values()) {
                    if (p.mobiles.contains(q.get("mobile"))) {
                        list.add(map("id", p.id, "addr", p.addr, "xm", p.name, "sfz", p.sfz));
                    }
                }
                return answer(1, "", list);
            }
            case "idAuth":
                return person == null ? answer(0, "未查询到该补助对象，如有疑问请拨打服务热线" + hotline + "。", null)
                        : answer(1, "", map("id", person.id, "addr", person.addr));
            case "helpMessageNum":
                return person == null ? answer(0, "未查询到该补助对象", null)
                        : answer(1, "", person.messages.size() - person.read);
            case "getVersion":
                return answer(1, "", map("version", version[1], "depiction", version[2],
                        "android_update_addr", absolute(base, version[3])));
            case "fcb": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : contents) {
                    Map<String, Object> item = new LinkedHashMap<>(c);
                    item.put("url", absolute(base, (String) c.get("url")));
                    list.add(item);
                }
                return answer(1, "", list);
            }
            case "multiUpload": {
                Item item = items.get(q.get("pk_phhd"));
                if (item == null || files.isEmpty()) {
                    return answer(0, "上传失败", null);
                }
                List<String> ids = new ArrayList<>();
                for (byte[] data : files.values()) {
                    ids.add(addPhoto(item, data));
                }
                return answer(1, "上传成功", ids);
            }
            case "reUpload": {
                Photo photo = photos.get(q.get("pk_phrec"));
                if (photo == null || files.isEmpty() || photo.item.candel == 2) {
                    return answer(0, "上传失败", null);
                }
                photo.data = files.values().iterator().next();
                return answer(1, "上传成功", null);
            }
            case "delImg": {
                Photo photo = photos.get(q.get("pk_phrec"));
                if (photo == null || photo.item.candel != 0) {
                    return answer(0, "不能删除", null);
                }
                photos.remove(photo.id);
                photo.item.photos.remove(photo);
                return answer(1, "删除成功", null);
            }
            default:
                return answer(0, "unknown command " + command, null);
        }
    }

    private String addPhoto(Item item, byte[] data) {
        Photo photo = new Photo();
        photo.id = "r" + (++photoSeq);
        photo.data = data;
        photo.item = item;
        item.photos.add(photo);
        photos.put(photo.id, photo);
        return photo.id;
    }

    private Person find(String sfz, String name) {
        for (Person p : people.values()) {
            if (p.sfz.equalsIgnoreCase(String.valueOf(sfz)) && p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private String photoPage(Person p, String base) {
        StringBuilder sb = new StringBuilder("<h3>" + p.name + " " + p.addr + "</h3>");
        boolean done = true;
        for (Item item : p.items) {
            int left = item.count - item.photos.size();
            done &= left <= 0;
            sb.append("<div><b>").append(item.title).append("</b> ").append(item.photos.size())
                    .append('/').append(item.count).append("<br>");
            for (Photo photo : item.photos) {
                String url = base + "/uploads/" + photo.id + ".jpg";
                sb.append("<a href=\"javascript:back.reUpload('").append(photo.id).append("','").append(url)
                        .append("',").append(item.candel).append(")\"><img src=\"").append(url).append("\" width=\"80\"></a>");
            }
            if (left > 0) {
                sb.append("<a href=\"javascript:back.openCamera(").append(item.type).append(",'").append(item.pkPhhd)
                        .append("',").append(left).append(',').append(left).append(")\">上传</a>");
            }
            sb.append("</div>");
        }
        sb.append("<a href=\"javascript:back.backToHomepage()\">返回首页</a>");
        return page(done ? "上传成功" : "拍一拍", sb.toString());
    }

    private String helpPage(Person p, String msg) {
        p.read = p.messages.size();
        if (msg != null && Integer.parseInt(msg) < p.messages.size()) {
            return page("消息详情", "<p>" + p.messages.get(Integer.parseInt(msg)) + "</p>");
        }
        StringBuilder sb = new StringBuilder("<h3>" + p.name + "</h3>");
        for (int i = 0; i < p.messages.size(); i++) {
            sb.append("<p><a href=\"?id=").append(p.id).append("&msg=").append(i).append("\">")
                    .append(p.messages.get(i)).append("</a></p>");
        }
        if (p.messages.isEmpty()) {
            sb.append("<script>back.showAlert('暂无补助信息')</script>");
        }
        sb.append("<p>服务热线 <a href=\"tel:").append(hotline).append("\">").append(hotline).append("</a></p>")
                .append("<a href=\"javascript:back.backToHomepage()\">返回首页</a>");
        return page("补助信息", sb.toString());
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<script>back.setWebpageTitle('" + title + "')</script>" + body + "</body></html>";
    }

    private static Map<String, Object> answer(int status, String message, Object data) {
        return map("status", status, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String absolute(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Fields go to values, parts with a filename to files, both by their name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> values, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headersStart);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                files.put(name, content);
            } else {
                values.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        return at < 0 ? null : headers.substring(at + key.length() + 3, headers.indexOf('"', at + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = from; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File("stubs/server"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://" + server.address() + " (app setting -Dfcb.server=" + server.address() + ")");
    }
}
