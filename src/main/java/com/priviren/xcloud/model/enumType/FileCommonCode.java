package com.priviren.xcloud.model.enumType;

/**
 * Codes of the files on the router's cards.
 */
public class FileCommonCode {

    /** File system of a card. */
    public enum FileSystemType {
        FAT32, VFAT, EXFAT, NTFS, EXT2, EXT3, EXT4
    }

    /** Kind of an entry of the router's video scan. */
    public enum RemoteFileType {
        TYPE_DIR(0), TYPE_VIDEO(1), TYPE_BDMV(2);

        private int value;

        RemoteFileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type of a code, or null for a code not listed. */
        public static RemoteFileType getObject(int value) {
            for (RemoteFileType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Answer of a delete on the router. */
    public enum DelFileState {
        SUCCESS
    }
}
