/*
 * Plain holder for a category: ID, title, channel ID and assignable flag.
 */
package com.pridara.productions.tubego.default_videos.model;

public class CategoryModel {
    public boolean assignable;
    public String mCategory_ID, mCategoryTitle, mChannelID;
}
