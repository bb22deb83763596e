/*
 * Describes one entry of a file list: name, type and size are fixed at construction, and the
 * selection flag can change.
 */
package com.solbebex.today2l;

class FmanFileData implements Comparable<FmanFileData> {
    private final String fileName_;
    private final int fileType_;
    private final long fileSize_;
    boolean selected;

    public static final int UP_FOLDER = 0;
    public static final int DIRECTORY = 1;
    public static final int FILE = 2;

    /**
     * Any type other than UP_FOLDER, DIRECTORY or FILE throws IllegalArgumentException.
     */
    public FmanFileData(String fileName, int fileType, long fileSize) {
        if (fileType == UP_FOLDER || fileType == DIRECTORY || fileType == FILE) {
            fileName_ = fileName;
            fileType_ = fileType;
            fileSize_ = fileSize;
            selected = false;
        } else {
            throw new IllegalArgumentException("Illegel type of file");
        }
    }

    /**
     * Orders first by type, so the up-folder entry comes before directories and directories before
     * files. Within one type, names compare case-sensitively, so "Zeta" sorts before "alpha".
     */
    @Override
    public int compareTo(FmanFileData otherFileInfo) {
        int result;
        if (this.fileType_ != otherFileInfo.fileType_) result = this.fileType_ - otherFileInfo.fileType_;
        else result = this.fileName_.compareTo(otherFileInfo.fileName_);
        return result;
    }

    public String getFileName() {
        return fileName_;
    }

    public int getFileType() {
        return fileType_;
    }

    public long getFileSize() {
        return fileSize_;
    }

    public String getFileSizeStr() {
        return AppFiles.fileSizeAsStr(fileSize_);
    }
}
