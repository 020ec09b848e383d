package com.netease.nimlib;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

// Stand-in for the NetEase IM service, which is not here: a small working replacement that keeps the
// accounts, profiles, teams, messages, unread counts and uploaded files in memory on this machine.
// The app's SDK client (com.netease.nimlib.sdk.NIMClient) is one device on it; another device signs in
// with login(...) and sends with Device.send(...).
public final class LocalServer {

    /** What the server hands a signed-in device. */
    public interface Sink {
        void onMessage(IMMessage stored);

        void onKicked();

        void onTeams(List<Team> teams);

        void onUsers(List<NimUserInfo> users);
    }

    /** A signed-in device of one account. */
    public final class Device {
        public final String account;
        private final Sink sink;

        Device(String account, Sink sink) {
            this.account = account;
            this.sink = sink;
        }

        /** Stores the message as sent by this account and hands it on; returns the stored copy. */
        public IMMessage send(IMMessage message) {
            return LocalServer.this.send(this, message);
        }

        public void logout() {
            synchronized (LocalServer.this) {
                online.remove(account, this);
            }
        }
    }

    private static final LocalServer INSTANCE = new LocalServer();

    public static LocalServer get() {
        return INSTANCE;
    }

    private final Map<String, NimUserInfo> users = new LinkedHashMap<>();
    private final Set<String> signedIn = new LinkedHashSet<>();
    private final Map<String, String> companies = new HashMap<>();
    private final Map<String, Device> online = new HashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final File store = new File(System.getProperty("java.io.tmpdir"), "nim-nos");
    private int nextTeamId = 10001;

