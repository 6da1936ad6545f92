/*
 * Account record that Data stores as JSON, where type is one of the three TYPE constants.
 * defaultUser is what Data.getUser returns when no user is saved: it is marked TYPE_DEFAULT, with
 * a placeholder name and no token.
 */
package com.belrovex.kds.database;

public class User {
    public String RegistrationNo;
    public String Name;
    public String email;
    public String access_token;
    public String token_type;
    public String expires_in;


    public String Cnic;
    public String Gender;
    public String CellNo;
    public String MembershipType;
    public String RoadMiles;
    public String StatusMiles;
    public String type;
    public String image;

    public static String TYPE_LOGEDIN = "TYPE_LOGEDIN";
    public static String TYPE_LOCAL = "TYPE_LOCAL";
    public static String TYPE_DEFAULT = "TYPE_DEFAULT";

    public static User defaultUser() {
        User d = new User();
        d.Name = "Sample Coach Lines";
        d.type = TYPE_DEFAULT;
        return d;
    }
}
