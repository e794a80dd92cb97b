package com.bridato.lcc.mm.model;

/**
 * One attachment (MMS part) of a message: its name, media type, size and the path of the file
 * that holds its content on the device.
 */
public class Attachment extends MMObject {

    protected String name;
    protected String contentType;
    protected Long size;
    protected String filePath;

    public Attachment() {
        _className = "Attachment";
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String value) {
        this.contentType = value;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long value) {
        this.size = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }
}
