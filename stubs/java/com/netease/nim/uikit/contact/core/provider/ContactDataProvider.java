package com.netease.nim.uikit.contact.core.provider;

import android.text.TextUtils;

import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/**
 * The items of a contact list. With a team id: that team's members (item type 3). Else by item type:
 * 1 friends, 2 all teams, 131073 normal teams, 131074 advanced teams (teams are items of type 2).
 */
public class ContactDataProvider {
    public static final int FRIEND = 1;
    public static final int TEAM = 2;
    public static final int TEAM_MEMBER = 3;
    public static final int NORMAL_TEAM = 131073;
    public static final int ADVANCED_TEAM = 131074;

    private final String teamId;
    private final int[] itemTypes;

    public ContactDataProvider(String teamId, int... itemTypes) {
        this.teamId = teamId;
        this.itemTypes = itemTypes;
    }

    /** The items whose name or id holds the query (all for an empty one). */
    public List<AbsContactItem> provide(String query) {
        List<AbsContactItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(teamId)) {
            for (String account : TeamDataCache.getInstance().getTeamMemberList(teamId)) {
                add(items, query, new ContactItem.Contact(account, UserInfoHelper.getUserDisplayName(account),
                        ContactItem.TYPE_USER), TEAM_MEMBER);
            }
            return items;
        }
        for (int type : itemTypes) {
            if (type == FRIEND) {
                for (String account : FriendDataCache.getInstance().getMyFriendAccounts()) {
                    add(items, query, new ContactItem.Contact(account, UserInfoHelper.getUserDisplayName(account),
                            ContactItem.TYPE_USER), FRIEND);
                }
            } else if (type == TEAM || type == NORMAL_TEAM || type == ADVANCED_TEAM) {
                for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
                    if (type == TEAM || team.getType() == (type == NORMAL_TEAM ? TeamTypeEnum.Normal : TeamTypeEnum.Advanced)) {
                        add(items, query, new ContactItem.Contact(team.getId(), team.getName(), ContactItem.TYPE_TEAM), TEAM);
                    }
                }
            }
        }
        return items;
    }

    private static void add(List<AbsContactItem> items, String query, ContactItem.Contact contact, int itemType) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty() || contact.getDisplayName().toLowerCase(Locale.ROOT).contains(q)
                || contact.getContactId().toLowerCase(Locale.ROOT).contains(q)) {
            items.add(new ContactItem(contact, itemType));
        }
    }
}
