package com.netease.nimlib.sdk.team;

import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** Teams of the signed-in account. Invitees join at once, whatever the invite mode; 1000 when signed out. */
public class TeamService {
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> accounts) {
        String me = NIMClient.account();
        if (me == null) {
            return InvocationFuture.failed(1000);
        }
        Serializable name = fields.get(TeamFieldEnum.Name);
        Team team = LocalServer.get().createTeam(null, me, name == null ? null : name.toString(), type,
                accounts == null ? Collections.<String>emptyList() : accounts);
        return InvocationFuture.success(new CreateTeamResult(team, new ArrayList<String>()));
    }

    /** Gives back the accounts that could not be added (none). */
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        String me = NIMClient.account();
        int code = me == null ? 1000 : LocalServer.get().addMembers(me, teamId, new ArrayList<>(accounts));
        return code == 200 ? InvocationFuture.success((List<String>) new ArrayList<String>()) : InvocationFuture.<List<String>>failed(code);
    }

    public List<Team> queryTeamListBlock() {
        String me = NIMClient.account();
        return me == null ? new ArrayList<Team>() : LocalServer.get().teamsOf(me);
    }

    public int queryTeamCountByTypeBlock(TeamTypeEnum type) {
        int count = 0;
        for (Team team : queryTeamListBlock()) {
            count += team.getType() == type ? 1 : 0;
        }
        return count;
    }

    public Team queryTeamBlock(String teamId) {
        return LocalServer.get().team(teamId);
    }

    /** The accounts of a team's members: 803 for no such team. */
    public InvocationFuture<List<String>> queryMemberList(String teamId) {
        Team team = LocalServer.get().team(teamId);
        return team == null ? InvocationFuture.<List<String>>failed(803)
                : InvocationFuture.success((List<String>) new ArrayList<>(team.getMembers()));
    }
}
