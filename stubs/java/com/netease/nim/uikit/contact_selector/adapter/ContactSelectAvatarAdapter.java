package com.netease.nim.uikit.contact_selector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.norsavik.android.core.model.bean.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** The strip of picked users' avatars, ending in one empty cell for the next pick. */
public class ContactSelectAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<NimUserInfo> selected = new ArrayList<>();
    private OnItemClickListener listener;

    public ContactSelectAvatarAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The pick at position; null for the empty cell. */
    public NimUserInfo getItem(int position) {
        return position < selected.size() ? selected.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return selected.size() + 1;
    }

    public void addContact(NimUserInfo user) {
        if (indexOf(user) < 0) {
            selected.add(user);
            notifyDataSetChanged();
        }
    }

    public void removeContact(NimUserInfo user) {
        int i = indexOf(user);
        if (i >= 0) {
            selected.remove(i);
            notifyDataSetChanged();
        }
    }

    public List<NimUserInfo> getSelectedContacts() {
        return new ArrayList<>(selected);
    }

    private int indexOf(NimUserInfo user) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getAccId().equals(user.getAccId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        int size = ScreenUtil.dip2px(40);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(4), 0);
        view.setLayoutParams(params);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        NimUserInfo user = getItem(position);
        if (user == null) {
            view.setImageDrawable(null);
        } else {
            ImageLoaderKit.loadAvatar(view, user.getUserHead(), R.mipmap.ic_default_male_avatar);
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}
