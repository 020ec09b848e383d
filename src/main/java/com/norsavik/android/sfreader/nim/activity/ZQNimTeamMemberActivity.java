/*
 * Activity that shows the members of the team whose id ZQNimUtils.getKeyTeam returns, and opens a
 * one-to-one chat when a member row is tapped. If that id is empty, onCreate shows a toast and
 * stops. Otherwise it builds a ContactDataAdapter over that team with alphabetical grouping, a
 * search-row holder and a letter index bar, loads it, and registers a team-data observer that
 * reloads on every team update or removal. onDestroy unregisters the observer.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.session.viewholder.SearchHolder;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.activity.TActionBarActivity;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.contact.core.viewholder.LabelHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * 团队成员列表
 */
public class ZQNimTeamMemberActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {


    private int itemType;

    // view
    private ListView lvContacts;

    private ContactDataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same default of 131074 as the team list; the value goes to the provider and
        // decides which team type is counted.
        itemType = getIntent().getIntExtra("EXTRA_DATA_ITEM_TYPES", 131074);
        setContentView(R.layout.zq_activity_nim_team_list);
        setTitle(R.string.nim_activity_team_mumber_title);


        if (TextUtils.isEmpty(ZQNimUtils.getKeyTeam())) {
            Toast.makeText(ZQNimTeamMemberActivity.this, R.string.nim_key_team_empty, Toast.LENGTH_SHORT).show();
            // Returning here leaves lvContacts and adapter unset and registers no observer, so the
            // screen stays empty.
            return;
        }

        lvContacts = findViewById(R.id.contact_list_view);

        // The provider lists contacts for the key team id, filtered by the item-type mask.
        ContactDataProvider provider = new ContactDataProvider(ZQNimUtils.getKeyTeam(), itemType);
        adapter = new ContactDataAdapter(this, new ContactsGroupStrategy(), provider) {
            @Override
            protected void onPreReady() {

            }

            @Override
            protected void onPostLoad(boolean firstLoad, String constraint, boolean recentReturnEmpty) {

            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }
        };

        adapter.setFilter(new ContactItemFilter() {
            @Override
            public boolean filter(AbsContactItem item) {
                // filter yourself
                return item instanceof ContactItem && ((ContactItem) item).getContact().getContactId().equals(NimUIKit.getAccount());
            }
        });

        // Holder classes are keyed by item type: -1 for labels, 4 for the search row and 3 for
        // member rows; onItemClick acts only on type 3.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(4, SearchHolder.class);
        adapter.addViewHolder(3, ContactHolder.class);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);

        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // Must run after the adapter and the list view are assigned, because the index is created
        // from both.
        buildLitterIdx();

        // if the number of team is zero, give the toast prompt
        TeamService teamService = NIMClient.getService(TeamService.class);
        // The same counting rule as the team list applies: 131074 counts advanced teams, and the
        // toast appears only for 131074 or 131073.
        if (teamService.queryTeamCountByTypeBlock(itemType == 131074 ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal) == 0) {
            if (itemType == 131074)
                Toast.makeText(ZQNimTeamMemberActivity.this, R.string.nim_toast_advance_team_null, Toast.LENGTH_SHORT).show();
            else if (itemType == 131073)
                Toast.makeText(ZQNimTeamMemberActivity.this, R.string.nim_toast_normal_team_null, Toast.LENGTH_SHORT).show();
        }

        adapter.load(true);
        registerTeamUpdateObserver(true);
    }

    protected void buildLitterIdx() {
        LetterIndexView letter = findViewById(R.id.tvLetterBar);
        // Tints the index letters before the index is attached to the list.
        letter.setNormalColor(getResources().getColor(R.color.color_c3));
        ImageView center = findViewById(R.id.ivCenterLetter);
        TextView centerHint = findViewById(R.id.tvCenterHint);
        adapter.createLivIndex(lvContacts, letter, centerHint, center).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerTeamUpdateObserver(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        // Only member rows of type 3 open a chat; label and search rows are ignored.
        if (item.getItemType() == 3) {
            ZQNimSessionHelper.startP2PSession(this, ((ContactItem) item).getContact().getContactId());
        }
    }

    private void registerTeamUpdateObserver(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataChangedObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataChangedObserver);
        }
    }


    /**
     * data observer
     */
    TeamDataCache.TeamDataChangedObserver teamDataChangedObserver = new TeamDataCache.TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            // Reloads the whole member list whenever any team changes, not only the key team.
            adapter.load(true);
        }

        @Override
        public void onRemoveTeam(Team team) {
            adapter.load(true);
        }
    };

    /**
     * Adds a "?" group with value -1, then the alphabet groups starting from 0.
     */
    protected static final class ContactsGroupStrategy extends ContactGroupStrategy {
        public ContactsGroupStrategy() {
            add("?", -1, "");
            addABC(0);
        }
    }
}
