// Stand-in for the 绘享 backend server, which can't be had: a small HTTP server that keeps users, arts,
// comments, likes, dislikes, forwards, codes and versions in memory, starts from seed.json beside it, and
// answers every call of com.zenveren.picasso.net.RestClient. JSON field names are the app's model fields.
// Run alone: mvn -q compile exec:java -Dexec.mainClass=server.PicassoServer [-Dpicasso.port=8080]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class PicassoServer {
    static final int SUCCESS = 0, FAILURE = 1, PAGE_SIZE = 10;
    static final String OWN_ARTS = "03", LIKED_ARTS = "01", COMMENTED_ARTS = "02";

    static class Code { String code, val; }
    static class Version { String id, pingt, riq, lianj, miaos; int bianh; boolean qiangz; }
    static class User { String id, zhangh, toux, jieb, laiy, openid; }
    static class Art {
        String id, kehID, zuop, zuopmc, miaos, leix, jieb, fabsj;
        int kuand, gaod, zhuanfs;
        Set<String> likes = new HashSet<String>(), dislikes = new HashSet<String>();
    }
    static class Comment { String id, zuopID, kehID, pinglnr, pinglsj; }
    static class Like { String zuopID, kehID; }
    static class Seed {
        List<Code> levels, classes, filters;
        List<Version> versions;
        List<User> users;
        List<Art> arts;
        List<Comment> comments;
        List<Like> likes;
    }
    static class ArtPublish { String id, kehID, zuop, leix, miaos, jib; int width, height; }

    private final Gson gson = new Gson();
    private final Seed data;
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private HttpServer http;

    public PicassoServer(File seedFile) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8), Seed.class);
        for (Like l : data.likes) {
            art(l.zuopID).likes.add(l.kehID);
        }
        File[] images = new File(seedFile.getParentFile(), "img").listFiles();
        for (File f : images) {
            pictures.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        for (Art a : data.arts) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(pictures.get(a.zuop)));
            a.kuand = image.getWidth();
            a.gaod = image.getHeight();
        }
    }

    /** Starts listening on the loopback address; port 0 takes a free one. Answers the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("picasso.port", "8080"));
        PicassoServer server = new PicassoServer(new File(System.getProperty("picasso.seed", "stubs/server/seed.json")));
        System.out.println("绘享 stand-in server on http://127.0.0.1:" + server.start(port) + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("img/")) {
                byte[] picture;
                synchronized (this) {
                    picture = pictures.get(path.substring(4));
                }
                send(ex, picture == null ? 404 : 200, picture == null ? new byte[0] : picture,
                        path.endsWith(".png") ? "image/png" : "image/jpeg");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Object answer;
            synchronized (this) {
                answer = "upload".equals(path) ? upload(body) : answer(path, params(ex, body));
            }
            if (answer == null) {
                send(ex, 404, new byte[0], "text/plain");
            } else {
                send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private Object answer(String call, Map<String, String> p) {
        String userID = p.get("userID"), artID = p.get("artID");
        switch (call) {
        case "version": return version(Integer.parseInt(p.get("versionCode")));
        case "topCLs": return topCLs();
        case "arts": return arts(Integer.parseInt(p.get("page")), userID, p.get("level"), p.get("cls"), p.get("filter"));
        case "art": return artDetail(userID, artID);
        case "comments": return comments(Integer.parseInt(p.get("page")), artID);
        case "like": return toggle(artID, userID, true);
        case "dislike": return toggle(artID, userID, false);
        case "deleteArt": return deleteArt(userID, artID);
        case "forwardContent": return forwardContent(userID, artID);
        case "artForward": return artForward(artID, userID);
        case "art_publish": return publish(gson.fromJson(p.get("data"), ArtPublish.class));
        case "login": return login(p.get("laiy"), p.get("openid"));
        case "quit": return user(userID) == null ? failure("用户不存在") : success();
        case "comment": return addComment(userID, artID, p.get("content"));
        default: return null;
        }
    }

    private Object version(int versionCode) {
        Version newest = null;
        boolean forced = false;
        for (Version v : data.versions) {
            if (v.bianh > versionCode) {
                // an update is forced when any version the app lacks is forced
                forced |= v.qiangz;
                if (newest == null || v.bianh > newest.bianh) {
                    newest = v;
                }
            }
        }
        if (newest == null) {
            return failure("已是最新版本");
        }
        JsonObject answer = gson.toJsonTree(newest).getAsJsonObject();
        answer.addProperty("qiangz", forced);
        answer.addProperty("errCode", SUCCESS);
        return answer;
    }

    private Object topCLs() {
        Map<String, Object> answer = success();
        answer.put("levels", data.levels);
        answer.put("classes", data.classes);
        answer.put("filters", data.filters);
        return answer;
    }

    private Object arts(int page, String userID, String level, String cls, String filter) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Art> sorted = new ArrayList<Art>(data.arts);
        // newest first; of arts published in the same second, the later one first
        Collections.reverse(sorted);
        sorted.sort((a, b) -> b.fabsj.compareTo(a.fabsj));
        for (Art a : sorted) {
            if (!isEmpty(level) && !level.equals(a.jieb) || !isEmpty(cls) && !cls.equals(a.leix)) {
                continue;
            }
            if (OWN_ARTS.equals(filter) ? !a.kehID.equals(userID) : a.dislikes.contains(userID)) {
                continue;
            }
            if (LIKED_ARTS.equals(filter) && !a.likes.contains(userID)
                    || COMMENTED_ARTS.equals(filter) && commentOf(userID, a.id) == null) {
                continue;
            }
            list.add(show(a, userID));
        }
        Map<String, Object> answer = success();
        answer.put("list", page(list, page));
        return answer;
    }

    private Object artDetail(String userID, String artID) {
        Art a = art(artID);
        if (a == null) {
            return failure("作品不存在");
        }
        Map<String, Object> answer = success();
        answer.put("art", show(a, userID));
        answer.put("comment", page(commentsOf(artID), 0));
        return answer;
    }

    private Object comments(int page, String artID) {
        if (art(artID) == null) {
            return failure("作品不存在");
        }
        Map<String, Object> answer = success();
        answer.put("comment", page(commentsOf(artID), page));
        return answer;
    }

    private Object toggle(String artID, String userID, boolean like) {
        Art a = art(artID);
        if (a == null || user(userID) == null) {
            return failure(a == null ? "作品不存在" : "用户不存在");
        }
        Set<String> users = like ? a.likes : a.dislikes;
        if (!users.remove(userID)) {
            users.add(userID);
        }
        return success();
    }

    private Object deleteArt(String userID, String artID) {
        Art a = art(artID);
        if (a == null) {
            return failure("作品不存在");
        }
        if (!a.kehID.equals(userID)) {
            return failure("只能删除自己的作品");
        }
        data.arts.remove(a);
        data.comments.removeIf(c -> c.zuopID.equals(artID));
        return success();
    }

    private Object forwardContent(String userID, String artID) {
        Art a = art(artID);
        if (a == null) {
            return failure("作品不存在");
        }
        Comment mine = commentOf(userID, artID);
        Map<String, Object> answer = success();
        answer.put("yipl", mine != null);
        answer.put("yidz", a.likes.contains(userID));
        answer.put("zhuanfnr", mine == null ? "" : mine.pinglnr);
        return answer;
    }

    private Object artForward(String artID, String userID) {
        Art a = art(artID);
        if (a == null || user(userID) == null) {
            return failure(a == null ? "作品不存在" : "用户不存在");
        }
        a.zhuanfs++;
        return success();
    }

    private Object publish(ArtPublish p) {
        User u = p == null ? null : user(p.kehID);
        if (u == null) {
            return failure("用户不存在");
        }
        if (isEmpty(p.zuop) || !pictures.containsKey(p.zuop)) {
            return failure("文件为空");
        }
        Art a = new Art();
        a.id = isEmpty(p.id) ? UUID.randomUUID().toString() : p.id;
        a.kehID = u.id;
        a.zuop = p.zuop;
        a.kuand = p.width;
        a.gaod = p.height;
        a.miaos = p.miaos;
        a.zuopmc = "";
        a.leix = p.leix;
        a.jieb = isEmpty(p.jib) ? u.jieb : p.jib;
        a.fabsj = now();
        data.arts.add(a);
        return success();
    }

    private Object upload(byte[] body) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(body));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return failure("不是图片");
        }
        String path = "u" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        pictures.put(path, body);
        Map<String, Object> answer = success();
        answer.put("path", path);
        answer.put("width", image.getWidth());
        answer.put("height", image.getHeight());
        return answer;
    }

    private Object login(String laiy, String openid) {
        if (isEmpty(laiy) || isEmpty(openid)) {
            return failure("登录失败");
        }
        User found = null;
        for (User u : data.users) {
            if (laiy.equals(u.laiy) && openid.equals(u.openid)) {
                found = u;
            }
        }
        if (found == null) {
            found = new User();
            found.id = UUID.randomUUID().toString();
            found.laiy = laiy;
            found.openid = openid;
            found.zhangh = laiy + "用户" + openid.substring(Math.max(0, openid.length() - 4));
            found.toux = "user1.png";
            found.jieb = data.levels.get(0).code;
            data.users.add(found);
        }
        JsonObject answer = gson.toJsonTree(found).getAsJsonObject();
        answer.addProperty("errCode", SUCCESS);
        return answer;
    }

    private Object addComment(String userID, String artID, String content) {
        if (art(artID) == null || user(userID) == null) {
            return failure(art(artID) == null ? "作品不存在" : "用户不存在");
        }
        if (isEmpty(content)) {
            return failure("评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = UUID.randomUUID().toString();
        c.zuopID = artID;
        c.kehID = userID;
        c.pinglnr = content;
        c.pinglsj = now();
        data.comments.add(c);
        return success();
    }

    /** An art as the list shows it: the author's account and picture, level and class by name, counts, the asker's marks. */
    private Map<String, Object> show(Art a, String userID) {
        User author = user(a.kehID);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", a.id);
        m.put("kehID", a.kehID);
        m.put("zhangh", author == null ? "" : author.zhangh);
        m.put("toux", author == null ? "" : author.toux);
        m.put("jieb", name(data.levels, a.jieb));
        m.put("leix", name(data.classes, a.leix));
        m.put("zuop", a.zuop);
        m.put("zuopmc", a.zuopmc);
        m.put("kuand", a.kuand);
        m.put("gaod", a.gaod);
        m.put("miaos", a.miaos);
        m.put("fabsj", a.fabsj);
        m.put("zhuanfs", a.zhuanfs);
        m.put("pingls", commentsOf(a.id).size());
        m.put("dianzs", a.likes.size());
        m.put("diancs", a.dislikes.size());
        m.put("yidz", a.likes.contains(userID));
        m.put("yidc", a.dislikes.contains(userID));
        return m;
    }

    /** An art's comments, newest first, each with its author's account and picture. */
    private List<Map<String, Object>> commentsOf(String artID) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = data.comments.size() - 1; i >= 0; i--) {
            Comment c = data.comments.get(i);
            if (c.zuopID.equals(artID)) {
                User author = user(c.kehID);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", c.id);
                m.put("zuopID", c.zuopID);
                m.put("kehID", c.kehID);
                m.put("zhangh", author == null ? "" : author.zhangh);
                m.put("toux", author == null ? "" : author.toux);
                m.put("pinglsj", c.pinglsj);
                m.put("pinglnr", c.pinglnr);
                list.add(m);
            }
        }
        return list;
    }

    private Comment commentOf(String userID, String artID) {
        Comment found = null;
        for (Comment c : data.comments) {
            if (c.zuopID.equals(artID) && c.kehID.equals(userID)) {
                found = c;
            }
        }
        return found;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), page * PAGE_SIZE);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Art art(String id) {
        for (Art a : data.arts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private User user(String id) {
        for (User u : data.users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static String name(List<Code> codes, String code) {
        for (Code c : codes) {
            if (c.code.equals(code)) {
                return c.val;
            }
        }
        return "";
    }

    private static Map<String, Object> success() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errCode", SUCCESS);
        return m;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> m = success();
        m.put("errCode", FAILURE);
        m.put("errMsg", message);
        return m;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(body, StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
