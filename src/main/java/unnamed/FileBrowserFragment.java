/*
 * Fragment that browses folders for audio files and opens a chosen file in the ringtone editor. It
 * starts at a synthetic root, "/" as currentDir, which lists only phone storage and, if present,
 * external storage. From there, navigateTo lists real folders through populateList, with the
 * search text as adapter filter. goUp, the back button and isSelectionMode all climb to the
 * parent, or back to the synthetic root once a storage root is left. Typing in the search box
 * re-lists the current folder on each change, except at the synthetic root.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.edit.RingtoneEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowserFragment extends AudioItemFragment {
  public View rootView;
  public TextView currentFolderText;
  public TextView parentFolderText;
  public ImageView refreshButton;
  public ListView fileListView;
  /**
   * Rebuilt in place by showRootFolders and populateList, then handed to a fresh adapter each
   * time.
   */
  public List<FileItem> fileItems;
  /**
   * "/" marks the synthetic root, not the real filesystem root.
   */
  public File currentDir;
  /**
   * Absolute path of the last file picked; editRingtone parses it as a Uri.
   */
  public String selectedUri;
  public LinearLayout searchLayout;
  public EditText searchFilterInput;
  public ImageView searchButton;
  public ImageView clearSearchButton;
  /**
   * Compared as strings with currentDir, so these paths decide where climbing stops.
   */
  public String phoneMemoryPath;
  public String externalPath;

  /**
   * Leaves fileItems null; showRootFolders fills it and both storage paths later.
   */
  public FileBrowserFragment() {}

  public FileBrowserFragment(ControlActivity activity) {
    this.activity = activity;
    fileItems = new ArrayList<>();
    currentDir = new File("/");
    phoneMemoryPath = Environment.getExternalStorageDirectory().toString();
    externalPath = MediaUtils.getExternalRootPath();
  }

  @Override
  public void editRingtone() {
    try {
      // The edit intent is routed explicitly to RingtoneEditActivity inside this app's package.
      Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(selectedUri));
      intent.setClassName(this.activity.getPackageName(), RingtoneEditActivity.class.getName());
      // The result arrives on the host activity under request code 1; awaitingEditResult is only
      // set if launching did not throw.
      getActivity().startActivityForResult(intent, 1);
      awaitingEditResult = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returns no view when the host activity is gone.
    if (finishIfActivityMissing()) return null;

    // A kept view is reused; it is first detached from its old parent, because a view can have
    // only one parent.
    if (rootView != null) {
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
      return rootView;
    }

    rootView = inflater.inflate(R.layout.brower_fragment, container, false);
    currentFolderText = rootView.findViewById(R.id.tv_cur_folder);
    parentFolderText = rootView.findViewById(R.id.btn_back);
    refreshButton = rootView.findViewById(R.id.btn_refresh);
    parentFolderText.setOnClickListener(backClickListener);
    refreshButton.setOnClickListener(refreshClickListener);
    fileListView = rootView.findViewById(R.id.list_browse);

    searchButton = rootView.findViewById(R.id.btn_search);
    searchButton.setOnClickListener(searchClickListener);
    clearSearchButton = rootView.findViewById(R.id.btn_delete_search);
    clearSearchButton.setOnClickListener(clearClickListener);
    searchLayout = rootView.findViewById(R.id.layout_search);
    searchFilterInput = rootView.findViewById(R.id.search_filter_brower_ui);

    if (searchFilterInput != null) {
      searchFilterInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    searchFilterInput.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // At the synthetic root there is nothing to filter, so only real folders are re-listed
            // with the new text.
            if (!currentDir.getAbsolutePath().equals("/")) {
              FileBrowserFragment.this.navigateTo(currentDir);
            }
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void afterTextChanged(Editable s) {
            // The clear button only shows while there is text to clear.
            if (searchFilterInput.getText().length() > 0) {
              clearSearchButton.setVisibility(View.VISIBLE);
            } else {
              clearSearchButton.setVisibility(View.INVISIBLE);
            }
          }
        });

    // Each freshly built view starts at the synthetic root.
    showRootFolders();

    currentFolderText.setText(getString(R.string.current_dir) + currentDir.getAbsolutePath());

    // After showRootFolders currentDir is "/", whose parent is null, so the back control stays
    // hidden here.
    if (currentDir.getParent() != null) {
      parentFolderText.setVisibility(View.VISIBLE);
    }

    return rootView;
  }

  public View.OnClickListener backClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          goUp();
        }
      };

  /**
   * Refresh is a no-op at the synthetic root and at either storage root; elsewhere it re-lists the
   * current folder with the current filter.
   */
  public View.OnClickListener refreshClickListener =
      new View.OnClickListener() {
        public void onClick(View view) {
          if (currentDir.getAbsolutePath().equals("/")) {
            return;
          }
          if (currentDir.getAbsolutePath().equals(phoneMemoryPath)) {
            return;
          }
          if (currentDir.getAbsolutePath().equals(externalPath)) {
            return;
          }
          // Also matches externalPath without its last character, so for "/mnt/sd/" the folder
          // "/mnt/sd" counts as the root.
          if (externalPath.isEmpty() == false) {
            if (currentDir
                .getAbsolutePath()
                .equals(externalPath.substring(0, externalPath.length() - 1))) {
              return;
            }
          }
          FileBrowserFragment.this.navigateTo(currentDir);
        }
      };

  public View.OnClickListener searchClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Toggles the search bar, hiding or showing the keyboard to match.
          if (searchFilterInput.isShown()) {
            searchLayout.setVisibility(View.GONE);

            KeyboardUtils.hideKeyboard(activity, searchFilterInput.getWindowToken());
          } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchFilterInput.requestFocus();

            new KeyboardUtils(activity, searchFilterInput).showKeyboard();
          }
        }
      };
  public View.OnClickListener clearClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Setting empty text fires the TextWatcher, which re-lists the folder unfiltered.
          searchFilterInput.setText("");
        }
      };

  /**
   * Directories become current and are listed with the active filter. Anything else is recorded as
   * the selection, and the editor opens.
   */
  public final void navigateTo(File newDir) {
    if (newDir.isDirectory()) {
      currentDir = newDir;
      currentFolderText.setText(getString(R.string.current_dir) + currentDir.getAbsolutePath());

      // listFiles may return null; populateList then shows an empty list.
      populateList(newDir.listFiles(), searchFilterInput.getText().toString());

      // Only the real filesystem root has no parent; populateList has just shown the back control
      // otherwise.
      if (currentDir.getParent() == null) {
        parentFolderText.setVisibility(View.GONE);
      }
    } else {
      selectedUri = newDir.getAbsolutePath();
      // openEditor comes from the base class and works from the selectedUri just set.
      openEditor();
    }
  }

  /**
   * Resets to the synthetic root, listing phoneMemoryPath and, when non-empty, externalPath. The
   * back control is hidden because nothing lies above.
   */
  public final void showRootFolders() {
    // Covers a fragment made with the no-argument constructor, where fields are still unset.
    if (fileItems == null) {
      fileItems = new ArrayList<>();
      externalPath = MediaUtils.getExternalRootPath();
      phoneMemoryPath = Environment.getExternalStorageDirectory().toString();
    }
    fileItems.clear();
    currentDir = new File("/");
    Drawable dirIcon = getResources().getDrawable(R.drawable.ic_folder_2);
    currentFolderText.setText(getString(R.string.current_dir) + currentDir.getAbsolutePath());
    fileItems.add(new FileItem(phoneMemoryPath, dirIcon));
    if (!TextUtils.isEmpty(externalPath)) {
      fileItems.add(new FileItem(externalPath, dirIcon));
    }

    // Order comes from FileItem's natural ordering, the same as in populateList.
    Collections.sort(fileItems);
    FileListAdapter adapter = new FileListAdapter(activity);
    adapter.setItems(fileItems);
    fileListView.setAdapter(adapter);
    fileListView.setOnItemClickListener(new FileBrowserFragment.FileItemClickListener());

    parentFolderText.setVisibility(View.GONE);
  }

  /**
   * Opens the tapped entry, after clearing the search so the new folder is listed unfiltered.
   */
  public class FileItemClickListener implements ListView.OnItemClickListener {
    public FileItemClickListener() {
      super();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String itemValue = ((FileItem) parent.getItemAtPosition(position)).getPath();
      // An entry whose path is "/" does nothing.
      if (itemValue.equals("/")) {
        return;
      }
      // This re-lists the old folder through the TextWatcher, unless at the synthetic root, before
      // navigateTo lists the new one.
      searchFilterInput.setText("");
      searchFilterInput.clearFocus();
      KeyboardUtils.hideKeyboard(activity, searchFilterInput.getWindowToken());
      FileBrowserFragment.this.navigateTo(new File(itemValue));
    }
  }

  /**
   * Lists folders and supported audio files from files, sorts them and filters them through the
   * adapter by searchText.
   */
  public final void populateList(File[] files, String searchText) {
    fileItems.clear();

    String parentDirPath = currentDir.getParent();
    if (parentDirPath != null) {
      // The back label shows "...." followed by the current folder's name.
      parentFolderText.setText("...." + currentDir.getName());
      parentFolderText.setVisibility(View.VISIBLE);
    }

    if (files != null) {
      for (File file : files) {
        Drawable icon;
        if (file.isDirectory()) {
          icon = getResources().getDrawable(R.drawable.ic_folder_2);
          fileItems.add(new FileItem(file.getAbsolutePath(), icon));
        } else {
          // Non-folder files are kept only when AudioExtensions accepts the name.
          if (AudioExtensions.isSupported(file.getName())) {
            icon = getResources().getDrawable(R.drawable.ic_pin_file);
            fileItems.add(new FileItem(file.getAbsolutePath(), icon));
          }
        }
      }
    }

    Collections.sort(fileItems);
    FileListAdapter adapter = new FileListAdapter(activity);
    adapter.setItems(fileItems);

    // Filtering happens in the adapter; fileItems still holds every entry.
    adapter.setFilter(searchText);
    fileListView.setAdapter(adapter);
    fileListView.setOnItemClickListener(new FileBrowserFragment.FileItemClickListener());
  }

  /**
   * Climbs one level, but from the synthetic root or either storage root it returns to the
   * synthetic root.
   */
  public final void goUp() {
    if (currentDir.getAbsolutePath().equals("/")) {
      showRootFolders();
      return;
    }
    if (currentDir.getAbsolutePath().equals(phoneMemoryPath)) {
      showRootFolders();
      return;
    }
    if (currentDir.getAbsolutePath().equals(externalPath)) {
      showRootFolders();
      return;
    }
    // Same trailing-character match as the refresh handler.
    if (externalPath.isEmpty() == false) {
      if (currentDir
          .getAbsolutePath()
          .equals(externalPath.substring(0, externalPath.length() - 1))) {
        showRootFolders();
        return;
      }
    }

    // A folder with no parent stays where it is.
    if (currentDir.getParent() != null) {
      navigateTo(currentDir.getParentFile());
    }
  }

  @Override
  public boolean isSelectionMode() {
    // At "/" reports false and stays; otherwise climbs one level through goUp and reports true.
    if (currentDir.getParent() == null) {
      return false;
    } else {
      goUp();
      return true;
    }
  }
}
