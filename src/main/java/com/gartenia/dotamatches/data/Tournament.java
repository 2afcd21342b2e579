package com.gartenia.dotamatches.data;

/**
 * Plain data holder for one tournament as stored in the Tournaments table; all fields are kept as
 * strings and default to null.
 */
public class Tournament
{
    public String id = null;
    public String name = null;
    public String date = null;
    public String image = null;
    public String prizepool = null;
    public String description = null;
    public String link = null;
}
