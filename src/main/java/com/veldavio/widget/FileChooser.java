/*
 * A directory browser shown in a CustomDialog, starting at a given path or at the root path from
 * VeldaVioUtils.getSdcardRootPath(). show() builds the dialog and fills fileNames through
 * listEntries, and an ArrayAdapter binds that list to the ListView. Each click in onItemClick
 * rewrites currentPath and, for a directory or "..", posts a DirectoryRefresher that refills the
 * same list in place. The caller's DialogListener is set as the builder's positive listener, and
 * getPath() returns the last chosen path.
 */
package com.veldavio.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.CustomDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser implements AdapterView.OnItemClickListener
{
    private final String title;
    private final boolean showFiles;
    private final String rootPath;

    /**
     * Shared with DirectoryRefresher and wrapped by the adapter, so a refresh must change this
     * list in place rather than replace it.
     */
    ArrayList fileNames = new ArrayList();
    ArrayAdapter adapter;
    /**
     * A directory reached by clicking ends with "/"; after a file is clicked this holds that
     * file's full path instead.
     */
    String currentPath = null;
    Context context;

    private TextView pathView;
    private DialogListener listener;
    private Handler handler = new Handler();
    private CustomDialog dialog = null;
    
    private Runnable refreshTask = new DirectoryRefresher(this);

    public FileChooser(Context context, boolean showFile, String title,
            DialogListener listener, String currentPath) {
        this.context = context;
        this.title = title;
        this.showFiles = showFile;
        this.listener = listener;
        this.rootPath = VeldaVioUtils.getSdcardRootPath();
        this.currentPath = currentPath;
    }

    /**
     * Returns null for a null path. Otherwise it lists visible entries, directories with a
     * trailing "/" and files only when showFiles is set, sorted ignoring case, then puts ".."
     * first unless path equals rootPath. When listFiles returns null, as for a path that is not a
     * readable directory, the list holds at most "..".
     */
    List listEntries(String path) {
        List dirList = null;
 
        if (path != null) {
            dirList = new ArrayList();
            File dir = new File(path);
            File[] files = dir.listFiles();
            
            if (files != null) {
                for (File f : files) {
                    if (f.isHidden()) {
                        continue;
                    }
                    
                    if (f.isDirectory()) {
                        String dirName = f.toString();
                        dirName = dirName.substring(dirName.lastIndexOf("/") + 1, dirName.length());
                        dirList.add(dirName + "/");
                    } else if (this.showFiles) {
                        if (f.isFile()) {
                            dirList.add(f.getName());
                        }
                    }
                }
                
                Collections.sort(dirList, new IgnoreCaseComparator(this));
            }
            
            if(!path.equals(this.rootPath)) {
                dirList.add(0, "..");
            }
        }
        
        return dirList;
    }
    
    /**
     * A null start path falls back to rootPath; the list and adapter are created fresh on each
     * show(), and the path header starts at currentPath.
     */
    private void setupList(View view) {
        if(this.currentPath == null) {
            this.currentPath = this.rootPath;
        }
        
        this.fileNames = (ArrayList) this.listEntries(currentPath);
        this.adapter = new ArrayAdapter(this.context, R.layout.file_chooser_list_item, R.id.tv_title, this.fileNames);
        
        ListView lvFiles = (ListView) view.findViewById(R.id.list_dir);
        lvFiles.setAdapter(this.adapter);
        lvFiles.setOnItemClickListener(this);
        
        this.pathView = (TextView) view.findViewById(R.id.path_title);
        this.pathView.setText(this.currentPath);
    }
    
    /**
     * Drops the last segment of a directory path ending in "/": "/x/a/b/" is cut to "/x/a/b" and
     * then to "/x/a/". A path equal to rootPath, or a result shorter than it, gives rootPath, so
     * ".." never leads to a path shorter than the root.
     */
    private String parentOf(String path) {
        String parent;
        if(path.equals(this.rootPath)) {
            parent = this.rootPath;
        } else {
            parent = path.substring(0, path.lastIndexOf("/"));
            parent = parent.substring(0, parent.lastIndexOf("/") + 1);
            if (parent.length() < this.rootPath.length()) {
                parent = this.rootPath;
            }
        }
        
        return parent;
    }
    
    public void show() {
        // Builds a new dialog only when none is showing, so a second call while it is visible does
        // nothing.
        if (this.dialog == null || !this.dialog.isShowing()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.context);
            LayoutInflater inflater = LayoutInflater.from(this.context);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.file_chooser_dialog, null);
            
            this.setupList(layout);
            
            builder.setView(layout);
            builder.setNegativeListener(null);
            builder.setPositiveListener(this.listener);
            builder.setTitle(title);
            
            this.dialog = builder.create();
            this.dialog.show();
        }
    }
    
    public void hide() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
    
    public String getPath() {
        return this.currentPath;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        String fileName = (String) parent.getItemAtPosition(position);
        boolean isDirectory = fileName.lastIndexOf("/") == fileName.length() - 1;
        boolean needRefresh = true;
        
        if (fileName.equals("..")) {
            this.currentPath = this.parentOf(this.currentPath);
        } else {
            // Cuts currentPath back to its last "/" before appending, which also drops a file name
            // chosen earlier: from "/x/a/notes.txt", clicking "b/" gives "/x/a/b/".
            int lastPos = this.currentPath.lastIndexOf("/");
            this.currentPath = this.currentPath.substring(0, lastPos + 1);
            this.currentPath += fileName;
            // Choosing a file only updates the path shown; the listing stays on its directory.
            needRefresh = isDirectory;
        }
        
        this.pathView.setText(this.currentPath);
        if (needRefresh) {
            // The refresh runs later on the Looper of the thread that created the chooser, after
            // this click handler returns.
            this.handler.post(this.refreshTask);
        }
    }
}
