/*
 * Holds one folder's path, display name, video count, total size and selection flag, with equality
 * decided by the name alone.
 */
package app.model;

public class FolderItem {

    public String path;
    public String name = null;
    public long videoCount = 0;
    public long size = 0;
    public Boolean selected = false;


    @Override
    public boolean equals(Object object) {

        FolderItem folderItem;

        // Two items are equal when both names are null or when the names are equal strings.
        if (object != null && FolderItem.class.isAssignableFrom(object.getClass())) {
            folderItem = (FolderItem) object;

            if (name != null) {
                return name.equals(folderItem.name);
            } else return folderItem.name == null;

        }


        return false;
    }

}
