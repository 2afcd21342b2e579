/*
 * Holds one match as public fields that Database maps column by column into the Matches table.
 * print writes every field to standard output, showing date as a java.util.Date.
 */
package com.gartenia.dotamatches.data;

import java.util.Date;

public class Match
{
    public String team1 = null;
    public String team2 = null;

    /**
     * "-1" marks a match with no score: a Match whose scores are left unchanged is stored and read
     * back by Database as upcoming.
     */
    public String score1 = "-1";
    public String score2 = "-1";

    public String team1ID = null;
    public String team2ID = null;

    /**
     * print reads this as epoch milliseconds; 0 prints as the start of the epoch.
     */
    public long date = 0;
    public String tourneyID = null;
    public String tourneyName = null;
    public String link = null;
    public String image1 = null;
    public String image2 = null;
    public String matchID = null;
    public boolean isLive = false;


    public void print()
    {
        System.out.println("Match: " + team1 + " versus "+ team2 );
        System.out.println(new Date(this.date));
        System.out.println("TourneyID: " + tourneyID);
        System.out.println("TourneyName: " + tourneyName);
        System.out.println("Link: " + link);
        System.out.println("Team 1 image: " + image1);
        System.out.println("Team 2 image: " + image2);
        System.out.println("Match ID: " + matchID);
        System.out.println("Team1 ID: " + team1ID);
        System.out.println("Team2 ID: " + team2ID);
        System.out.println("Team1 Score: " + score1);
        System.out.println("Team2 Score: " + score2);
        System.out.println("Is Live: " + isLive);
    }
}
