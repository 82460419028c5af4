/*
 * Walks the external storage root recursively, collects every file whose name ends in lowercase
 * ".mp3", shows their absolute paths as the items of one AlertDialog and passes the File at the
 * tapped position to the listener. The item array is copied from mFileList in list order, so
 * onClick's index maps straight back to the matching File, and search must finish filling the list
 * before the dialog is built.
 */
package com.calralix.somsakd.repeatmp3player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches external storage with every sub-folder for .mp3 files, lists them all in one dialog and
 * reports the chosen file to the listener.
 */
class FileOpenDialog2 implements DialogInterface.OnClickListener{
    private Context mParent = null;
    private FileOpenDialogListener mListener;                   // リスナ
    private List<File> mFileList = new ArrayList<File>();       // 表示するファイルリスト
    private boolean mOpenDirectory;						        // true:Directoryを開く

	// コンストラクタ
    public FileOpenDialog2(Context parent,
                           FileOpenDialogListener listener,
                           boolean openDirectory){
        this.mParent = parent;
        this.mListener = listener;
        mOpenDirectory = openDirectory;
    }

    /**
     * リストでアイテムが選択された時のリスナ
     */
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position, valid in mFileList because the item names were
        // copied in the same order.
        this.mListener.onFileSelected(this.mFileList.get(which));
    }

    /**
     * 外部ストレージの.mp3ファイルを探して、title の下に一覧を表示する
     */
    public void openDirectory(String title){
        search(Environment.getExternalStorageDirectory());
        String[] fileNameList = new String[ this.mFileList.size() ];
        for(int index = 0; index < fileNameList.length; index++)
            fileNameList[index] = this.mFileList.get(index).getAbsolutePath();
        new AlertDialog.Builder(this.mParent)
                .setTitle(title)
                .setItems(fileNameList, this)
                .show();
    }

    // Case-sensitive, as FileOpenDialog's filter
    private void search(File directory){
        File[] files = directory.listFiles();
        // listFiles gives null for an unreadable folder or an I/O error; returning here skips that
        // branch without ending the whole search.
        if( files == null )
            return;
        // Depth-first: a sub-folder's files are added before the siblings that follow it in this
        // listing.
        for(File currFile: files){
            if( currFile.isDirectory() )
                search(currFile);
            else if( currFile.getName().endsWith(".mp3") )
                this.mFileList.add(currFile);
        }
    }
}
