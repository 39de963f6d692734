/*
 * Describes one entry in a settings-style list: a type, an id, a title, optional detail text, an
 * icon resource id, an enabled flag and a row height derived from the type. Every constructor
 * funnels into the six-argument one, which sets the height; the detail variants then overwrite
 * detail and enabled. Fields are public, so callers can also change them directly.
 */
package com.talleto.newpublicapp.been;

public class StreamConfig {
    public int iconId;

    public int type;
    public int id;
    /**
     * This default and enabled = true are set before any constructor body runs, and the
     * six-argument constructor overwrites both.
     */
    public int height = 50;
    public String detail;
    public boolean enabled = true;
    public String title;
    public String getDetail() {
        return detail;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StreamConfig(int type, int id) {
        // Here the literal 0 is an int, so this calls the iconId overload rather than the
        // String-detail one. For example, new StreamConfig(4, 0) reaches the six-argument
        // constructor with title null, iconId 0 and enabled true.
        this(type, id, null, 0);
    }

    public StreamConfig(int type, int id, String title) {
        this(type, id, title, 0);
    }

    public StreamConfig(int type, int id, String title, String detail) {
        this(type, id, title, detail, true);
    }

    public StreamConfig(int type, int id, String title, String detail, boolean enabled) {
        // Chains through the three-argument form, which sets iconId 0, enabled true and a
        // type-based height; the detail and enabled given here then replace those defaults.
        this(type, id, title);
        this.detail = detail;
        this.enabled = enabled;
    }

    public StreamConfig(int type, int id, String title, int iconId) {
        this(type, id, title, iconId, true);
    }

    public StreamConfig(int type, int id, String title, int iconId, boolean enabled) {
        this.id = id;
        this.iconId = iconId;
        this.title = title;
        this.type = type;
        // Type 5 gets height 1 and type 4 gets height 10; every other type, such as 0 or 3, gets
        // 50.
        if (type == 5) {
            height = 1;
        } else if (type == 4) {
            height = 10;
        } else {
            height = 50;
        }
        this.enabled = enabled;
    }

    public static StreamConfig createDivider() {
        // Type 5 gives a height of 1, with id 0, a null title and icon 0.
        return new StreamConfig(5, 0);
    }

    public static StreamConfig createSpacer() {
        // Type 4 gives a height of 10, with the same zero id, null title and zero icon as a
        // divider.
        return new StreamConfig(4, 0);
    }
}
