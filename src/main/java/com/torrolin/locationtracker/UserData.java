/*
 * Plain holder with public fields and no setters; Firebase maps it by field name, so renaming a
 * field changes the stored key.
 */
package com.torrolin.locationtracker;

/**
 * The profile that SignupActivity writes to UserData/<uid>. Each public field becomes a child of
 * that node under its own name; the number is kept under "phoneno", the key that SignupActivity
 * and FrndLocation query by.
 */
public class UserData {
    public String id, name, email, phoneno;

    public UserData(String id, String name, String email, String phoneno) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phoneno = phoneno;
    }
}
