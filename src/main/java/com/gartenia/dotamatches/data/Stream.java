package com.gartenia.dotamatches.data;

/**
 * Plain data holder for one stream; held in memory only.
 */
public class Stream
{
    public String name = null;
    public String description = null;
    public String image = null;
    public String link = null;
    public int viewers = 0;
}
