package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public class TeamServiceObserver {
    public final List<Observer<List<Team>>> teamObservers = new ArrayList<>();

    /** A team of the signed-in account was created or changed its members. */
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        NIMClient.observe(teamObservers, observer, register);
    }
}
