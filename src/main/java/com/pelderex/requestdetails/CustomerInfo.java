/*
 * Holds customer Name, Email, ContactNo, Location and Project strings, each starting empty with a
 * same-named getter and setter; FormPayLoadXML writes them as CustomerInfo attributes.
 */
package com.pelderex.requestdetails;

public class CustomerInfo {
         

    private String Name = "";
    public String Name() {
        return this.Name;
    }
    public void Name(String value) {
        this.Name = value;
    }
     
    private String Email = "";
    public String Email() {
        return this.Email;
    }
    public void Email(String value) {
        this.Email = value;
    }
     
    /**
     * The request builder calls isEmpty() on this value, so it must not be null when the object is
     * sent.
     */
    private String ContactNo = "";
    public String ContactNo() {
        return this.ContactNo;
    }
    public void ContactNo(String value) {
        this.ContactNo = value;
    }
     
    private String Location = "";
    public String Location() {
        return this.Location;
    }
    public void Location(String value) { 
        this.Location = value;
    }
     
    private String Project = "";
    public String Project() {
        return this.Project;
    }
    public void Project(String value) {
        this.Project = value;
    }

}
