/*
 * Value type pairing a MIME type with a subtype, compared by both strings. Its text form mime##sub
 * is used for storage through toMimeString and parse.
 */
package app.download.file;

import android.text.TextUtils;

import java.util.Objects;

public class FileType {
    private String mimeType;
    private String subType;

    public FileType() {
    }


    /**
     * A null type becomes the empty string, which parse reads back as unknownType.
     */
    public static String toMimeString(FileType fileType) {
        if (fileType == null) return "";
        return fileType.getMimeType() + "##" + fileType.getSubType();
    }

    /**
     * Reverses toMimeString. For example, application/vnd.android.package-archive##base parses to
     * a new object equal to PackageTypes.base. Text without ## gives unknownType, as does text
     * that splits into anything other than two parts, such as a##b##c or a trailing a## (which
     * splits to one part).
     */
    public static FileType parse(String str) {
        if (TextUtils.isEmpty(str) || !str.contains("##")) {
            return FileTypes.unknownType;
        }

        String[] keyAndValues = str.split("##");
        if (keyAndValues == null || keyAndValues.length != 2) {
            return FileTypes.unknownType;
        }
        return new FileType(keyAndValues[0], keyAndValues[1]);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSubType() {
        return subType;
    }

    /**
     * Equality is by value, so parsed instances match the FileTypes constants in lists and maps.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileType fileType = (FileType) o;
        return Objects.equals(mimeType, fileType.mimeType) && Objects.equals(subType, fileType.subType);
    }

    public int hashCode() {
        return Objects.hash(mimeType, subType);
    }

    public String toString() {
        return "FileType{" +
                "mimeType='" + mimeType + '\'' +
                ", subType='" + subType + '\'' +
                '}';
    }


    public FileType(String mimeType, String subType) {
        this.mimeType = mimeType;
        this.subType = subType;
    }
}
