/*
 * Holds the SQL that creates four tweet-related tables, exposed as a public array of CREATE
 * statements in a class that is never instantiated.
 */
package com.bridania.master.model;

public class TweetTables {

    /**
     * Private, so the class serves only as a holder for CREATE_STATEMENTS.
     */
    private TweetTables() {
    }
    private static final String TAG = TweetTables.class.getSimpleName();
    /**
     * The first three tables share one schema and differ only in name; TwitterFriends adds
     * Friends, Followers and Url. Each statement uses IF NOT EXISTS, so running the array again
     * leaves existing tables and their rows in place.
     */
    public static final String[] CREATE_STATEMENTS = {
            "CREATE TABLE IF NOT EXISTS " + "FestivalTweets" + "(" + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT," + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT," + "UserId INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + "AtFestivalTweets" + "(" + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT," + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT," + "UserId INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + "PersonalTweets" + "(" + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT," + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT," + "UserId INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + "TwitterFriends" + "(" + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT," + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT,"
                    + "Friends INTEGER,"
                    + "Followers INTEGER,"
                    + "Url TEXT" + ")"
    };

}
