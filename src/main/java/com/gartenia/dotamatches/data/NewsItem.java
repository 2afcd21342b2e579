package com.gartenia.dotamatches.data;

/**
 * Plain data holder for one news entry; held in memory only.
 */
public class NewsItem
{
    public String title = null;
    public String link = null;

    /**
     * Epoch seconds, as NewsAdapter reads it; 0 means no date.
     */
    public long date = 0;
}
