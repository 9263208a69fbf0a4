/*
 * Lets the user pick the folder where the app saves its files, shown as a tree of storage
 * locations. onCreate wires the buttons, then getDir fills the parallel lists pathHeader and
 * listDataHeader with the visible, writable top-level directories of primary external storage.
 * initData reads those lists on an io thread and builds the internal-storage branch two levels
 * deep. Once that tree is on screen, initSDCard appends an SD card node and rebuilds the view, so
 * storage and tView must already be set. Clicking a node copies its path into statusBar; OK then
 * appends the app's folder name, creates the folder and stores the path through FeedbackGate.
 */
package com.th.ringtone.maker.folder;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import unnamed.AdConfig;
import unnamed.FeedbackGate;
import unnamed.MediaUtils;
import unnamed.StorageUtils;

public class FolderActivity extends BaseActivity {
    /**
     * Subfolder name that OK appends to the chosen location and that getDirExtSDCard strips;
     * onCreate sets it before any handler or listing reads it.
     */
    public String folder;
    public ViewGroup containerView;
    public FolderActivity context;
    public TextView note_location;
    private TextView statusBar;
    private AndroidTreeView tView;

    /**
     * IconTreeItem of the last clicked node that had a non-null path.
     */
    public Object valueSave;
    /**
     * Root of primary external storage; it becomes the internal-storage node's path, and the click
     * listener matches paths against it to choose the location note.
     */
    public String pathInter;
    /**
     * Save path read in onCreate; the click listener compares clicked paths with it to decide
     * whether OK is enabled.
     */
    public String textPath;
    /**
     * Parallel lists: index i of pathHeader is the full path of the folder named at index i of
     * listDataHeader; getDir fills them and getFolderInter reads them.
     */
    public List<String> pathHeader = new ArrayList<>();
    public List<String> listDataHeader = new ArrayList<>();
    /**
     * Same parallel layout as pathHeader/listDataHeader, filled by getDirExtSDCard and read by
     * getFolderExtSDCard.
     */
    public List<String> pathHeaderExtSDCard = new ArrayList<>();
    public List<String> listDataHeaderExtSDCard = new ArrayList<>();
    /**
     * Passed to every Arrays.sort here; while it is null, Arrays.sort orders the Files by their
     * natural pathname order.
     */
    public Comparator<? super File> comparator;
    /**
     * storage is the tree root set by initData's subscriber and extended by initSDCard;
     * folderExtSDCard is the SD card node under it.
     */
    public TreeNode folderExtSDCard, storage;
    public TextView btn_ok_folder;


    /**
     * Kept as a field so onPause, onResume and onDestroy can forward lifecycle calls to the
     * banner.
     */
    private AdView adView;

