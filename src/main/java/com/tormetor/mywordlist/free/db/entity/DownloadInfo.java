/*
 * Plain holder for a file name, url, version and size; version and size may be null.
 */
package com.tormetor.mywordlist.free.db.entity;

public class DownloadInfo {
    public String file_name;
    public String url;
    public Integer version;
    public Integer size;
}
