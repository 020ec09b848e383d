/*
 * Stand-in for the app's API server, which is not here: the endpoints of ZQSWApis, answered from the
 * shipped JSON data (stubs/server/data) and from what the app posted since the start (kept in memory).
 * Sign-in is a plain stand-in: it accepts the shipped accounts and hands out random tokens; a call
 * with a token it did not hand out gets status 401.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Api {

    static final int FAILED = 500;
    static final int TOKEN_INVALID = 401;
    static final int NOT_FOUND = 404;

    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        Object handle(ApiStubServer.Req r, Session s);
    }

    /** A token handed out: temp tokens only name the account, to pick an enterprise with. */
    private static class Session {
        final String mobile;
        final JsonObject user;
        final boolean temp;

        Session(String mobile, JsonObject user, boolean temp) {
            this.mobile = mobile;
            this.user = user;
            this.temp = temp;
        }
    }

    private final File dataDir;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final JsonObject store;
    private final JsonObject content;
    private final Map<String, JsonObject> enterprises = new LinkedHashMap<>();
    private final Map<Long, JsonObject> departments = new HashMap<>();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> books = new LinkedHashMap<>();
    private final Map<Long, JsonObject> classify = new LinkedHashMap<>();

    // What the app posted, kept in memory.
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> systemMarks = new ArrayList<>();
    private final List<JsonObject> userMarks = new ArrayList<>();
    private final List<JsonObject> notes = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> actions = new ArrayList<>();
    private final Map<String, Long> taskTimes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    Api(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonElement e : json("enterprises.json").getAsJsonArray()) {
            JsonObject enterprise = e.getAsJsonObject();
            enterprises.put(str(enterprise, "id"), enterprise);
            for (JsonElement d : enterprise.getAsJsonArray("departments")) {
                departments.put(num(d.getAsJsonObject(), "id"), d.getAsJsonObject());
            }
            for (JsonElement u : enterprise.getAsJsonArray("users")) {
                u.getAsJsonObject().addProperty("eid", str(enterprise, "id"));
                users.put(num(u.getAsJsonObject(), "userId"), u.getAsJsonObject());
            }
        }
        JsonObject catalog = json("books.json").getAsJsonObject();
        index(catalog.getAsJsonArray("books"), "id", books);
        index(catalog.getAsJsonArray("classify"), "id", classify);
        store = json("store.json").getAsJsonObject();
        content = json("content.json").getAsJsonObject();
        for (JsonElement c : content.getAsJsonArray("comments")) {
            comments.add(c.getAsJsonObject());
        }
        // The shipped messages are dated from the start: the newest an hour old, their order and spacing kept.
        List<JsonObject> messages = list(content.getAsJsonArray("messages"));
        long shift = System.currentTimeMillis() - 3600000
                - messages.stream().mapToLong(m -> num(m, "createTime")).max().orElse(0);
        for (JsonObject m : messages) {
            m.addProperty("createTime", String.valueOf(num(m, "createTime") + shift));
            m.addProperty("modifyTime", String.valueOf(num(m, "modifyTime") + shift));
        }
        signIn();
        contacts();
        bookstore();
        textbooks();
        marksAndNotes();
        study();
    }

    // ---------------------------------------------------------------- dispatch

    boolean knows(String path) {
        return routes.containsKey(path);
    }

    synchronized Object call(String path, ApiStubServer.Req r) {
        String token = r.token != null && !r.token.isEmpty() ? r.token : r.str("token");
        Session session = token == null ? null : sessions.get(token);
        if (!open.contains(path) && (session == null || session.temp)) {
            throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return routes.get(path).handle(r, session);
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    synchronized String verifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    private void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---------------------------------------------------------------- sign-in and user

    private void signIn() {
        open.addAll(Arrays.asList("api/login", "api/guestLogin", "api/enterprise/getEnterpriseList",
                "api/getVerify", "api/forgetPassWord"));
        on("api/login", (r, s) -> {
            JsonObject user = first(users.values(), u -> !isGuest(u) && str(u, "mobile").equals(r.str("username"))
                    && str(u, "password").equals(r.str("password")));
            if (user == null) {
                throw new ApiError(FAILED, "用户名或密码错误");
            }
            return map("token", issue(str(user, "mobile"), null, true));
        });
        on("api/guestLogin", (r, s) -> map("token", issue(null, first(users.values(), Api::isGuest), true)));
        on("api/enterprise/getEnterpriseList", (r, s) -> {
            if (s == null) {
                throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject u : users.values()) {
                boolean guest = s.user != null && isGuest(s.user);
                if (guest ? u == s.user : !isGuest(u) && str(u, "mobile").equals(s.mobile)) {
                    JsonObject enterprise = enterprises.get(str(u, "eid"));
                    list.add(map("id", str(enterprise, "id"), "name", str(enterprise, "name"),
                            "enterpriseToken", issue(s.mobile, u, false)));
                }
            }
            return list;
        });
        on("api/reflushToken", (r, s) -> map("token", issue(s.mobile, s.user, false)));
        on("api/getVerify", (r, s) -> {
            String phone = r.str("username");
            if (first(users.values(), u -> !isGuest(u) && str(u, "mobile").equals(phone)) == null) {
                throw new ApiError(FAILED, "该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            verifyCodes.put(phone, code);
            System.out.println("verify code for " + phone + ": " + code);
            return "";
        });
        on("api/forgetPassWord", (r, s) -> {
            String phone = r.str("username");
            if (r.str("verify") == null || !r.str("verify").equals(verifyCodes.get(phone))) {
                throw new ApiError(FAILED, "验证码错误");
            }
            verifyCodes.remove(phone);
            users.values().stream().filter(u -> str(u, "mobile").equals(phone))
                    .forEach(u -> u.addProperty("password", r.str("pwd")));
            return "";
        });
        on("api/user/getUserInfo", (r, s) -> userInfo(s.user));
        on("api/user/updateUser", (r, s) -> {
            if (r.file == null) {
                throw new ApiError(FAILED, "没有收到头像文件");
            }
            String name = "upload/avatar-" + str(s.user, "userId") + "-" + (nextId++) + ".jpg";
            uploads.put(name, r.file);
            s.user.addProperty("userHead", "/files/" + name);
            return "/files/" + name;
        });
        on("api/EnterpriseConfigure/getEnterpriseConfigure", (r, s) ->
                enterprises.get(str(s.user, "eid")).get("config"));
    }

    private String issue(String mobile, JsonObject user, boolean temp) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, new Session(user != null ? str(user, "mobile") : mobile, user, temp));
        return token;
    }

    private static boolean isGuest(JsonObject user) {
        return user.has("guest") && user.get("guest").getAsBoolean();
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("guest");
        info.addProperty("departmentalName", departmentName(user));
        info.addProperty("readTime", readMinutes(user, null));
        return info;
    }

    private String departmentName(JsonObject user) {
        JsonObject department = departments.get(num(user, "departmentalId"));
        return department != null ? str(department, "name") : str(enterprises.get(str(user, "eid")), "name");
    }

    private List<JsonObject> colleagues(JsonObject user) {
        return users.values().stream().filter(u -> !isGuest(u) && str(u, "eid").equals(str(user, "eid")))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- contacts

    private void contacts() {
        on("api/user/getDepartmentalList", (r, s) -> enterprises.get(str(s.user, "eid")).get("departments"));
        on("api/user/getUserList", (r, s) -> {
            String key = r.str("key");
            long department = r.num("departmentalId") == 0 ? 1010 : r.num("departmentalId");
            List<Object> rows = colleagues(s.user).stream()
                    .filter(u -> r.has("key") ? str(u, "userName").contains(key) || str(u, "mobile").contains(key) || str(u, "accId").equals(key)
                            : num(u, "departmentalId") == department)
                    .map(this::userInfo).collect(Collectors.toList());
            return page(rows, r.num("currentPage"), r.num("count"));
        });
    }

    // ---------------------------------------------------------------- bookstore, services, media

    private void bookstore() {
        on("api/banner/getSevenBannerList", (r, s) -> store.get("banners"));
        on("api/getClassicColumnContentList", (r, s) -> page(columnContent(store.getAsJsonArray("focus")), 1, 0));
        on("api/getColumnInfoList", (r, s) -> list(store.getAsJsonArray("columns")).stream()
                .map(c -> map("id", num(c, "id"), "name", str(c, "name"), "cover", str(c, "cover")))
                .collect(Collectors.toList()));
        on("api/getColumnContentList", (r, s) -> {
            JsonObject column = first(list(store.getAsJsonArray("columns")), c -> num(c, "id") == r.num("columnId"));
            if (column == null) {
                throw new ApiError(NOT_FOUND, "栏目不存在");
            }
            return page(columnContent(column.getAsJsonArray("books")), r.num("currentPage"), r.num("count"));
        });
        on("api/homeAppInterface/getRecommendAppList", (r, s) -> store.get("recommendApps"));
        on("api/homeAppInterface/getImportantAppList", (r, s) -> suggestion("suggest"));
        on("api/homeAppInterface/getImportantAppList2", (r, s) -> suggestion("suggest2"));
        on("api/applicationTypeInterface/getApplicationTypeList", (r, s) -> store.get("services"));
        on("api/applicationInterface/getApplicationResourceList", (r, s) ->
                page(list(resources(r.str("appId"))), r.num("curPage"), r.num("pageSize")));
        on("api/audioAndVideo/getAudioAndVideoInfo", (r, s) -> byId("videos", r.num("id")));
        on("api/cloudFileInterface/getCloudFileById", (r, s) -> byId("cloudFiles", r.num("id")));
        on("api/enterpriseNewsInterface/getEnterpriseNewsById", (r, s) -> byId("news", r.num("id")));
        on("api/partyMembershipDues/getEnterprisePartyMembershipDues", (r, s) -> content.get("ccbUrl"));
        on("api/client/clientUpdateInfo", (r, s) -> list(content.getAsJsonArray("update")).stream()
                .filter(u -> r.clientVersion == null || newer(str(u, "versionName"),
                        r.clientVersion.substring(r.clientVersion.lastIndexOf('|') + 1)))
                .collect(Collectors.toList()));
        on("api/messageInterface/getMessageList", (r, s) -> page(list(content.getAsJsonArray("messages")).stream()
                .filter(m -> !r.has("time") || Long.parseLong(str(m, "createTime")) > r.num("time"))
                .sorted(Comparator.comparing((JsonObject m) -> Long.parseLong(str(m, "createTime"))).reversed())
                .collect(Collectors.toList()), r.num("currentPage"), r.num("count")));
    }

    private Map<String, Object> suggestion(String key) {
        JsonObject app = store.getAsJsonObject(key).deepCopy();
        app.add("resources", resources(str(app, "appId")));
        return map("appId", num(app, "appId"), "appType", str(app, "appType"), "appName", str(app, "appName"),
                "cover", str(app, "cover"), "resources", app.get("resources"));
    }

    private JsonArray resources(String appId) {
        JsonObject all = store.getAsJsonObject("resources");
        return all.has(appId) ? all.getAsJsonArray(appId) : new JsonArray();
    }

    private JsonObject byId(String kind, long id) {
        JsonObject item = first(list(content.getAsJsonArray(kind)), o -> num(o, "id") == id);
        if (item == null) {
            throw new ApiError(NOT_FOUND, "内容不存在");
        }
        return item;
    }

    private static boolean newer(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0, y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- textbooks, audiobooks, categories

    private void textbooks() {
        on("api/textBook/getTextBookInfo", (r, s) -> bookInfo(book(r.num("bookId"))));
        on("api/getAudioBookInfo", (r, s) -> bookInfo(book(r.num("bookId"))));
        on("api/textBook/getBookChapterListAll", (r, s) -> chapters(book(r.num("bookId"))));
        on("api/textBook/textBookChapterContent", (r, s) -> {
            Map<String, Object> chapter = first(chapters(book(r.num("bookId"))),
                    c -> c.get("chapterId").equals(String.valueOf(r.num("chapterId"))));
            if (chapter == null) {
                throw new ApiError(NOT_FOUND, "章节不存在");
            }
            return map("chapterId", r.num("chapterId"), "chapterName", chapter.get("chapterName"),
                    "chapterContent", chapterHtml(chapter.get("chapterId")));
        });
        on("api/getAudioList", (r, s) -> {
            JsonObject book = book(r.num("bookId"));
            List<Object> rows = new ArrayList<>();
            for (JsonObject c : list(book.has("chapters") ? book.getAsJsonArray("chapters") : new JsonArray())) {
                long size = new File(dataDir, str(c, "file")).length();
                rows.add(map("id", num(c, "id"), "name", str(c, "name"), "cover", str(book, "cover"),
                        "length", num(c, "length"), "audioFileList", Arrays.asList(map("kbps", 128, "size", size,
                                "sizeName", String.format("%.1fKB", size / 1024.0), "url", str(c, "file")))));
            }
            return page(rows, r.num("currentPage"), r.num("count"));
        });
        on("api/drm/ticket", (r, s) -> CebWriter.ticket(contentKey(textbook(r.num("bookId")))));
        on("api/drm/downloadCeb", (r, s) -> {
            JsonObject book = textbook(r.num("bookId"));
            List<String[]> chapters = new ArrayList<>();
            for (Map<String, Object> c : chapters(book)) {
                chapters.add(new String[]{(String) c.get("chapterId"), (String) c.get("chapterName"),
                        chapterHtml(c.get("chapterId")).replace("\"/files/", "\"" + r.base + "/files/")});
            }
            return CebWriter.build(str(book, "id"), str(book, "name"), str(book, "author"), chapters, contentKey(book));
        });
        on("api/bookClassify/selectBookClassifyList", (r, s) -> classify.values().stream()
                .filter(c -> num(c, "parentId") == r.num("classifyId") && num(c, "bookType") == r.num("bookType"))
                .map(c -> map("id", num(c, "id"), "name", str(c, "name"), "imageUrl", str(c, "imageUrl"),
                        "isMusic", num(c, "bookType") == 2))
                .collect(Collectors.toList()));
        on("api/bookClassify/selectBooks", (r, s) -> {
            String key = r.str("keyWord");
            List<Object> rows = books.values().stream()
                    .filter(b -> r.has("keyWord")
                            ? !key.isEmpty() && (str(b, "name") + str(b, "author") + str(b, "keyWords")).contains(key)
                            : num(b, "type") == r.num("bookType")
                            && inCategory(num(b, "classifyId"), r.num("classifyId")))
                    .map(b -> {
                        Map<String, Object> row = map("id", num(b, "id"), "name", str(b, "name"),
                                "author", str(b, "author"), "type", str(b, "type"), "cover", str(b, "cover"),
                                "desc", str(b, "desc"));
                        row.put("graphicBook", bookInfo(b).get("graphicBook"));
                        return row;
                    }).collect(Collectors.toList());
            return page(rows, r.num("curPage"), r.num("pageSize"));
        });
    }

    private JsonObject book(long id) {
        JsonObject book = books.get(id);
        if (book == null) {
            throw new ApiError(NOT_FOUND, "书籍不存在");
        }
        return book;
    }

    private JsonObject textbook(long id) {
        JsonObject book = books.get(id);
        if (book == null || num(book, "type") != 1) {
            throw new ApiError(NOT_FOUND, "书籍不存在");
        }
        return book;
    }

    private boolean inCategory(long category, long ancestor) {
        for (long c = category; c != 0 && classify.containsKey(c); c = num(classify.get(c), "parentId")) {
            if (c == ancestor) {
                return true;
            }
        }
        return ancestor == 0;
    }

    /** BookInfoBean and AudioBookInfoBean in one: bookType (int) and type (text) both name the kind. */
    private Map<String, Object> bookInfo(JsonObject b) {
        JsonObject category = classify.get(num(b, "classifyId"));
        JsonObject parent = category == null ? null : classify.get(num(category, "parentId"));
        int chapterCount = num(b, "type") == 1 ? chapters(b).size() : b.getAsJsonArray("chapters").size();
        Map<String, Object> info = map("id", num(b, "id"), "bookId", num(b, "id"), "bookType", num(b, "type"),
                "type", str(b, "type"), "name", str(b, "name"), "author", str(b, "author"), "cover", str(b, "cover"),
                "desc", str(b, "desc"), "createTime", str(b, "createTime"), "updateTime", str(b, "createTime"),
                "keyWords", str(b, "keyWords"), "recommend", str(b, "recommend"), "status", 1, "isDelete", "0",
                "primaryClassification", parent == null ? "" : str(parent, "name"),
                "twoLevelClassification", category == null ? "" : str(category, "name"));
        if (num(b, "type") == 1) {
            long words = chapters(b).stream().mapToLong(c -> chapterHtml(c.get("chapterId"))
                    .replaceAll("<[^>]*>", "").replaceAll("\\s", "").length()).sum();
            info.put("graphicBook", map("authorID", str(b, "author"), "bigCover", str(b, "cover"),
                    "chapterCount", chapterCount, "finished", str(b, "finished"), "longIntroduction", str(b, "desc"),
                    "wordCounts", String.valueOf(words)));
        } else {
            info.put("audioInfo", map("seriesID", num(b, "id"), "bookName", str(b, "name"),
                    "authorName", str(b, "author"), "announcerName", str(b, "announcer"), "cover", str(b, "cover"),
                    "brief", str(b, "desc"),
                    "chapterCount", chapterCount, "hits", num(b, "hits"), "subClassID", num(b, "classifyId"),
                    "subClassName", info.get("twoLevelClassification"), "statusDescribe", "完结", "isFree", true));
        }
        return info;
    }

    /** BookChapterBean rows: chapterId, chapterName, volumeId, volumeName (ids as text). */
    private List<Map<String, Object>> chapters(JsonObject book) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject v : list(book.has("volumes") ? book.getAsJsonArray("volumes") : new JsonArray())) {
            for (JsonObject c : list(v.getAsJsonArray("chapters"))) {
                rows.add(map("chapterId", str(c, "chapterId"), "chapterName", str(c, "chapterName"),
                        "volumeId", str(v, "volumeId"), "volumeName", str(v, "volumeName")));
            }
        }
        return rows;
    }

    private String chapterHtml(Object chapterId) {
        return read(new File(dataDir, "chapters/" + chapterId + ".html"));
    }

    private List<Object> columnContent(JsonArray ids) {
        List<Object> rows = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject b = book(id.getAsLong());
            rows.add(map("id", num(b, "id"), "title", str(b, "name"), "cover", str(b, "cover"), "type", num(b, "type"),
                    "desc", str(b, "desc"), "source", str(b, "author")));
        }
        return rows;
    }

    /** A fixed 16-byte content key per textbook. */
    private static byte[] contentKey(JsonObject book) {
        try {
            byte[] seed = ("apistub-book-" + str(book, "id")).getBytes(StandardCharsets.UTF_8);
            return MessageDigest.getInstance("MD5").digest(seed);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- bookmarks, notes, comments

    private void marksAndNotes() {
        on("api/systemBookMark/insertSystemBookMark", (r, s) -> {
            systemMarks.removeIf(m -> mine(m, s) && num(m, "bookId") == r.num("bookId"));
            return add(systemMarks, mark(r, s));
        });
        on("api/systemBookMark/getSystemBookMarkList", (r, s) -> page(newest(systemMarks,
                m -> mine(m, s) && num(m, "bookId") == r.num("bookId")), r.num("curPage"), r.num("pageSize")));
        on("api/systemBookMark/getAllSystemBookMark", (r, s) -> page(newest(systemMarks, m -> mine(m, s)).stream()
                .map(m -> bookRow(m, "content", str(parse(str(m, "value")), "chapterName")))
                .collect(Collectors.toList()), r.num("curPage"), r.num("pageSize")));
        on("api/userBookMark/insertUserBookMark", (r, s) -> {
            JsonObject mark = mark(r, s);
            if (shelf(mark)) {
                userMarks.removeIf(m -> mine(m, s) && shelf(m) && num(m, "bookId") == num(mark, "bookId"));
            }
            return add(userMarks, mark);
        });
        on("api/userBookMark/getUserBookMarkList", (r, s) -> page(newest(userMarks,
                m -> mine(m, s) && num(m, "bookId") == r.num("bookId")), r.num("curPage"), r.num("pageSize")));
        on("api/userBookMark/getAllUserBookMark", (r, s) -> page(newest(userMarks, m -> mine(m, s) && shelf(m)).stream()
                .map(m -> bookRow(m, "chapterId", num(m, "chapterId"), "value", str(m, "value")))
                .collect(Collectors.toList()), r.num("curPage"), r.num("pageSize")));
        on("api/userBookMark/deleteUserBookMark", (r, s) -> {
            Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(r.str("ids")).split(",")));
            userMarks.removeIf(m -> mine(m, s) && ids.contains(str(m, "id")));
            return "";
        });
        on("api/userBookMark/deleteUserBookMarkByBookId", (r, s) -> {
            userMarks.removeIf(m -> mine(m, s) && num(m, "bookId") == r.num("bookId"));
            return "";
        });
        on("api/userBookNote/insertUserBookNote", (r, s) -> add(notes, mark(r, s)));
        on("api/userBookNote/updateUserBookNote", (r, s) -> {
            JsonObject note = first(notes, n -> mine(n, s) && num(n, "id") == r.num("id"));
            if (note == null) {
                throw new ApiError(NOT_FOUND, "笔记不存在");
            }
            note.addProperty("name", r.str("name"));
            note.addProperty("content", r.str("content"));
            note.addProperty("value", r.str("value"));
            note.addProperty("modifyTimeStamp", System.currentTimeMillis());
            return num(note, "id");
        });
        on("api/userBookNote/deleteUserBookNote", (r, s) -> {
            notes.removeIf(n -> mine(n, s) && num(n, "id") == r.num("ids"));
            return "";
        });
        on("api/userBookNote/getUserBookNoteList", (r, s) -> page(newest(notes,
                n -> mine(n, s) && num(n, "bookId") == r.num("bookId")), r.num("curPage"), r.num("pageSize")));
        on("api/userBookNote/getUserAllBookNotes", (r, s) -> {
            Map<Long, List<JsonObject>> byBook = newest(notes, n -> mine(n, s)).stream()
                    .collect(Collectors.groupingBy(n -> num(n, "bookId"), LinkedHashMap::new, Collectors.toList()));
            List<Object> rows = new ArrayList<>();
            byBook.values().forEach(list -> rows.add(bookRow(list.get(0), "total", list.size())));
            return page(rows, r.num("curPage"), r.num("pageSize"));
        });
        on("api/user/comment/addComment", (r, s) -> {
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId++);
            c.addProperty("userId", num(s.user, "userId"));
            c.addProperty("contentId", r.num("contentId"));
            c.addProperty("contentType", r.num("contentType"));
            c.addProperty("commentContent", r.str("commentContent"));
            c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comments.add(c);
            return "";
        });
        on("api/user/comment/getCommentlist", (r, s) -> page(comments.stream()
                .filter(c -> num(c, "contentType") == r.num("contentType")
                        && (!r.has("contentId") || num(c, "contentId") == r.num("contentId"))
                        && (!"true".equals(r.str("isShowSelf")) || mine(c, s)))
                .sorted(Comparator.comparing((JsonObject c) -> num(c, "id")).reversed())
                .map(c -> comment(c, s)).collect(Collectors.toList()), r.num("curPage"), r.num("pageSize")));
    }

    /** BookMarkBean: id, bookId, chapterId, name, content, value, modifyTimeStamp (plus the owner). */
    private JsonObject mark(ApiStubServer.Req r, Session s) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("userId", num(s.user, "userId"));
        m.addProperty("bookId", r.num("bookId"));
        m.addProperty("chapterId", r.num("chapterId"));
        m.addProperty("name", r.str("name"));
        m.addProperty("content", r.str("content"));
        m.addProperty("value", r.str("value"));
        m.addProperty("modifyTimeStamp", System.currentTimeMillis());
        return m;
    }

    /** The book a mark or note belongs to (from the catalog, else from its value), plus extra fields. */
    private Map<String, Object> bookRow(JsonObject mark, Object... extra) {
        JsonObject b = books.get(num(mark, "bookId"));
        JsonObject value = parse(str(mark, "value"));
        Map<String, Object> row = map("bookId", num(mark, "bookId"),
                "bookName", b != null ? str(b, "name") : str(value, "bookName"),
                "author", str(b != null ? b : value, "author"), "cover", b != null ? str(b, "cover") : "",
                "bookType", b != null ? str(b, "type") : "1");
        row.putAll(map(extra));
        return row;
    }

    private static long add(List<JsonObject> list, JsonObject item) {
        list.add(item);
        return num(item, "id");
    }

    private static boolean mine(JsonObject item, Session s) {
        return num(item, "userId") == num(s.user, "userId");
    }

    /** A shelf entry is a user bookmark whose value says bookMarkType 2. */
    private static boolean shelf(JsonObject mark) {
        return num(parse(str(mark, "value")), "bookMarkType") == 2;
    }

    private static List<JsonObject> newest(List<JsonObject> list, Predicate<JsonObject> filter) {
        return list.stream().filter(filter).sorted(Comparator.comparing((JsonObject m) -> num(m, "id")).reversed())
                .collect(Collectors.toList());
    }

    private Map<String, Object> comment(JsonObject c, Session s) {
        JsonObject author = users.get(num(c, "userId"));
        long id = num(c, "contentId");
        int type = (int) num(c, "contentType");
        JsonObject item = type == 1 ? books.get(id) : first(list(content.getAsJsonArray(
                type == 2 ? "news" : type == 3 ? "videos" : "cloudFiles")), o -> num(o, "id") == id);
        Map<String, Object> info = item == null ? null : map("contentId", String.valueOf(id),
                "bookType", type == 1 ? num(item, "type") : 0,
                "contentTitle", str(item, item.has("title") ? "title" : "name"),
                "cover", str(item, item.has("cover") ? "cover" : "coverUrl"));
        return map("id", num(c, "id"), "commentContent", str(c, "commentContent"), "contentType", type,
                "createTime", str(c, "createTime"), "updateTime", str(c, "createTime"),
                "euid", author == null ? 0 : num(author, "enterpriseUserId"),
                "name", author == null ? "" : str(author, "userName"),
                "userHead", author == null ? "" : str(author, "userHead"), "isCurUse", mine(c, s), "contentInfo", info);
    }

    // ---------------------------------------------------------------- study: actions, tasks, medals, ranks

    private void study() {
        on("api/user/userAction", (r, s) -> {
            JsonObject a = new JsonObject();
            a.addProperty("userId", num(s.user, "userId"));
            a.addProperty("actionName", r.str("actionName"));
            a.addProperty("actionParams", r.str("actionParams"));
            actions.add(a);
            return "";
        });
        on("api/user/studentTask/getStudentTasklist", (r, s) -> page(list(content.getAsJsonArray("tasks")).stream()
                .filter(t -> !r.has("status") || num(t, "status") == r.num("status"))
                .map(t -> {
                    JsonObject task = t.deepCopy();
                    String key = str(s.user, "userId") + ":" + str(t, "id");
                    task.addProperty("userTime", taskTimes.getOrDefault(key, 0L));
                    task.addProperty("userCreateTime", str(t, "createTime"));
                    return task;
                }).collect(Collectors.toList()), r.num("curPage"), r.num("pageSize")));
        on("api/user/studentTask/updateStudentTask", (r, s) -> {
            if (first(list(content.getAsJsonArray("tasks")), t -> num(t, "id") == r.num("id")) == null) {
                throw new ApiError(NOT_FOUND, "任务不存在");
            }
            taskTimes.put(str(s.user, "userId") + ":" + r.num("id"), r.num("time"));
            return "";
        });
        on("api/user/userHonorList", (r, s) -> map("userCreditHonors", colleagues(s.user).stream()
                .filter(u -> num(u, "honor") == r.num("honorLevel"))
                .map(u -> map("image", content.getAsJsonArray("medals").get((int) num(u, "honor") - 1).getAsString(),
                        "name", str(u, "userName"), "structureName", departmentName(u)))
                .collect(Collectors.toList())));
        on("api/user/userReadInfo", (r, s) -> {
            long total = readMinutes(s.user, null);
            return map("readTotalTime", total / 60 + "小时" + total % 60 + "分钟", "readTotalTimeM", total,
                    "endDate", System.currentTimeMillis(), "userReadInfoList", list(content.getAsJsonArray("readTypes"))
                            .stream().map(t -> map("typeName", str(t, "typeName"), "descMode", str(t, "descMode"),
                                    "iconUrl", str(t, "iconUrl"), "readTimeM", readMinutes(s.user, str(t, "action")),
                                    "readEndCount", readCount(s.user, str(t, "action"))))
                            .collect(Collectors.toList()));
        });
        on("api/user/userReadResourceDetail", (r, s) -> {
            // The user's place in the enterprise by credit, from 1; 0 for a guest.
            List<JsonObject> byCredit = colleagues(s.user).stream()
                    .sorted(Comparator.comparingLong((JsonObject u) -> num(u, "credit")).reversed())
                    .collect(Collectors.toList());
            List<Map<String, Object>> resources = list(content.getAsJsonArray("readTypes")).stream()
                    .map(t -> map("typeDesc", str(t, "typeName"), "descMode", str(t, "descMode"),
                            "iconUrl", str(t, "iconUrl"),
                            "readCount", String.valueOf(readCount(s.user, str(t, "action"))),
                            "readTime", readMinutes(s.user, str(t, "action"))))
                    .collect(Collectors.toList());
            List<Map<String, Object>> interaction = Arrays.asList(
                    interaction("笔记", "共{n}条", newest(notes, n -> mine(n, s))),
                    interaction("书签", "共{n}个", newest(userMarks, m -> mine(m, s) && !shelf(m))),
                    interaction("评论", "共{n}条", newest(comments, c -> mine(c, s))));
            return map("credit", num(s.user, "credit"), "honor", num(s.user, "honor"), "image", str(s.user, "userHead"),
                    "name", str(s.user, "userName"), "rank", byCredit.indexOf(s.user) + 1,
                    "resourceReadDetailsList", resources, "learningInteractionList", interaction);
        });
    }

    private static Map<String, Object> interaction(String type, String descMode, List<JsonObject> items) {
        return map("typeDesc", type, "descMode", descMode, "readCount", String.valueOf(items.size()), "readTime", 0);
    }

    /** Minutes: the shipped reading time plus the timeLength (ms) of the user's posted *Open actions. */
    private long readMinutes(JsonObject user, String action) {
        long ms = userActions(user, action).stream()
                .mapToLong(a -> parseLong(param(str(a, "actionParams"), "timeLength"))).sum();
        return (action == null ? num(user, "readTime") : 0) + ms / 60000;
    }

    /** How many different items (the first parameter, e.g. bookId=1001) the user opened. */
    private long readCount(JsonObject user, String action) {
        return userActions(user, action).stream().map(a -> str(a, "actionParams").split("&")[0])
                .map(p -> p.startsWith("timeLength") ? "" : p).distinct().count();
    }

    private List<JsonObject> userActions(JsonObject user, String action) {
        return actions.stream().filter(a -> num(a, "userId") == num(user, "userId")
                && (action == null ? str(a, "actionName").endsWith("Open") : str(a, "actionName").equals(action)))
                .collect(Collectors.toList());
    }

    private static String param(String params, String key) {
        for (String pair : params.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "0";
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonElement json(String name) {
        return JsonParser.parseString(read(new File(dataDir, name)));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void index(JsonArray array, String key, Map<Long, JsonObject> into) {
        for (JsonObject o : list(array)) {
            into.put(num(o, key), o);
        }
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? parseLong(o.get(key).getAsString()) : 0;
    }

    private static <T> T first(Iterable<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** PageDataBean: {total, rows}; page counts from 1, a size of 0 or less means all rows. */
    private static Map<String, Object> page(List<?> rows, long page, long size) {
        long from = size <= 0 ? 0 : Math.max(page - 1, 0) * size;
        long to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        return map("total", rows.size(), "rows", new ArrayList<>(rows.subList((int) Math.min(from, to), (int) to)));
    }
}
