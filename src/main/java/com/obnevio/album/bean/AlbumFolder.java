/*
 * Holds one folder's name, its list of album files and a checked flag, with public fields and
 * plain accessors around them. getAlbumFiles hands out the folder's own list, so adding to it
 * changes the folder, and addAlbumFile appends in call order.
 */
package com.obnevio.album.bean;

import java.util.ArrayList;

/**
 * A named group of album files; the folder dialog checks the one on screen.
 */
public class AlbumFolder {

    public String mName;
    public ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
    public boolean mChecked;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return mAlbumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        mAlbumFiles.add(albumFile);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
