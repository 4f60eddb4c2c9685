/*
 * Describes how a video list is shown and used through three independent int codes. The type is
 * the view (grid, list, folder, search, devices or a remote file list), the attribute is the
 * current mode (selection, delete, sharing, downloads or Knox moves), and the additions mark
 * folder content. Constructors default the attribute to NORMAL and the additions to NOTHING;
 * afterwards only the type and attribute can change. The is... predicates compare these codes and
 * combine them into groups, which callers test instead of the raw numbers.
 */
package com.samsung.everglades.video.myvideo.common;

public class ListType {
    /**
     * Callers never see the -1 defaults, since every constructor assigns all three fields.
     */
    private int mType = -1;
    private int mAttribute = -1;
    private int mAdditions = -1;

    public interface Attribute {
        final int NORMAL = 0;
        final int SELECT = 1;
        final int DELETE = 2;
        final int SHARE_VIA = 3;
        final int VIDEO_EDITOR = 4;
        final int NEARBY_DOWNLOAD = 5;
        final int CLOUD_DOWNLOAD = 6;
        final int S_LINK_DOWNLOAD = 7;
        final int MOVE_KNOX = 8;
        final int REMOVE_KNOX = 9;
        final int DROPBOX_FOLDER_CONTENT = 10;
    }

    /**
     * Type codes have gaps (6, then 10 to 14), so comparisons must use the named constants rather
     * than numeric ranges.
     */
    public interface Type {
        final int GRID = 0;
        final int LIST = 1;
        final int FOLDER = 2;
        final int SEARCH = 6;
        final int DEVICES = 10;
        final int ALLSHARE_FILE_LIST = 11;
        final int SLINK_FILE_LIST = 12;
        final int ALLSHARE_SEARCH_FILE_LIST = 13;
        final int SLINK_SEARCH_FILE_LIST = 14;
    }

    public interface Additions {
        final int NOTHING = 0;
        final int FOLDER_CONTENT = 1;
        final int SPLIT_FOLDER_CONTENT = 2;
    }

    public ListType(int type) {
        mType = type;
        mAttribute = Attribute.NORMAL;
        mAdditions = Additions.NOTHING;
    }

    public ListType(int type, int attribute) {
        mType = type;
        mAttribute = attribute;
        mAdditions = Additions.NOTHING;
    }

    public ListType(int type, int attribute, int additions) {
        mType = type;
        mAttribute = attribute;
        mAdditions = additions;
    }

    /**
     * ContentChanger puts the list of every type under this one tag, so it finds whichever list is
     * shown, not only one of the given type.
     */
    public static String tagFor(int type) {
        return "fragment_tag_defined_in_VideoMain_Const";
    }

    /**
     * Switching modes changes only the attribute; type and additions stay as they were.
     */
    public void setSelectionMode() {
        mAttribute = Attribute.SELECT;
    }

    public void setSelectionModeForDelete() {
        mAttribute = Attribute.DELETE;
    }

    public void setNormalMode() {
        mAttribute = Attribute.NORMAL;
    }

    public int getListType() {
        return mType;
    }

    public int getListAttribute() {
        return mAttribute;
    }

    public int getAdditions() {
        return mAdditions;
    }

    /**
     * Changing the type leaves the attribute alone, so a list in SELECT mode stays in SELECT mode
     * when switched from GRID to LIST.
     */
    public void setType(int type) {
        mType = type;
    }

    public boolean isGrid() {
        return mType == Type.GRID;
    }

    public boolean isJustList() {
        return mType == Type.LIST;
    }

    public boolean isFolder() {
        return mType == Type.FOLDER;
    }

    public boolean isListOrFolder() {
        return isJustList() || isFolder();
    }

    public boolean isDevicesList() {
        return mType == Type.DEVICES;
    }

    /**
     * The nearby and S Link checks each include their search variant, so a list of type 13 also
     * counts as a nearby file list.
     */
    public boolean isNearbyFileList() {
        return mType == Type.ALLSHARE_FILE_LIST || mType == Type.ALLSHARE_SEARCH_FILE_LIST;
    }

    public boolean isSLinkFileList() {
        return mType == Type.SLINK_FILE_LIST || mType == Type.SLINK_SEARCH_FILE_LIST;
    }

    public boolean isNearbySearchFileList() {
        return mType == Type.ALLSHARE_SEARCH_FILE_LIST;
    }

    public boolean isSLinkSearchFileList() {
        return mType == Type.SLINK_SEARCH_FILE_LIST;
    }

    public boolean isDeviceFileLists() {
        return isNearbyFileList() || isSLinkFileList();
    }

    public boolean isDeviceSearchFileLists() {
        return isNearbySearchFileList() || isSLinkSearchFileList();
    }

    public boolean isSearch() {
        return mType == Type.SEARCH;
    }

    /**
     * Typical excludes FOLDER, while isNormalMenuSupports adds it; type 2 gives false here and
     * true there.
     */
    public boolean isTypical() {
        return isGrid() || isJustList();
    }

    public boolean isNormalMenuSupports() {
        return isGrid() || isJustList() || isFolder();
    }

    public boolean isSelectAttr() {
        return mAttribute == Attribute.SELECT;
    }

    public boolean isDeleteAttr() {
        return mAttribute == Attribute.DELETE;
    }

    public boolean isMoveKNOXAttr() {
        return mAttribute == Attribute.MOVE_KNOX;
    }

    public boolean isRemoveKNOXAttr() {
        return mAttribute == Attribute.REMOVE_KNOX;
    }

    public boolean isKNOXAttr() {
        return isMoveKNOXAttr() || isRemoveKNOXAttr();
    }

    public boolean isVideoEditorAttr() {
        return mAttribute == Attribute.VIDEO_EDITOR;
    }

    public boolean isShareViaAttr() {
        return mAttribute == Attribute.SHARE_VIA;
    }

    public boolean isNearbyDownloadAttr() {
        return mAttribute == Attribute.NEARBY_DOWNLOAD;
    }

    public boolean isCloudDownloadAttr() {
        return mAttribute == Attribute.CLOUD_DOWNLOAD;
    }

    public boolean isSLinkDownloadAttr() {
        return mAttribute == Attribute.S_LINK_DOWNLOAD;
    }

    public boolean isNormalAttr() {
        return mAttribute == Attribute.NORMAL;
    }

    public boolean isDropboxFolderAttr() {
        return mAttribute == Attribute.DROPBOX_FOLDER_CONTENT;
    }

    /**
     * Every attribute except NORMAL and DROPBOX_FOLDER_CONTENT makes items selectable, including
     * both Knox attributes through isKNOXAttr.
     */
    public boolean isSelectable() {
        return isSelectAttr() || isDeleteAttr() || isVideoEditorAttr() || isNearbyDownloadAttr() || isCloudDownloadAttr()
                || isSLinkDownloadAttr() || isShareViaAttr() || isKNOXAttr();
    }

    /**
     * A subset of the selectable modes that leaves out select, delete, cloud download and S Link
     * download; DELETE is selectable but not local-only.
     */
    public boolean isLocalOnly() {
        return isVideoEditorAttr() || isNearbyDownloadAttr() || isShareViaAttr() || isKNOXAttr();
    }

    /**
     * Additions are fixed at construction, and FOLDER_CONTENT and SPLIT_FOLDER_CONTENT are
     * distinct, so a split folder gives false here.
     */
    public boolean isFolderContent() {
        return mAdditions == Additions.FOLDER_CONTENT;
    }

    public boolean isSplitFolderContent() {
        return mAdditions == Additions.SPLIT_FOLDER_CONTENT;
    }
}
