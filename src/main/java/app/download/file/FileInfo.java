/*
 * Value record for a downloaded file: identity, path, digests, size, processor type, file type,
 * split name and revision code. Objects come from FileInfoBuilder, whose setters store values
 * unchanged, and convert to and from org.json objects through toJson and fromJson. The JSON form
 * stores fileType as the text from FileType.toMimeString and reads it back with FileType.parse, so
 * these two methods depend on that pair staying symmetric.
 */
package app.download.file;

import org.json.JSONObject;

import thor.util.Logger2;

public class FileInfo {
    protected String id;
    protected String filePath;
    protected String md5;
    protected String headerMd5;
    protected long size;
    protected String processorType;
    protected FileType fileType;

    public String getFilePath() {
        return filePath;
    }

    public static FileInfoBuilder newBuilder() {
        return new FileInfoBuilder();
    }

    /**
     * A null info gives an empty JSON object rather than null. Failures inside put are only
     * logged, so a partly filled object can still be returned. With org.json, putting a null value
     * removes the key, so null string fields are simply absent from the output.
     */
    public static JSONObject toJson(FileInfo info) {
        JSONObject json = new JSONObject();
        if (info != null) {
            try {
                json.put("id", info.id);
                json.put("filePath", info.filePath);
                json.put("md5", info.md5);
                json.put("headerMd5", info.headerMd5);
                json.put("size", info.size);
                json.put("processorType", info.processorType);
                // A null fileType is written as the empty string, which parse turns into
                // unknownType on read, so null does not survive a round trip.
                json.put("fileType", FileType.toMimeString(info.fileType));
                json.put("splitName", info.splitName);
                json.put("revisionCode", info.revisionCode);
            } catch (Throwable e) {
                Logger2.logWarn("FileInfo", "2Json failed:" + e.getMessage());
            }
        }
        return json;
    }

    /**
     * Returns null for null input, for input without an id key, or when building fails. Missing
     * fields fall back to optString's empty string and to 0 from optLong and optInt. A string
     * field that was null when saved therefore comes back as an empty string.
     */
    public static FileInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // id is the only required key, so an object holding just an id still yields a FileInfo.
        if (!json.has("id")) {
            return null;
        }

        try {
            FileInfo fileInfo = FileInfo.newBuilder()
                    .setId(json.optString("id"))
                    .setFilePath(json.optString("filePath"))
                    .setMd5(json.optString("md5"))
                    .setHeaderMd5(json.optString("headerMd5"))
                    .setSize(json.optLong("size"))
                    .setProcessorType(json.optString("processorType"))
                    .setFileType(FileType.parse(json.optString("fileType")))
                    .setSplitName(json.optString("splitName"))
                    .setRevisionCode(json.optInt("revisionCode"))
                    .build();
            return fileInfo;
        } catch (Throwable e) {
            Logger2.logWarn("FileInfo", "json2 failed:" + e.getMessage() + ":" + json);
        }

        return null;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    protected String splitName;
    protected int revisionCode;

    @Override
    public String toString() {
        return "FileInfo{" +
                "id='" + id + '\'' +
                ", filePath='" + filePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", headerMd5='" + headerMd5 + '\'' +
                ", size=" + size +
                ", processorType='" + processorType + '\'' +
                ", fileType=" + fileType +
                ", splitName='" + splitName + '\'' +
                ", revisionCode=" + revisionCode +
                '}';
    }

    /**
     * Copies each builder field as is, with no checks, so any field may be null or zero.
     */
    private FileInfo(FileInfo.FileInfoBuilder builder1) {
        id = builder1.id;
        filePath = builder1.filePath;
        md5 = builder1.md5;
        headerMd5 = builder1.headerMd5;
        size = builder1.size;
        processorType = builder1.processorType;
        fileType = builder1.fileType;
        splitName = builder1.splitName;
        revisionCode = builder1.revisionCode;
    }

    public static final class FileInfoBuilder {
        private String id;
        private String filePath;
        private String md5;
        private String headerMd5;
        private long size;
        private String processorType;
        private FileType fileType;
        private String splitName;
        private int revisionCode;

        public FileInfo build() {
            return new FileInfo(this);
        }

        public FileInfoBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }


        public FileInfoBuilder setSize(long size) {
            this.size = size;
            return this;
        }

        public FileInfoBuilder setFileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public FileInfoBuilder setHeaderMd5(String headerMd5) {
            this.headerMd5 = headerMd5;
            return this;
        }

        public FileInfoBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public FileInfoBuilder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public FileInfoBuilder setProcessorType(String processorType) {
            this.processorType = processorType;
            return this;
        }

        public FileInfoBuilder setRevisionCode(int revisionCode) {
            this.revisionCode = revisionCode;
            return this;
        }

        public FileInfoBuilder setSplitName(String splitName) {
            this.splitName = splitName;
            return this;
        }
    }
}
