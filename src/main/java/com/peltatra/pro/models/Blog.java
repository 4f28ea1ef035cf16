package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The cached blog article shown on the dashboard. The caller always uses id 1, so there is one
 * row that each fetch overwrites.
 */
@DatabaseTable(tableName = "blog")
public class Blog {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String image;
    @DatabaseField
    private String author;
    @DatabaseField
    private String blogLink;

    public Blog() {
    }

    public Blog(long id, String title, String image, String author, String blogLink) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.author = author;
        this.blogLink = blogLink;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getAuthor() {
        return author;
    }

    public String getBlogLink() {
        return blogLink;
    }
}
