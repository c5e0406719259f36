/*
 * One result-card button as a protostuff message with tags 1 to 5: id, title, behavior string,
 * deep link and emphasis flag.
 */
package com.heytap.cdo.installer;

import io.protostuff.Tag;

/**
 * One button of the installer result card: its title, what a tap does (behavior: open, jump, complete, external) and the deep link it opens.
 */
public class InstallerResultDto {
    @Tag(1)
    private long id;

    @Tag(2)
    private String title;

    /**
     * behavior and deepLink are kept as the server sent them; nothing here checks them against the
     * four behaviors.
     */
    @Tag(3)
    private String behavior;

    @Tag(4)
    private String deepLink;

    /** 1: the server asks for an emphasized button */
    @Tag(5)
    private int emphasizeSwitch;

    /**
     * 0 when the server omits tag 1.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * An int flag, and 0 when tag 5 is absent.
     */
    public int getEmphasizeSwitch() {
        return emphasizeSwitch;
    }

    public void setEmphasizeSwitch(int emphasizeSwitch) {
        this.emphasizeSwitch = emphasizeSwitch;
    }

    @Override
    public String toString() {
        // Prints every field, the deep link included.
        return "InstallerResultDto{id=" + id + ", title='" + title + '\'' + ", behavior='" + behavior + '\'' + ", deepLink='" + deepLink + '\'' + ", emphasizeSwitch=" + emphasizeSwitch + '}';
    }
}
