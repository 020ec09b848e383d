package com.netease.nim.uikit.contact.core.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.contact.core.item.LabelItem;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/**
 * A contact list: the provider's items, less the filtered ones, sorted into the strategy's groups (in their
 * order, each under its title) after the non-data items; each item type is drawn by its registered holder.
 */
public class ContactDataAdapter extends BaseAdapter {
    private final Context context;
    private final ContactGroupStrategy strategy;
    private final ContactDataProvider provider;
    private final List<Integer> types = new ArrayList<>();
    private final List<Class<? extends AbsContactViewHolder>> holders = new ArrayList<>();
    private final Map<String, Integer> indexes = new HashMap<>();
    private List<AbsContactItem> items = new ArrayList<>();
    private ContactItemFilter filter;

    public ContactDataAdapter(Context context, ContactGroupStrategy strategy, ContactDataProvider provider) {
        this.context = context;
        this.strategy = strategy;
        this.provider = provider;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder> holder) {
        types.add(itemType);
        holders.add(holder);
    }

    public void setFilter(ContactItemFilter filter) {
        this.filter = filter;
    }

    protected void onPreReady() {
    }

    protected void onPostLoad(boolean empty, String queryText, boolean all) {
    }

    protected List<AbsContactItem> onNonDataItems() {
        return null;
    }

    /** Loads all items; the data is at hand, so it is done when this returns (true). */
    public boolean load(boolean reload) {
        return load(null);
    }

    public void query(String query) {
        load(query);
    }

    private boolean load(String query) {
        onPreReady();
        List<AbsContactItem> data = provider.provide(query);
        Map<String, List<AbsContactItem>> groups = new TreeMap<>((a, b) -> strategy.order(a) != strategy.order(b)
                ? Integer.compare(strategy.order(a), strategy.order(b)) : a.compareTo(b));
        for (AbsContactItem item : data) {
            String group = strategy.belongs(item);
            if (group != null && (filter == null || !filter.filter(item))) {
                if (!groups.containsKey(group)) {
                    groups.put(group, new ArrayList<AbsContactItem>());
                }
                groups.get(group).add(item);
            }
        }
        List<AbsContactItem> result = new ArrayList<>();
        List<AbsContactItem> head = onNonDataItems();
        if (head != null) {
            result.addAll(head);
        }
        indexes.clear();
        for (Map.Entry<String, List<AbsContactItem>> group : groups.entrySet()) {
            String title = strategy.title(group.getKey());
            if (!TextUtils.isEmpty(title)) {
                indexes.put(title, result.size());
                result.add(new LabelItem(title));
            }
            Collections.sort(group.getValue(), (a, b) -> name(a).compareTo(name(b)));
            result.addAll(group.getValue());
        }
        items = result;
        notifyDataSetChanged();
        onPostLoad(data.isEmpty(), query, true);
        return true;
    }

    private static String name(AbsContactItem item) {
        return item instanceof ContactItem ? ((ContactItem) item).getContact().getDisplayName() : "";
    }

    public LetterIndexView.Index createLivIndex(ListView list, LetterIndexView view, TextView hint, ImageView fixed) {
        return new LetterIndexView.Index(list, view, hint, fixed, indexes);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Group titles don't take taps. */
    @Override
    public boolean isEnabled(int position) {
        return !(items.get(position) instanceof LabelItem);
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, types.size());
    }

    @Override
    public int getItemViewType(int position) {
        int i = types.indexOf(items.get(position).getItemType());
        return i < 0 ? IGNORE_ITEM_VIEW_TYPE : i;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = types.indexOf(items.get(position).getItemType());
        if (i < 0) {
            return new View(context);
        }
        AbsContactViewHolder<AbsContactItem> holder;
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == holders.get(i)) {
            holder = (AbsContactViewHolder<AbsContactItem>) convertView.getTag();
        } else {
            try {
                holder = holders.get(i).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            holder.setContext(context);
            convertView = holder.inflate(LayoutInflater.from(context));
            convertView.setTag(holder);
        }
        holder.refresh(this, position, items.get(position));
        return convertView;
    }
}
