// Replacement (the RSS parser library is served by no registry): fetches a feed on a background thread, parses its items and answers on the main thread.
package com.prof.rssparser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {

    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTaskCompleted onComplete;

    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<Article> list);

        void onError();
    }

    /**
     * The answer is posted to the main thread, so a listener set right after execute still gets
     * it.
     */
    public void onFinish(OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }

    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Article> articles = null;
                try {
                    articles = fetch(url);
                } catch (IOException | XmlPullParserException | RuntimeException e) {
                    Log.e("Parser", "Feed " + url + " failed: " + e);
                }
                final ArrayList<Article> result = articles;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete == null) {
                            return;
                        }
                        if (result != null) {
                            onComplete.onTaskCompleted(result);
                        } else {
                            onComplete.onError();
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<Article> fetch(String url) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private ArrayList<Article> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespaces stay off, so prefixed tags come as "dc:creator" or "media:content".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        ArrayList<Article> articles = new ArrayList<>();
        Article article = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    article = new Article();
                } else if (article != null) {
                    readField(parser, name, article);
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name) && article != null) {
                articles.add(article);
                article = null;
            }
            event = parser.next();
        }
        return articles;
    }

    /**
     * Only the title, link, author and image of an item are filled in here. The library's parser
     * also stores each item's publication date, description, content and categories.
     */
    private void readField(XmlPullParser parser, String name, Article article) throws IOException, XmlPullParserException {
        switch (name) {
            case "title":
                article.title = parser.nextText().trim();
                break;
            case "link":
                article.link = parser.nextText().trim();
                break;
            case "author":
            case "dc:creator":
                if (article.author == null) {
                    article.author = parser.nextText().trim();
                }
                break;
            case "enclosure":
            case "media:content":
            case "media:thumbnail":
                String type = parser.getAttributeValue(null, "type");
                if (article.image == null && (type == null || type.startsWith("image"))) {
                    article.image = parser.getAttributeValue(null, "url");
                }
                break;
            case "description":
            case "content:encoded":
                // Without an enclosure, the first picture of the item's HTML stands for it.
                Matcher matcher = IMG_SRC.matcher(parser.nextText());
                if (article.image == null && matcher.find()) {
                    article.image = matcher.group(1);
                }
                break;
        }
    }
}
