package com.netease.nim.uikit.contact.core.item;

import android.os.Build;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** A user or a team in a contact list; it belongs to the group of its name's first letter. */
public class ContactItem extends AbsContactItem {
    public static final int TYPE_USER = 1;
    public static final int TYPE_TEAM = 2;

    public static class Contact {
        private final String id;
        private final String name;
        private final int type;

        public Contact(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public String getContactId() {
            return id;
        }

        public String getDisplayName() {
            return name == null || name.isEmpty() ? id : name;
        }

        public int getContactType() {
            return type;
        }
    }

    private final Contact contact;
    private final int itemType;

    public ContactItem(Contact contact, int itemType) {
        this.contact = contact;
        this.itemType = itemType;
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /** "A" to "Z" from the first letter, a Chinese character by its pinyin; else "#". */
    @Override
    public String belongsGroup() {
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "#";
        }
        String first = name.substring(0, 1);
        if (first.charAt(0) > 127 && Build.VERSION.SDK_INT >= 29) {
            try {
                first = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(first);
            } catch (RuntimeException | LinkageError e) {
                return "#";
            }
        }
        char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
