package com.netease.nim.uikit.team.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.norsavik.android.sfreader.nim.activity.ContactSelectActivity;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public class TeamHelper {
    /** Picks members for a team of teamCapacity; the members already in it are shown picked and fixed. */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> memberAccounts, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "发起群聊";
        option.alreadySelectedAccounts = memberAccounts;
        option.minSelectNum = 1;
        option.maxSelectNum = teamCapacity - (memberAccounts == null ? 1 : memberAccounts.size());
        return option;
    }

    /** Tells which invitees could not join because they are in too many teams. */
    public static void onMemberTeamNumOverrun(List<String> failedAccounts, Context context) {
        List<String> names = new ArrayList<>();
        for (String account : failedAccounts) {
            names.add(UserInfoHelper.getUserDisplayName(account));
        }
        Toast.makeText(context, TextUtils.join("、", names) + " 加入的群数量已达上限，邀请失败", Toast.LENGTH_LONG).show();
    }
}
