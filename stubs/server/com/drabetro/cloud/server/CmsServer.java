// Stand-in for the app's CMS server: a JDK HttpServer seeded from cms-data.json beside this file,
// answering the app's requests (ConsultRequestManager, FileUploader, login, integral) from its data.
package com.drabetro.cloud.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmsServer implements HttpHandler {

    private static final File DATA = new File("stubs/server/cms-data.json");
    private static HttpServer server;
    private static String base;
    private static JSONObject data;
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new CmsServer());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            reload();
        }
        return base;
    }

    public static synchronized void reload() {
        try {
            String text = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
            data = (JSONObject) expand(JSON.parseObject(text.replace("{base}", String.valueOf(base))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.clear();
    }

    /** Chooses the live category that "lives" answers (requestTvLives names none). */
    public static synchronized void setLiveCat(String catId) {
        data.put("livecat", catId);
    }

    /** Expands each {"@repeat": n, "@from": k, "@of": item} in an array into n items, "#" in their text numbered from k. */
    private static Object expand(Object node) {
        if (node instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                e.setValue(expand(e.getValue()));
            }
        } else if (node instanceof JSONArray) {
            JSONArray items = new JSONArray();
            for (Object item : (JSONArray) node) {
                JSONObject spec = item instanceof JSONObject ? (JSONObject) item : null;
                if (spec != null && spec.containsKey("@repeat")) {
                    int from = spec.containsKey("@from") ? spec.getIntValue("@from") : 1;
                    for (int i = from; i < from + spec.getIntValue("@repeat"); i++) {
                        items.add(JSON.parse(spec.getString("@of").replace("#", String.valueOf(i))));
                    }
                } else {
                    items.add(expand(item));
                }
            }
            return items;
        }
        return node;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<String, String>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] upload = null;
        if (type != null && type.startsWith("multipart/")) {
            upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), p);
        }
        byte[] out;
        if (path.startsWith("files/")) {
            out = files.get(path.substring(6));
        } else {
            JSONObject answer = new JSONObject();
            try {
                Object result;
                synchronized (CmsServer.class) {
                    result = answer(path, p, upload);
                }
                answer.put("status", 1);
                answer.put("message", "ok");
                answer.put("data", result);
            } catch (RuntimeException e) {
                answer.put("status", 0);
                answer.put("message", e.getMessage());
            }
            out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        if (out != null) {
            os.write(out);
        }
        os.close();
    }

    private static Object answer(String path, Map<String, String> p, byte[] upload) {
        if (path.equals("login")) {
            JSONObject account = find(data.getJSONArray("accounts"), "username", p.get("username"));
            if (!account.getString("password").equals(p.get("password"))) {
                throw new IllegalArgumentException("用户名或密码错误");
            }
            JSONObject answer = (JSONObject) account.clone();
            answer.remove("password");
            return answer;
        } else if (path.equals("integral")) {
            find(data.getJSONArray("accounts"), "memberid", p.get("uid"));
            JSONObject points = data.getJSONObject("integral");
            points.put(p.get("uid"), points.getIntValue(p.get("uid")) + 1);
            return points.get(p.get("uid"));
        } else if (path.equals("menu/list")) {
            JSONObject menu = data.getJSONObject("menus").getJSONObject(p.get("menuid"));
            if (menu == null) {
                throw new IllegalArgumentException("栏目不存在");
            }
            JSONObject list = new JSONObject();
            list.put("lists", page(menu.getJSONArray("rows"), p, list, "nextpage"));
            list.put("total", menu.getJSONArray("rows").size());
            JSONObject answer = new JSONObject();
            answer.put("list", list);
            answer.put("slide", p.get("page").equals("1") ? menu.get("slide") : null);
            return answer;
        } else if (path.equals("consult/start") || path.equals("consult/menus")) {
            return data.get(path);
        } else if (path.equals("personal")) {
            return notNull(data.getJSONObject("personal").get(p.get("menuid")), "栏目不存在");
        } else if (path.equals("lives")) {
            return notNull(data.getJSONObject("lives").get(data.getString("livecat")), "栏目不存在");
        } else if (path.equals("live/detail")) {
            for (Object cat : data.getJSONObject("lives").values()) {
                for (String kind : new String[]{"stream", "radio"}) {
                    JSONArray items = ((JSONObject) cat).getJSONArray(kind);
                    for (int i = 0; items != null && i < items.size(); i++) {
                        if (items.getJSONObject(i).getString("id").equals(p.get("id"))) {
                            JSONObject detail = new JSONObject();
                            detail.put("list", items.getJSONObject(i).get("list"));
                            return detail;
                        }
                    }
                }
            }
            throw new IllegalArgumentException("直播不存在");
        } else if (path.equals("report/detail") || path.equals("stat")) {
            JSONObject report = find(data.getJSONArray("reports"), "reportid", p.get("reportid"));
            report.put("stat_url", base + "stat?reportid=" + p.get("reportid"));
            if (path.equals("stat")) {
                report.put("pv", report.getIntValue("pv") + 1);
            }
            return report;
        } else if (path.equals("consult/list")) {
            return consultList(p);
        } else if (path.equals("consult/detail")) {
            JSONObject consult = find(data.getJSONArray("consults"), "cid", p.get("id"));
            consult.put("pv", consult.getIntValue("pv") + 1);
            return consult;
        } else if (path.equals("consult/operation")) {
            JSONObject consult = find(data.getJSONArray("consults"), "cid", p.get("id"));
            if (p.get("operation").equals("digg")) {
                JSONArray diggers = consult.getJSONArray("diggers");
                if (diggers == null) {
                    consult.put("diggers", diggers = new JSONArray());
                }
                if (diggers.contains(p.get("memberid"))) {
                    throw new IllegalArgumentException("已经点过赞了");
                }
                diggers.add(p.get("memberid"));
                consult.put("digg", consult.getIntValue("digg") + 1);
            } else if (p.get("operation").equals("follow")) {
                consult.put("follow", 1 - consult.getIntValue("follow"));
            } else {
                throw new IllegalArgumentException("操作无效");
            }
            return result(p.get("operation"));
        } else if (path.equals("consult/send")) {
            return sendConsult(p);
        } else if (path.equals("upload")) {
            String name = data.getJSONObject("uploads").size() + 1 + "";
            notNull(upload, "没有文件");
            files.put(name, upload);
            JSONObject file = new JSONObject();
            file.put("id", name);
            file.put("vid", "image".equals(p.get("type")) ? null : name);
            file.put("url", base + "files/" + name);
            data.getJSONObject("uploads").put(name, file);
            return file;
        }
        throw new IllegalArgumentException("未知请求 " + path);
    }

    private static JSONObject consultList(Map<String, String> p) {
        int type = Integer.parseInt(p.get("list_type"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray("consults")) {
            JSONObject row = (JSONObject) o;
            if (type == 1 || type == 3 || (type == 2 && row.getIntValue("force") == 1)
                    || (type > 3 && p.get("areaid").equals(row.getString("areaid")))) {
                rows.add(row);
            }
        }
        final String key = type == 3 ? "digg" : "cid";
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue(key) - a.getIntValue(key);
            }
        });
        JSONObject answer = new JSONObject();
        answer.put("data", page(rows, p, answer, "nextpage"));
        answer.put("flash", type == 1 && p.get("page").equals("1") ? data.get("consult_flash") : null);
        return answer;
    }

    private static JSONObject sendConsult(Map<String, String> p) {
        JSONObject account = find(data.getJSONArray("accounts"), "memberid", p.get("memberid"));
        JSONObject contents = new JSONObject();
        contents.put("text", p.get("content"));
        for (Object o : JSON.parseArray(p.get("data_info"))) {
            JSONObject info = (JSONObject) o;
            JSONObject file = (JSONObject) notNull(data.getJSONObject("uploads").get(info.getString("id")), "文件不存在");
            JSONObject item = new JSONObject();
            item.put("content", file.getString("url"));
            if (!info.getString("type").equals("image")) {
                item.put("state", "success");
            }
            if (info.getString("type").equals("video")) {
                JSONObject sd = new JSONObject();
                sd.put("sd", file.getString("url"));
                item.put("content", sd);
            }
            if (!contents.containsKey(info.getString("type"))) {
                contents.put(info.getString("type"), new JSONArray());
            }
            contents.getJSONArray(info.getString("type")).add(item);
        }
        JSONArray consults = data.getJSONArray("consults");
        int cid = 0;
        for (Object o : consults) {
            cid = Math.max(cid, ((JSONObject) o).getIntValue("cid"));
        }
        JSONObject consult = new JSONObject();
        consult.put("cid", String.valueOf(cid + 1));
        consult.put("title", p.get("title"));
        consult.put("typeid", p.get("cid"));
        consult.put("areaid", p.get("department"));
        consult.put("is_public", p.get("is_public"));
        consult.put("realname", account.getString("username"));
        consult.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        consult.put("contents", contents);
        consults.add(consult);
        return result(consult.getString("cid"));
    }

    private static JSONObject result(String message) {
        JSONObject result = new JSONObject();
        result.put("status", 1);
        result.put("message", message);
        return result;
    }

    /** Slices rows by the request's page (from 1) and size, telling in flag whether a later page exists. */
    private static JSONArray page(List<?> rows, Map<String, String> p, JSONObject owner, String flag) {
        int size = Integer.parseInt(p.get("size"));
        int from = Math.max(0, (Integer.parseInt(p.get("page")) - 1) * size);
        owner.put(flag, from + size < rows.size());
        return new JSONArray(new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (value != null && value.equals(items.getJSONObject(i).getString(key))) {
                return items.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("内容不存在: " + value);
    }

    private static Object notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    private static void parseQuery(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Puts the text parts into p and returns the file's bytes. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = field(head, "name");
            String filename = field(head, "filename");
            if (filename != null) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String field(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
