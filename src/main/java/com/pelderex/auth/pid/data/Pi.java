package com.pelderex.auth.pid.data;

import com.pelderex.auth.common.Gender;
import com.pelderex.auth.common.MatchingStratergy;

/**
 * Pi returns defaults for mv and ms when they are unset. The other fields return null when unset.
 */
public class Pi {

    protected MatchingStratergy ms;
    protected Integer mv;
    protected String name;
    protected String lname;
    protected Integer lmv;
    protected Gender gender;
    protected String dob;
    protected String dobt;
    protected Integer age;
    protected String phone;
    protected String email;

    public MatchingStratergy ms(){
        // An unset ms reads as MatchingStratergy.E.
        if(ms==null)return MatchingStratergy.E;
        return ms;
    }

    public void ms(MatchingStratergy ms){
        this.ms=ms;
    }

    public Integer mv(){
        // An unset mv reads as 100.
        if(mv==null) return 100;
        return mv;
    }

    public void mv(Integer mv){
        this.mv=mv;
    }

    public String name(){
        return name;
    }

    public void name(String name){
        this.name=name;
    }

    public String lname(){
        return lname;
    }

    public void lname(String lname){
        this.lname=lname;
    }

    public Integer lmv(){
        return lmv;
    }

    public void lmv(Integer lmv){
        this.lmv=lmv;
    }

    public Gender gender(){
        return gender;
    }

    public void gender(Gender gender){
        this.gender=gender;
    }

    public String dob(){
        return dob;
    }

    public void dob(String dob){
        this.dob=dob;
    }

    public String dobt(){
        return dobt;
    }

    public void dobt(String dobt){
        this.dobt=dobt;
    }

    public Integer age(){
        return age;
    }

    public void age(Integer age){
        this.age=age;
    }

    public String phone(){
        return phone;
    }

    public void phone(String phone){
        this.phone=phone;
    }

    public String email(){
        return email;
    }

    public void email(String email){
        this.email=email;
    }
}