    /**
     * The banner starts hidden and becomes visible only in onAdLoaded, so a failed load leaves no
     * empty space. When configureBannerAd returns false, the view is never added or loaded, but
     * adView is still assigned and still receives the lifecycle calls.
     */
    private void callAds() {
        LinearLayout adContainier = findViewById(R.id.ll_ads);
        adView = new AdView(this);
        adView.setVisibility(View.GONE);
        if (!MediaUtils.configureBannerAd(this, adView)) {
            return;
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adContainier.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Free bytes on the filesystem that holds path. blockSize is a long, so the int block count is
     * promoted and the product is computed in long: 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000 without int overflow.
     */
    public static long getAvailableExternalMemorySize(String path) {
        File startFoder = new File(path);
        StatFs statFs = new StatFs(startFoder.getPath());
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }
    /**
     * Same calculation for the primary external storage root, which the tree labels as internal
     * storage.
     */
    private long getAvailableInternalMemorySize() {
        String path = Environment.getExternalStorageDirectory().toString();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }

    /**
     * Runs on an io thread because getFolderInter lists every top-level folder and each of its
     * subfolders. getDir must already have filled pathHeader. The subscriber creates the tree view
     * on the main thread and only then starts initSDCard, which needs storage and tView.
     */
    private void initData() {
        Single.<TreeNode>create(emitter -> {
            long time = System.currentTimeMillis();
            TreeNode root = TreeNode.root();
            String freeSpace = getFreeSpace(true);
            // An empty result from getFreeSpace (failure) leaves the label without any size
            // suffix.
            if (!freeSpace.isEmpty()) {
                freeSpace = " (" + freeSpace + " " + getResources().getString(R.string.fd_avaliable) + " )";
            }
            // bg 1 makes IconTreeItemHolder draw the internal-storage icon; giving the node
            // pathInter makes the storage root itself selectable.
            TreeNode folderUser = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_phone2, getResources().getString(R.string.fd_internal_storage) + freeSpace, pathInter, 1));
            getFolderInter(folderUser);
            root.addChildren(folderUser);
            Log.d("Folder", "Alex: time = " + (System.currentTimeMillis() - time));
            // Skips delivery when the subscription has already been disposed.
            if (!emitter.isDisposed())
                emitter.onSuccess(root);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rootT -> {
                    storage = rootT;
                    tView = new AndroidTreeView(FolderActivity.this, rootT);
                    tView.setDefaultAnimation(true);
                    tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                    tView.setDefaultViewHolder(IconTreeItemHolder.class);
                    tView.setDefaultNodeClickListener(nodeClickListener);
                    containerView.addView(tView.getView());
                    // Started here rather than in onCreate so that storage and tView are non-null
                    // when its result arrives.
                    initSDCard();
                }, e -> e.printStackTrace());
    }

    /**
     * Adds a single SD card node, with no folder children, that points at
     * MediaUtils.externalAppDirPath; nothing happens when that path is empty.
     */
    private void initSDCard() {
        if (MediaUtils.externalAppDirPath.isEmpty()) return;
        Single.create(emitter -> {
            TreeNode root = TreeNode.root();
            String freeSpace = getFreeSpace(false);
            if (!freeSpace.isEmpty()) {
                freeSpace = " (" + freeSpace + " " + getResources().getString(R.string.fd_avaliable) + " )";
            }
            // bg 2 selects the SD card icon; the node's path is the app directory itself, which is
            // the value OK compares against to pick the SD card dialog.
            folderExtSDCard = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_sd_card, getResources().getString(R.string.sl_sd_card) + freeSpace, MediaUtils.externalAppDirPath, 2));
            root.addChildren(folderExtSDCard);
            if (!emitter.isDisposed())
                emitter.onSuccess(root);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rootT -> {
                    // The tree view is rebuilt from the extended root, so the old view is removed
                    // first; otherwise containerView would show both trees.
                    storage.addChildren((TreeNode) rootT);
                    containerView.removeView(tView.getView());
                    tView = new AndroidTreeView(FolderActivity.this, storage);
                    tView.setDefaultAnimation(true);
                    tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                    tView.setDefaultViewHolder(IconTreeItemHolder.class);
                    tView.setDefaultNodeClickListener(nodeClickListener);
                    containerView.addView(tView.getView());
                }, e -> e.printStackTrace());
    }

