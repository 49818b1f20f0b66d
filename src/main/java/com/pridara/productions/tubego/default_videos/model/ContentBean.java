/*
 * Holds a title and a code as public strings, with no behavior.
 */
package com.pridara.productions.tubego.default_videos.model;

public class ContentBean {
    public String mTitle, mCode;
}
