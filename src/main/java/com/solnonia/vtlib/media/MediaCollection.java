/*
 * Holds a titled, described list of Media items and keeps a record of each item removed through
 * removeItem; the item list is returned and replaced by reference, while removals are exposed only
 * as a read-only view.
 */
package com.solnonia.vtlib.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaCollection implements Serializable {
    private String title = "";
    private String description = "";
    private List<Media> items = new ArrayList<>();
    private List<Media> removedItems = new ArrayList<>();
    private String sortOrder = "";

    public String getTitle() {
        return title;
    }

    public MediaCollection setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MediaCollection setDescription(String description) {
        this.description = description;
        return this;
    }

    public List<Media> getItems() {
        return items;
    }

    public MediaCollection setItems(List<Media> items) {
        this.items = items;
        return this;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public MediaCollection setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public List<Media> getRemovedItems() {
        return Collections.unmodifiableList(removedItems);
    }

    /**
     * Records the media even when items lacks it, and each repeat call records it again, while
     * items.remove drops only the first equal element.
     */
    public void removeItem(Media media) {
        removedItems.add(media);
        items.remove(media);
    }
}
