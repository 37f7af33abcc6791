/*
 * Serializable holder for one version: its name, code, description, download link and an info
 * string, all public and mutable, starting as null or 0.
 */
package com.beltenor.igrsota.entity;

import java.io.Serializable;

public class VersionData implements Serializable {

    public String info;
    public String versionName;
    public int versionCode;

    @Override
    public final String toString() {
        // The output always shows status=0 and leaves out info; description and downloadUrl are
        // fields declared below this method.
        return "VersionData{" +
                "status=" + 0 +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", description='" + description + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    /**
     * 更新描述
     */
    public String description;
    /**
     * 更新链接
     */
    public String downloadUrl;
}
