/*
 * Holds the answers of a registration in one shared, lazily created object and turns them into a
 * flat JSON object whose keys are the field names in lower case. Callers fill it field by field
 * through the setters, and toJSON reads whatever has been set so far. A string field still null is
 * left out of the JSON, since org.json's put removes a key whose value is null, while unset flags
 * go out as false and an unset birth year as 0.
 */
package com.galvato.poeziebieb.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one registration in progress. The age screen and the welcome steps fill it in turn, and the
 * register call sends it as JSON.
 */
public class RegistrationRequest
{
    /**
     * Created on the first getInstance call; nothing in this class clears it, so every field keeps
     * its value until a setter overwrites it.
     */
    private static RegistrationRequest instance;

    private String email;
    private boolean member;
    private boolean newsLocal;
    private boolean newsDigital;
    private String firstName;
    private String tussenvoegsel;
    private String lastName;
    /**
     * Stays 0 until set, and toJSON sends it as it stands, so a missing year reaches the server as
     * 0 and not as an absent key.
     */
    private int birthYear;
    private String gender;
    private String postalCode;
    private boolean marketingCookies;
    private boolean sixteenOrOlder;

    /**
     * Synchronized, so two threads calling at once cannot both see null and each create their own
     * instance.
     */
    public static synchronized RegistrationRequest getInstance()
    {
        if (instance == null)
        {
            instance = new RegistrationRequest();
        }
        return instance;
    }

    /**
     * Builds a new JSONObject on each call, so later setter calls never change an object already
     * returned. Only the key case changes: firstName becomes firstname and tussenvoegsel stays as
     * it is.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("member", member);
        object.put("newslocal", newsLocal);
        object.put("newsdigital", newsDigital);
        object.put("firstname", firstName);
        object.put("tussenvoegsel", tussenvoegsel);
        object.put("lastname", lastName);
        object.put("birthyear", birthYear);
        object.put("gender", gender);
        object.put("postalcode", postalCode);
        object.put("marketingcookies", marketingCookies);
        object.put("sixteenorolder", sixteenOrOlder);
        return object;
    }

    /**
     * Plain accessors with no checks: any string, including null or empty, and any int year are
     * stored exactly as given.
     */
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean isMember() { return member; }
    public void setMember(boolean member) { this.member = member; }
    public boolean wantsNewsLocal() { return newsLocal; }
    public void setNewsLocal(boolean newsLocal) { this.newsLocal = newsLocal; }
    public boolean wantsNewsDigital() { return newsDigital; }
    public void setNewsDigital(boolean newsDigital) { this.newsDigital = newsDigital; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getTussenvoegsel() { return tussenvoegsel; }
    public void setTussenvoegsel(String tussenvoegsel) { this.tussenvoegsel = tussenvoegsel; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public int getBirthYear() { return birthYear; }
    public void setBirthYear(int birthYear) { this.birthYear = birthYear; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public boolean getMarketingCookies() { return marketingCookies; }
    public void setMarketingCookies(boolean marketingCookies) { this.marketingCookies = marketingCookies; }
    public boolean getSixteenOrOlder() { return sixteenOrOlder; }
    public void setSixteenOrOlder(boolean sixteenOrOlder) { this.sixteenOrOlder = sixteenOrOlder; }
}
