/*
 * Mutable list of FileInfo entries that a stage reads or produces.
 */
package stage;

import thor.util.FileUtil2;
import thor.util.Logger2;

import app.download.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 阶段输入输出的文件集合
 */
public class StageIO {

    private final List<FileInfo> fileInfos = new ArrayList<>();

    /**
     * 清理
     */
    public void clear() {
        fileInfos.clear();
    }


    /**
     * Deletes each listed file on disk but keeps the entries, while clear only empties the list,
     * so call this before clear to remove both.
     */
    public void deleteFiles() {
        for (FileInfo fileInfo : fileInfos) {
            FileUtil2.deleteFileByPath(fileInfo.getFilePath());
        }
    }


    public void addFile(FileInfo info) {
        Logger2.logDebug("StageIO", "plusFile:" + info);
        fileInfos.add(info);
    }


    @Override
    public String toString() {
        return "StageIO{" +
                "fileInfos=" + fileInfos +
                '}';
    }
}
