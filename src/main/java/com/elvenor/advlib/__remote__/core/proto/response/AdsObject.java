/*
 * Holds one ad's app name, package, download URL, search id and idea ids as read-only values; with
 * no setters or constructor, Gson fills them in when the saved task JSON is read.
 */
package com.elvenor.advlib.__remote__.core.proto.response;

public class AdsObject {
    private String appName;
    private String appPackage;
    private String downloadUrl;
    private String searchID;
    private long ideaId;
    private String ideaIdStr;

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSearchID() {
        return searchID;
    }

    public long getIdeaId() {
        return ideaId;
    }

    public String getIdeaIdStr() {
        return ideaIdStr;
    }
}
