/*
 * Shows a list dialog for browsing directories and picking an .mp3 file, or for listing only
 * subdirectories when mOpenDirectory is true, and hands a picked file to the listener.
 * openDirectory lists a directory and shows an AlertDialog whose item clicks come back to onClick.
 * onClick either moves into a subdirectory, goes back up through the mDirectorys stack, or reports
 * the chosen file. Both methods share mFileList and the stack, and the rows shown must stay in the
 * same order as mFileList, shifted by one whenever a "../" row comes first.
 */
package com.calralix.somsakd.repeatmp3player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Stack;

class FileOpenDialog implements DialogInterface.OnClickListener{
    private Context mParent = null;
    private FileOpenDialogListener mListener;                   // リスナ
    private File mLastSelectedItem;                             // 最後に選択したアイテム
    private File[] mFileList;                                   // 表示するファイルリスト
    private int mSelectedItemIndex = -1;                        // 選択されたアイテムのインデックス
    private String mCurrDirectory = null;                       // 今いるディレクトリ
    /**
     * Holds the parent paths pushed on each move into a subdirectory; whether it is empty decides
     * if a "../" row is shown and if click indexes are shifted.
     */
    private Stack<String> mDirectorys = new Stack<String>();    // 通ってきたディレクトリのスタック
    private boolean mOpenDirectory;						        // true:Directoryを開く

    private final FileFilter filter = new FileFilter() { // ディレクトリと.mp3ファイルのみ
        @Override
        public boolean accept(File pathname) {
            // The .mp3 check is case-sensitive, so a name ending in ".MP3" is not listed.
            return pathname.isDirectory()
                    || pathname.getName().endsWith(".mp3");
        }
    };

	// コンストラクタ
    public FileOpenDialog(Context parent,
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
        this.mSelectedItemIndex = which;
        if( this.mFileList != null ){
            int selectedItemIndex = this.mSelectedItemIndex;
            // When the stack is non-empty, row 0 is "../" and the other rows map to mFileList one
            // lower: which 0 becomes -1 (go up), and which 3 becomes mFileList[2].
            if( this.mDirectorys.size() > 0)
                selectedItemIndex--;
            if( selectedItemIndex < 0){
                // "../"を選択
                openDirectory(mDirectorys.pop());
            }
            else{
                // "../"以外を選択
                this.mLastSelectedItem = this.mFileList[selectedItemIndex];
                if( this.mLastSelectedItem.isDirectory() ){
                    // ディレクトリの場合
                    mDirectorys.push(this.mCurrDirectory);
                    openDirectory(this.mLastSelectedItem.getAbsolutePath());
                }
                else{
                    // ディレクトリ以外の場合
                    this.mListener.onFileSelected(this.mLastSelectedItem);
                }
            }
        }
    }

    /**
     * 指定されたディレクトリを開く
     */
    public void openDirectory(String directory){
        try {
            if( this.mOpenDirectory){
                this.mFileList = new File(directory).listFiles(new FileFilter(){
                    // ディレクトリ 指定のみ
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() ;
                    }
                });
            }
            else{
                this.mFileList = new File(directory).listFiles(filter);
            }
            this.mCurrDirectory = directory;
            // listFiles returns null when the path is not a readable directory, and the previous
            // directory is then reopened; with an empty stack pop throws EmptyStackException,
            // which the generic catch logs, and no dialog is shown.
            if( this.mFileList == null ){
                openDirectory(mDirectorys.pop());
            }
            else{
                String[] fileNameList;
                int index = 0;
                if( mDirectorys.size() > 0){
                    // 戻る場合
                    fileNameList = new String[ this.mFileList.length + 1 ];
                    // The "../" row takes index 0, so the names from mFileList start at 1.
                    fileNameList[index++] = "../";
                }
                else{
                    // 戻らない場合
                    fileNameList = new String[ this.mFileList.length ];
                }
                for(File currFile: mFileList){
                    // Directories get a trailing "/" so they can be told apart from files in the
                    // list.
                    if( currFile.isDirectory() )
                        fileNameList[index] = currFile.getName() + "/";
                    else
                        fileNameList[index] = currFile.getName();
                    index++;
                }
                // Each call shows a new dialog with this object as its item listener; a list
                // dialog built with setItems closes when a row is tapped.
                new AlertDialog.Builder(this.mParent)
                        .setTitle(directory)
                        .setItems(fileNameList, this)
                        .show();
            }
        } catch (SecurityException e) {
            Log.e("SecurityException", e.getMessage());
        } catch (Exception e){
            // String.valueOf turns a null message into the text "null".
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
    }
}
