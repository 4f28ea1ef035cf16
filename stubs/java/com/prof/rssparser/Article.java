// Replacement (the RSS parser library is served by no registry): one <item> of a feed, with the fields the app reads.
package com.prof.rssparser;

public class Article {
    String title;
    String link;
    String author;
    String image;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage() {
        return image;
    }
}