    private LocalServer() {
        // The company's server registers each colleague's account under their name (stubs/server/data).
        File data = new File(System.getProperty("nim.data", "stubs/server/data"), "enterprises.json");
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            for (JsonElement enterprise : new JsonParser().parse(in).getAsJsonArray()) {
                for (JsonElement e : enterprise.getAsJsonObject().getAsJsonArray("users")) {
                    String account = e.getAsJsonObject().get("accId").getAsString();
                    if (!account.isEmpty()) {
                        users.put(account, new NimUserInfo(account, e.getAsJsonObject().get("userName").getAsString(), null));
                        companies.put(account, enterprise.getAsJsonObject().get("id").getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("no accounts: " + data, e);
        }
        // The company's key team, which the app names (ZQMainActivity), of the shipped colleagues (stubs/server/data).
        createTeam("7382585", "zhaoqiang", "重点团队", TeamTypeEnum.Advanced, Arrays.asList("zhangming", "lihua", "wangfang"));
    }

    /** Records the account and signs it in; a device already signed in with it is kicked out. */
    public synchronized Device login(String account, String token, Sink sink) {
        // The token is never checked here, and an account the server does not know is created on
        // the spot with no name or avatar. The NetEase service, by contrast, refuses a login whose
        // token does not match the account.
        signedIn.add(account);
        if (!users.containsKey(account)) {
            updateUser(account, null, null);
        }
        Device device = new Device(account, sink);
        Device old = online.put(account, device);
        if (old != null && old.sink != null) {
            old.sink.onKicked();
        }
        return device;
    }

    private synchronized IMMessage send(Device from, IMMessage message) {
        if (message.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) message.getAttachment();
            if (file.getUrl() == null && file.getPath() != null) {
                try {
                    File f = new File(file.getPath());
                    file.setStored(upload(f), md5(f), f.length());
                } catch (IOException e) {
                    throw new IllegalStateException("file not stored: " + file.getPath(), e);
                }
            }
        }
        IMMessage stored = message.stored(from.account, null);
        messages.add(stored);
        for (String account : recipients(stored)) {
            if (account.equals(from.account)) {
                continue;
            }
            if (stored.countsUnread()) {
                unread.merge(key(account, sessionOf(stored, account), stored.getSessionType()), 1, Integer::sum);
            }
            Device device = online.get(account);
            if (device != null && device.sink != null) {
                device.sink.onMessage(stored);
            }
        }
        return stored;
    }

    /** Keeps a message for the owner alone, as if it had arrived. */
    public synchronized IMMessage saveLocal(String owner, IMMessage message) {
        IMMessage stored = message.stored(owner, owner);
        messages.add(stored);
        if (stored.countsUnread()) {
            unread.merge(key(owner, stored.getSessionId(), stored.getSessionType()), 1, Integer::sum);
        }
        return stored;
    }

    private List<String> recipients(IMMessage m) {
        if (m.getSessionType() == SessionTypeEnum.P2P) {
            return Collections.singletonList(m.getSessionId());
        }
        Team team = teams.get(m.getSessionId());
        return team == null ? Collections.<String>emptyList() : new ArrayList<>(team.getMembers());
    }

    private boolean visible(IMMessage m, String viewer) {
        if (m.getOwner() != null) {
            return m.getOwner().equals(viewer);
        }
        if (m.getSessionType() == SessionTypeEnum.P2P) {
            return viewer.equals(m.getFromAccount()) || viewer.equals(m.getSessionId());
        }
        Team team = teams.get(m.getSessionId());
        return team != null && team.getMembers().contains(viewer);
    }

    private static String sessionOf(IMMessage m, String viewer) {
        return m.getSessionType() == SessionTypeEnum.P2P && !viewer.equals(m.getFromAccount())
                ? m.getFromAccount() : m.getSessionId();
    }

    private static String key(String account, String sessionId, SessionTypeEnum type) {
        return account + "|" + type + "|" + sessionId;
    }

    /** The stored messages of one chat as the viewer sees it, oldest first. */
    public synchronized List<IMMessage> history(String viewer, String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : messages) {
            if (m.getSessionType() == type && visible(m, viewer) && sessionOf(m, viewer).equals(sessionId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The viewer's chats, latest first, each with its last stored message and unread count. */
    public synchronized List<RecentContact> recents(String viewer) {
        Map<String, IMMessage> last = new LinkedHashMap<>();
        for (IMMessage m : messages) {
            if (visible(m, viewer)) {
                String k = key(viewer, sessionOf(m, viewer), m.getSessionType());
                last.remove(k);
                last.put(k, m);
            }
        }
        List<RecentContact> list = new ArrayList<>();
        for (Map.Entry<String, IMMessage> e : last.entrySet()) {
            Integer n = unread.get(e.getKey());
            list.add(0, new RecentContact(e.getValue().viewedBy(viewer, null), n == null ? 0 : n));
        }
        return list;
    }

    public synchronized int unreadTotal(String viewer) {
        int total = 0;
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            if (e.getKey().startsWith(viewer + "|")) {
                total += e.getValue();
            }
        }
        return total;
    }

    public synchronized void clearUnread(String viewer, String sessionId, SessionTypeEnum type) {
        unread.remove(key(viewer, sessionId, type));
    }

    /** Creates a team of the creator and the invited accounts, under the id given (the company's own teams) or the next one. */
    public synchronized Team createTeam(String id, String creator, String name, TeamTypeEnum type, List<String> accounts) {
        Team team = new Team(id != null ? id : String.valueOf(nextTeamId++), name, type, creator);
        team.getMembers().add(creator);
        teams.put(team.getId(), team);
        addMembers(creator, team.getId(), accounts);
        return team;
    }

    /** Adds accounts to a team that the caller belongs to: 200, or 803 for no such team, 802 for no member. */
    public synchronized int addMembers(String caller, String teamId, List<String> accounts) {
        Team team = teams.get(teamId);
        if (team == null) {
            return 803;
        }
        if (!team.getMembers().contains(caller)) {
            return 802;
        }
        for (String account : accounts) {
            if (!team.getMembers().contains(account)) {
                team.getMembers().add(account);
            }
        }
        for (String account : team.getMembers()) {
            Device device = online.get(account);
            if (device != null && device.sink != null) {
                device.sink.onTeams(Collections.singletonList(team));
            }
        }
        return 200;
    }

    public synchronized Team team(String teamId) {
        return teams.get(teamId);
    }

    public synchronized List<Team> teamsOf(String account) {
        List<Team> list = new ArrayList<>();
        for (Team team : teams.values()) {
            if (team.getMembers().contains(account)) {
                list.add(team);
            }
        }
        return list;
    }

    /** Every account of the viewer's company that has signed in. */
    public synchronized List<String> accounts(String viewer) {
        List<String> accounts = new ArrayList<>();
        for (String account : signedIn) {
            if (Objects.equals(companies.get(account), companies.get(viewer))) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    public synchronized NimUserInfo user(String account) {
        return users.get(account);
    }

    public synchronized void updateUser(String account, String name, String avatar) {
        NimUserInfo old = users.get(account);
        NimUserInfo info = new NimUserInfo(account, name != null ? name : old == null ? null : old.getName(),
                avatar != null ? avatar : old == null ? null : old.getAvatar());
        users.put(account, info);
        for (Device device : online.values()) {
            if (device.sink != null) {
                device.sink.onUsers(Collections.singletonList(info));
            }
        }
    }

    /** Stores a copy of the file and gives back its address. */
    public String upload(File file) throws IOException {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File copy = new File(store, UUID.randomUUID() + (dot < 0 ? "" : name.substring(dot)));
        copy(new FileInputStream(file), copy);
        return "file://" + copy.getAbsolutePath();
    }

    /** Copies a stored file to target. */
    public void download(String url, File target) throws IOException {
        copy(new FileInputStream(url.replaceFirst("^file://", "")), target);
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        target.getParentFile().mkdirs();
        try (InputStream i = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = i.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