    /**
     * Binds the views and click handlers; it must run before initData, which adds the tree to
     * containerView.
     */
    private void loadGui() {
        containerView = (ViewGroup) findViewById(R.id.container);
        statusBar = (TextView) findViewById(R.id.status_bar);
        note_location = (TextView) findViewById(R.id.note_location);
        ImageView image_back_folder = (ImageView) findViewById(R.id.image_back_folder);
        image_back_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stores StorageUtils.getDefaultPath directly and closes, without creating a folder or
        // showing a dialog.
        TextView btn_defaul_folder = (TextView) findViewById(R.id.btn_defaul_folder);

        btn_defaul_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackGate.setSavePath(context, StorageUtils.getDefaultPath());
                finish();
            }
        });

        btn_ok_folder = (TextView) findViewById(R.id.btn_ok_folder);
        // OK starts half-transparent and disabled; only the node click listener enables it.
        btn_ok_folder.setAlpha(0.5F);
        btn_ok_folder.setEnabled(false);
        btn_ok_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen path is whatever the click listener last wrote into statusBar.
                String path = statusBar.getText().toString();
                String nameFolder = path.substring(path.lastIndexOf("/") + 1);
                // Files always go into the app's own folder under the chosen location
                if (!nameFolder.equals(folder)) {
                    // e.g. "/storage/emulated/0/Music" becomes
                    // "/storage/emulated/0/Music/ReRingtoneEditor", while a path already ending in
                    // ReRingtoneEditor is kept as is.
                    path = path + "/" + folder;
                }
                File file = new File(path);
                if (!file.exists()) {
                    // The result of mkdirs is not used; existence is checked again below, so a
                    // failed creation falls through to the error dialog.
                    file.mkdirs();
                }
                if (file.exists()) {
                    FeedbackGate.setSavePath(context, path);
                    // An exact match with the SD card app directory gets the SD card notice layout
                    // and any other path gets the change-location layout; both close the activity
                    // from their button.
                    if (path.equals(MediaUtils.externalAppDirPath)) {
                        final Dialog dialog = new Dialog(FolderActivity.this, R.style.Theme_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_notification_change_sdcard);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView tv_path_folder = (TextView) dialog.findViewById(R.id.tv_path_folder);
                        tv_path_folder.setText(path);
                        TextView btn_close = (TextView) dialog.findViewById(R.id.btn_close);
                        btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        final Dialog dialog = new Dialog(FolderActivity.this, R.style.Theme_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_notification_change_location);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView tv_path_folder = (TextView) dialog.findViewById(R.id.tv_path_folder);
                        tv_path_folder.setText(path);
                        TextView btn_close = (TextView) dialog.findViewById(R.id.btn_close);
                        btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // The folder could not be created. This reuses the SD card layout with tv_gone
                    // hidden and an error text in place of the path; closing only dismisses the
                    // dialog, so the user can pick another location.
                    final Dialog dialog = new Dialog(FolderActivity.this, R.style.Theme_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_notification_change_sdcard);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView tv_path_folder = (TextView) dialog.findViewById(R.id.tv_path_folder);
                    TextView tv_gone = (TextView) dialog.findViewById(R.id.tv_gone);
                    tv_gone.setVisibility(View.GONE);
                    tv_path_folder.setText(getResources().getString(R.string.fd_can_not_creat_folder));
                    TextView btn_close = (TextView) dialog.findViewById(R.id.btn_close);
                    btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_folder);
        context = this;
        // Set before loadGui's OK handler or getDirExtSDCard can compare folder names with it.
        folder = "ReRingtoneEditor";

        pathInter = Environment.getExternalStorageDirectory().toString();
        loadGui();
        // Runs on the main thread and lists only the top level; the deeper listing happens in
        // initData off the main thread.
        getDir(pathInter);
        textPath = FeedbackGate.getSavePath(this);
        // The SD card note is shown only when the saved path equals the SD card app directory
        // exactly; any other saved path gets the other note.
        if (textPath.equals(MediaUtils.externalAppDirPath)) {
            note_location.setText(MediaUtils.buildLocationNote(this, true));
        } else {
            note_location.setText(MediaUtils.buildLocationNote(this, false));
        }
        initData();
        // Any exception while setting up the ad is swallowed, so the folder picker still opens.
        if (AdConfig.adsEnabled) {
            try {
                callAds();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Returns a readable free-space string either for primary storage or for the parent of the SD
     * card app directory, e.g. "/a/b/c" is measured at "/a/b". An empty SD path or any exception
     * yields "", and callers then leave the size out of the label.
     */
    public String getFreeSpace(boolean internalStorage) {
        try {
            if (internalStorage) {
                long availableSize = getAvailableInternalMemorySize();
                return readableFileSize(availableSize);
            } else {
                if (!MediaUtils.externalAppDirPath.isEmpty()) {
                    String ex_path = MediaUtils.externalAppDirPath;
                    ex_path = ex_path.substring(0, ex_path.lastIndexOf("/"));
                    long availableSize = this.getAvailableExternalMemorySize(ex_path);
                    return readableFileSize(availableSize);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onDestroy() {
        // adView stays null when ads were disabled at creation time.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1,572,864 bytes the ratio is about 2.06, so
     * digitGroups is 2 and the result is "1.5 MB"; the "#,##0.#" pattern keeps at most one decimal
     * and groups thousands. Sizes of zero or less return "0" before log10, which has no finite
     * value for them.
     */
    private String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Collects only the immediate subdirectories that are visible, readable and writable, adding
     * path and name at the same index of the two lists. A null listing (missing or unreadable
     * directory) adds nothing. The lists are not cleared here, so a second call appends
     * duplicates.
     */
    private void getDir(String dirPath) {
        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            Arrays.sort(files, comparator);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Files are skipped with the isFile check, so only directories reach the lists.
                if (file != null && !file.isHidden() && file.canRead() && file.canWrite()) {
                    if (!file.isFile()) {
                        if (file.isDirectory()) {
                            pathHeader.add(file.getPath());
                            listDataHeader.add(file.getName());
                        }

                    }
                }
            }
        }
    }

    /**
     * Same filtering as getDir, but results go to the ExtSDCard lists.
     */
    private void getDirExtSDCard(String dirPath) {
        String nameFolder = dirPath.substring(dirPath.lastIndexOf("/") + 1);
        // When the path is the app's own folder, list its parent instead
        if (nameFolder.equals(folder)) {
            // e.g. "/x/y/ReRingtoneEditor" is listed as "/x/y".
            dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
        }
        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            Arrays.sort(files, comparator);
            for (File file : files) {
                if (file != null && !file.isHidden() && file.canRead() && file.canWrite()) {
                    if (!file.isFile()) {
                        if (file.isDirectory()) {
                            pathHeaderExtSDCard.add(file.getPath());
                            listDataHeaderExtSDCard.add(file.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * For each directory from getDir, adds a node whose children are its qualifying subfolders, so
     * the tree reaches two levels below parentNode. A subfolder becomes a child only if its own
     * listing is non-null. The returned list holds the sorted contents of the last subfolder
     * listed, or is empty when none was.
     */
    private ArrayList<File> getFolderInter(TreeNode parentNode) {
        ArrayList<File> fList;
        fList = new ArrayList<>();
        for (int i = 0; i < listDataHeader.size(); i++) {
            TreeNode parent = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, listDataHeader.get(i), pathHeader.get(i)));
            List<String> path = new ArrayList<String>();
            List<String> name = new ArrayList<String>();

            File folder = new File(pathHeader.get(i));
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files, comparator);
                for (int u = 0; u < files.length; u++) {
                    File file = files[u];
                    if (file != null && !file.isHidden() && file.canRead() && file.canWrite()) {
                        if (!file.isFile()) {
                            if (file.isDirectory()) {
                                path.add(file.getPath());
                                name.add(file.getName());
                                TreeNode child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, file.getName(), file.getPath()));
                                File childFile = new File(file.toString());
                                File[] childFileName = childFile.listFiles();
                                if (childFileName != null) {
                                    Arrays.sort(childFileName, comparator);
                                    fList = new ArrayList<>(Arrays.asList(childFileName));
                                    // A subfolder whose listing returns null, such as one that
                                    // cannot be read, is left out of the tree.
                                    parent.addChild(child);
                                }
                            }
                        }
                    }
                }
                // A top-level folder whose listing returns null gets no node at all.
                parentNode.addChildren(parent);
            }
        }
        return fList;
    }

    /**
     * Builds three levels under parentNode: folder, subfolder and the subfolder's own qualifying
     * directories as grandchildren, using the same visibility and permission filters.
     */
    private void getFolderExtSDCard(TreeNode parentNode) {
        for (int i = 0; i < listDataHeaderExtSDCard.size(); i++) {
            TreeNode parent = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, listDataHeaderExtSDCard.get(i), pathHeaderExtSDCard.get(i)));
            List<String> path = new ArrayList<String>();
            List<String> name = new ArrayList<String>();

            File folder = new File(pathHeaderExtSDCard.get(i));
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files, comparator);
                for (int u = 0; u < files.length; u++) {
                    File file = files[u];
                    if (file != null && !file.isHidden() && file.canRead() && file.canWrite()) {
                        if (!file.isFile()) {
                            if (file.isDirectory()) {
                                path.add(file.getPath());
                                name.add(file.getName());
                                TreeNode child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, file.getName(), file.getPath()));
                                File childFile = new File(file.toString());
                                File[] fList = childFile.listFiles();
                                if (fList != null) {
                                    Arrays.sort(fList, comparator);
                                    for (File f : fList) {
                                        if (f != null && !f.isHidden() && f.canRead() && f.canWrite()) {
                                            if (!f.isFile()) {
                                                if (f.isDirectory()) {
                                                    TreeNode grandchild = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, f.getName(), f.getPath()));
                                                    child.addChild(grandchild);
                                                }
                                            }
                                        }
                                    }
                                    // The subfolder is attached only when its listing succeeded,
                                    // even if none of its entries passed the filters.
                                    parent.addChild(child);
                                }
                            }
                        }
                    }
                }
                parentNode.addChildren(parent);
            }
        }
    }

    /**
     * Builds the same internal-storage tree as initData and sets storage and tView, but does not
     * start initSDCard and adds the new tree view without removing any earlier one.
     */
    private void initChild(ArrayList<File> fileList) {
        Single.<TreeNode>create(emitter -> {
            long time = System.currentTimeMillis();
            TreeNode root = TreeNode.root();
            String freeSpace = getFreeSpace(true);
            if (!freeSpace.isEmpty()) {
                freeSpace = " (" + freeSpace + " " + getResources().getString(R.string.fd_avaliable) + " )";
            }
            TreeNode folderUser = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_phone2, getResources().getString(R.string.fd_internal_storage) + freeSpace, pathInter, 1));
            getFolderInter(folderUser);
            root.addChildren(folderUser);
            Log.d("Folder", "Alex: time = " + (System.currentTimeMillis() - time));
            if (!emitter.isDisposed())
                emitter.onSuccess(root);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rootT -> {

                    storage = rootT;
                    tView = new AndroidTreeView(FolderActivity.this, rootT);
                    tView.setDefaultAnimation(true);
                    tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                    tView.setDefaultViewHolder(IconTreeItemHolder.class);
                    tView.setDefaultNodeClickListener(nodeClickListener);
                    containerView.addView(tView.getView());
                }, e -> e.printStackTrace());
    }


    /**
     * Handles every tree node click: updates statusBar, the OK button state and the location note.
     */
    private final TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
            // A "New Folder" node (btn_addFolder) exists in the tree only: no path to choose.
            if (item.path == null) return;
            statusBar.setText(item.path);
            valueSave = value;
            // Clicking the folder that is already saved leaves OK disabled; any other path enables
            // it.
            if (!textPath.equals(item.path)) {
                setAlphaView(1.0F);
                btn_ok_folder.setEnabled(true);
            } else {
                setAlphaView(0.5F);
                btn_ok_folder.setEnabled(false);
            }
            // Paths under the primary storage root get the non-SD note and all others, such as the
            // SD card node, get the SD note, the same choice onCreate makes.
            if (item.path.contains(pathInter)) {
                note_location.setText(MediaUtils.buildLocationNote(FolderActivity.this, false));
            } else {
                note_location.setText(MediaUtils.buildLocationNote(FolderActivity.this, true));
            }
        }
    };

    /**
     * Only changes opacity; the enabled state is set separately by the caller.
     */
    private void setAlphaView(float alpha) {
        btn_ok_folder.setAlpha(alpha);
    }

}
