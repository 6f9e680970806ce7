/*
 * Holds the user's profile as fastjson fills it from the server's data object, with a getter and a
 * setter for each field. Fields missing from the JSON keep Java defaults, 0 for the ints and null
 * for the strings, so readers see 0 or null rather than an error.
 */
package com.solranex.refractory_of_window_magazine.beans;

/**
 * 用户信息：字段名与服务器返回的 data 一致，由 fastjson 填充。
 */
public class UserInfo {
    /**
     * An int id; 0 when the reply lacks it.
     */
    private int id;
    private String name;
    /**
     * userType is a plain int code with no values defined in this class.
     */
    private int userType;
    private String companyName;
    /**
     * logo and ewm each pair with a timeStamp string field declared next to them, stored as text,
     * not as numbers.
     */
    private String logo;
    private String ewm;
    private String timeStampLogo;
    private String timeStampEwm;
    private String mobile;
    private String mail;
    private String weixin;
    /**
     * rcode is text, unlike id.
     */
    private String rcode;
    /**
     * province, city and county are stored as int codes, not names, so each reads 0 when absent.
     */
    private int province;
    private int city;
    private int county;
    private String postcode;
    private String address;
    /**
     * type and model are int codes as well, with 0 when absent.
     */
    private int type;
    private int model;
    private String country;
    /**
     * companyMember is an int, 0 when the reply lacks it.
     */
    private int companyMember;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getEwm() { return ewm; }
    public void setEwm(String ewm) { this.ewm = ewm; }
    public String getTimeStampLogo() { return timeStampLogo; }
    public void setTimeStampLogo(String timeStampLogo) { this.timeStampLogo = timeStampLogo; }
    public String getTimeStampEwm() { return timeStampEwm; }
    public void setTimeStampEwm(String timeStampEwm) { this.timeStampEwm = timeStampEwm; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }
    public String getWeixin() { return weixin; }
    public void setWeixin(String weixin) { this.weixin = weixin; }
    public String getRcode() { return rcode; }
    public void setRcode(String rcode) { this.rcode = rcode; }
    public int getProvince() { return province; }
    public void setProvince(int province) { this.province = province; }
    public int getCity() { return city; }
    public void setCity(int city) { this.city = city; }
    public int getCounty() { return county; }
    public void setCounty(int county) { this.county = county; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getModel() { return model; }
    public void setModel(int model) { this.model = model; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public int getCompanyMember() { return companyMember; }
    public void setCompanyMember(int companyMember) { this.companyMember = companyMember; }
}
