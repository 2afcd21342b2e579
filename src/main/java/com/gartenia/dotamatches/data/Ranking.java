/*
 * Holds one team's ranking entry as public strings, rank and stats included, and print writes each
 * field to standard output.
 */
package com.gartenia.dotamatches.data;

public class Ranking
{
    public String link = null;
    public String team = null;
    public String teamID = null;
    public String rank = null;
    public String image = null;
    public String stats = null;

    public void print()
    {
        System.out.println("Team: " + team);
        System.out.println("TeamID: " + teamID);
        System.out.println("Link: " + link);
        System.out.println("Image: " + image);
        System.out.println("Rank: " + rank);
        System.out.println("Stats : " + stats);
    }
}
