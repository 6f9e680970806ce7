/*
 * Holds one home-page ad: the image the carousel shows and the link a tap opens.
 */
package com.solranex.refractory_of_window_magazine.beans;

/**
 * 首页广告：url 为点击打开的链接，imgUrl 为轮播显示的图片地址。
 */
public class Advertisement {
    private String url;
    private String imgUrl;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
