package com.dallavan.lysy.pub.model;

/**
 * 首页轮播图
 */
public class BannerVo {
}
