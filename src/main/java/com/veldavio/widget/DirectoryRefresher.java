/*
 * Reloads the chooser's current directory into its shared fileNames list and notifies the adapter;
 * FileChooser posts it to its Handler after a navigation click.
 */
package com.veldavio.widget;

import java.util.List;

class DirectoryRefresher implements Runnable
{
    final FileChooser chooser;
    
    DirectoryRefresher(FileChooser chooser)
    {
        this.chooser = chooser;
    }
    
    @Override
    public void run()
    {
        this.chooser.fileNames.clear();
        List newDirList = this.chooser.listEntries(this.chooser.currentPath);

        for(int i = 0; i < newDirList.size(); i++) {
            this.chooser.fileNames.add((String)(newDirList.get(i)));
        }

        this.chooser.adapter.notifyDataSetChanged();
    }
}
