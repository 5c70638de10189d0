/*
 * Keeps one folder of page image files per owner under the app's files directory, at
 * TestPages/<slot>, where each IPageViewControllerOwner gets a numeric slot from _owners. setPages
 * empties an owner's folder and copies each resource's Uri data into files named 1, 2, 3 and so
 * on, each with a png or jpg extension. getPages lists that folder back, sorted by numeric file
 * name, as exchange resources. getInstance creates one shared instance on first use, and getPages
 * and setPages are synchronized on it.
 */
package com.evernote.eninkcontrol.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class InkImagesContainer {
    public static final String TESTPAGES_DIR_NAME = "TestPages";
    public Context _ctx;
    /**
     * An owner's index in this list is its folder name, and indexOf matches owners with equals.
     */
    public ArrayList<IPageViewControllerOwner> _owners = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    public static InkImagesContainer _instance;
    /**
     * Only the Context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized InkImagesContainer getInstance(Context ctx) {
        if (_instance == null) _instance = new InkImagesContainer(ctx);
        return _instance;
    }

    public InkImagesContainer(Context ctx) {
        _ctx = ctx;
        getTestNotePagesRootDir();
        // reset owner slots.
        for (int i = 0; i < _owners.size(); i++) _owners.set(i, null);
    }

    public void clearAll() {
        FileHelper.clearDirectory(getTestNotePagesRootDir(), false);
    }

    /**
     * Returns the owner's existing slot, else fills the first null slot, else appends; with owners
     * [A, null], a new owner B gets slot 1.
     */
    public int getOwnerIdx(IPageViewControllerOwner owner) {
        int idx = _owners.indexOf(owner);
        if (idx >= 0) return idx;

        for (int i = 0; i < _owners.size(); i++)     if (_owners.get(i) == null) {
                _owners.set(i, owner);
                return i;
        }
            _owners.add(owner);
        return _owners.size() - 1;
    }

    public synchronized List<ENInkExchangeResource> getPages(IPageViewControllerOwner owner) {
        File[] pageFiles = getTestNotePagesOwnerDir(owner).listFiles();

        // Sort the files to be shown ascending.
        Arrays.sort(pageFiles, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                // Shorter names (fewer digits) come first, so 2.jpg sorts before 10.jpg.
                int diff = left.getName().length() - right.getName().length();
                return diff != 0 ? diff : left.getName().compareTo(right.getName());
            }
        });

        ArrayList<ENInkExchangeResource> out = new ArrayList<>();
        for (File pageFile: pageFiles) {
            // Files ending in .png are reported as image/png and all others as image/jpeg, each
            // without a hash.
            if (pageFile.getName().endsWith(".png")) {
                out.add(new ENInkExchangeResource(Uri.fromFile(pageFile), "image/png", null));
            } else {
                out.add(new ENInkExchangeResource(Uri.fromFile(pageFile), "image/jpeg", null));
            }
        }
        return out;
    }

    public File getTestNotePagesOwnerDir(IPageViewControllerOwner owner) {
        File root = new File(getTestNotePagesRootDir(), Integer.toString(getOwnerIdx(owner)));
        if (!root.exists()) root.mkdirs();
        return root;
    }

    public File getTestNotePagesRootDir() {
        File root = new File(_ctx.getFilesDir(), TESTPAGES_DIR_NAME);
        if (!root.exists()) root.mkdirs();
        return root;
    }

    public synchronized void setPages(IPageViewControllerOwner owner, List<ENInkExchangeResource> pages) {
        File ownerRoot = getTestNotePagesOwnerDir(owner);

        // Clean up old files
        FileHelper.clearDirectory(ownerRoot, false);

        // A null list still empties the folder, leaving the owner with no pages.
        if (pages == null) return;

        // Numbering starts at 1, and the length-then-name sort in getPages returns the files in
        // this order.
        int idx = 1;
        for (ENInkExchangeResource page: pages) {
            boolean isPng = page.mMimeType.equals("image/png");

            String filename = Integer.toString(idx++) + (isPng ? ".png" : ".jpg");
            File pageFile = new File(ownerRoot, filename);
            boolean success = FileHelper.copyUriDataToFile(_ctx, page.mUri, pageFile);
            // A failed copy is only logged and the index has already moved on, so the remaining
            // pages keep their numbers.
            if (!success) Logger.v("=========== setPages: copyUriDataToFile failed");
        }
    }
}
