package com.netease.nim.uikit.contact.core.model;

import com.netease.nim.uikit.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** The groups of a contact list: each has a key, an order and a title shown above it (none when empty). */
public class ContactGroupStrategy {
    private final Map<String, Integer> orders = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();

    public void add(String key, int order, String title) {
        orders.put(key, order);
        titles.put(key, title);
    }

    /** The groups "A" to "Z" and then "#", in order from order. */
    public void addABC(int order) {
        for (char c = 'A'; c <= 'Z'; c++) {
            add(String.valueOf(c), order++, String.valueOf(c));
        }
        add("#", order, "#");
    }

    /** The key of the group the item goes into. */
    public String belongs(AbsContactItem item) {
        return item.belongsGroup();
    }

    int order(String key) {
        Integer order = orders.get(key);
        return order == null ? Integer.MAX_VALUE : order;
    }

    String title(String key) {
        String title = titles.get(key);
        return title == null ? "" : title;
    }
}
