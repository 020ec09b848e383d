/*
 * Builds the contacts page: three fixed rows open the group directory, the team list and the key
 * team's member screen, and a list below shows friends under grouping headings. The adapter is
 * created in onCreateView and loaded again on every onResume. It is also reloaded whenever the
 * friend cache reports an added, updated or deleted friend. The observer registered with the cache
 * is unregistered in onDestroyView. Tapping a friend row hands its contact id to the UI kit's
 * contact event listener, if one is set.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.contact.core.viewholder.LabelHolder;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamMemberActivity;

import java.util.List;

/**
 * The chat tab's second page: the company directory, the group chats, the key team's members, and the
 * friends from A to Z; a friend opens his profile.
 */
public class NimContractFragment extends Fragment {

    /**
     * Set in onCreateView and used by onResume and the friend observer. Both of those run only
     * after onCreateView has assigned it.
     */
    private ContactDataAdapter adapter;

    public static NimContractFragment newInstance() {
        return new NimContractFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nim_contract_fragment, container, false);
        view.findViewById(R.id.nim_contract_org).setOnClickListener(
                v -> ZQNimGroupActivity.start(getActivity(), 3, getString(R.string.nim_contact_group)));
        view.findViewById(R.id.nim_contract_team).setOnClickListener(v -> ZQNimTeamListActivity.start(getActivity(), 131074));
        view.findViewById(R.id.nim_contract_key_team).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), ZQNimTeamMemberActivity.class)));
        // Holds the grouping strategy: the "?" group is registered first, then the letter groups
        // are added through addABC.
        ContactGroupStrategy strategy = new ContactGroupStrategy();
        strategy.add("?", -1, "");
        strategy.addABC(0);
        adapter = new ContactDataAdapter(getActivity(), strategy, new ContactDataProvider("", 1));
        // Items of type -1 are drawn with LabelHolder and items of type 1 with ContactHolder.
        // These keys must match the item types that the provider and strategy produce.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
        ListView list = view.findViewById(R.id.nim_contract_friends);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            // Rows that are not a ContactItem are ignored. Nothing happens either when no contact
            // event listener has been set in the UI kit.
            AbsContactItem item = (AbsContactItem) adapter.getItem(position);
            if (item instanceof ContactItem && NimUIKit.getContactEventListener() != null) {
                NimUIKit.getContactEventListener().onItemClick(getActivity(), ((ContactItem) item).getContact().getContactId());
            }
        });
        // The field initializer has already run by this point, so friendObserver is non-null here.
        // This registration pairs with the unregister in onDestroyView.
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendObserver, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show when the user returns.
        adapter.load(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing false removes the same observer. Without this, the cache would keep calling load
        // on this adapter after the view is gone.
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendObserver, false);
    }

    /**
     * Friend additions, updates and deletions reload the whole list, while blacklist changes do
     * nothing.
     */
    private final FriendDataCache.FriendDataChangedObserver friendObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            adapter.load(true);
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            adapter.load(true);
        }

        @Override
        public void onAddUserToBlackList(List<String> accounts) {
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> accounts) {
        }
    };
}
