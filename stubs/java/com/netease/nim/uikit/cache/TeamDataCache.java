package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** Team members as last fetched, and the observers of team changes. */
public class TeamDataCache {
    public interface TeamDataChangedObserver {
        void onUpdateTeams(List<Team> teams);

        void onRemoveTeam(Team team);
    }

    private static final TeamDataCache INSTANCE = new TeamDataCache();
    private final Map<TeamDataChangedObserver, Observer<List<Team>>> observers = new HashMap<>();
    private final Map<String, List<String>> members = new HashMap<>();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** The observer hears of the SDK's team updates, once the members they bring are cached. */
    public void registerTeamDataChangedObserver(final TeamDataChangedObserver observer) {
        if (!observers.containsKey(observer)) {
            Observer<List<Team>> sdkObserver = teams -> {
                for (Team team : teams) {
                    members.put(team.getId(), new ArrayList<>(team.getMembers()));
                }
                observer.onUpdateTeams(teams);
            };
            observers.put(observer, sdkObserver);
            NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(sdkObserver, true);
        }
    }

    public void unregisterTeamDataChangedObserver(TeamDataChangedObserver observer) {
        Observer<List<Team>> sdkObserver = observers.remove(observer);
        if (sdkObserver != null) {
            NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(sdkObserver, false);
        }
    }

    /** The nickname a member gave himself in a team: none are kept, so null. */
    public String getTeamNick(String teamId, String account) {
        return null;
    }

    public void fetchTeamMemberList(final String teamId, final RequestCallback<List<String>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> accounts) {
                members.put(teamId, accounts);
                if (callback != null) {
                    callback.onSuccess(accounts);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /** The members as last fetched; the team's present ones if it was never fetched. */
    public List<String> getTeamMemberList(String teamId) {
        List<String> list = members.get(teamId);
        if (list == null) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
            list = team == null ? new ArrayList<String>() : new ArrayList<>(team.getMembers());
        }
        return list;
    }

    public void buildCache() {
        for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            fetchTeamMemberList(team.getId(), null);
        }
    }

    public void clear() {
        members.clear();
    }
}
